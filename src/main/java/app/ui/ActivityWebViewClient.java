/*
 * WebViewClient shared by two screens and chosen by kind: 0 drives MainActivity, any other value
 * PlainWebActivity. The activity is cast to match, so a mismatched pairing throws
 * ClassCastException. For the main screen, page callbacks drive the progress bar, address field,
 * history and back button. For the plain screen they report readiness and reset its script flag.
 * In both screens, links outside http and https leave the WebView as ACTION_VIEW intents.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import androidx.appcompat.app.AppCompatActivity;
import app.databinding.ActivityMainBinding;
import app.proxy.HistoryStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActivityWebViewClient extends WebViewClient {
    public final int kind;
    public final AppCompatActivity activity;

    public ActivityWebViewClient(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onPageCommitVisible(WebView wvThis, String str) {
        // Each screen's page hook runs here and again from onPageFinished, so it must tolerate
        // repeat calls for one load.
        switch (kind) {
            case 0:
                if (wvThis != null) {
                    MainActivity.onPageLoaded((MainActivity) activity, wvThis);
                }
                return;
            default:
                if (wvThis != null) {
                    PlainWebActivity.onPageReady((PlainWebActivity) activity, wvThis);
                }
                return;
        }
    }

    @Override
    public void onPageFinished(WebView wv, String url) {
        switch (kind) {
            case 0: {
                MainActivity main = (MainActivity) activity;
                ActivityMainBinding binding = main.binding;
                if (binding == null) {
                    // A binding that is not yet set raises Kotlin's uninitialized-property error;
                    // the throw after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                binding.webProgress.setVisibility(View.GONE);
                String title;
                // Falls back to an empty title when the WebView or its title is null.
                if (wv == null || (title = wv.getTitle()) == null) {
                    title = "";
                }
                if (wv != null) {
                    MainActivity.onPageLoaded(main, wv);
                }
                // Example: "about:blank" or an empty URL skips both the address field and history;
                // any other URL updates both.
                if (url != null && url.length() != 0 && !Intrinsics.areEqual(url, "about:blank")) {
                    ActivityMainBinding binding2 = main.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    binding2.searchInput.setText(url);
                    // Failures while storing history are swallowed, so the back button update
                    // below still runs.
                    try {
                        HistoryStore.INSTANCE.addEntry(main, title, url);
                    } catch (Exception unused) {
                    }
                }
                main.updateBackButton();
                return;
            }
            default:
                if (wv != null) {
                    PlainWebActivity.onPageReady((PlainWebActivity) activity, wv);
                }
                return;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        // Every new load shows the progress bar at 0 and clears mediaHookInjected. The address field
        // is left alone on the HOME screen or when the URL is empty.
        switch (kind) {
            case 0: {
                MainActivity main = (MainActivity) activity;
                ActivityMainBinding binding = main.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                binding.webProgress.setVisibility(View.VISIBLE);
                ActivityMainBinding binding2 = main.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                binding2.webProgress.setProgress(0);
                main.mediaHookInjected = false;
                if (main.currentPage != PageMode.HOME && str != null && str.length() != 0) {
                    ActivityMainBinding binding3 = main.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    binding3.searchInput.setText(str);
                }
                main.updateBackButton();
                return;
            }
            default:
                ((PlainWebActivity) activity).scriptInjected = false;
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request == null ? null : request.getUrl();
        // A missing request or URL returns false, leaving the WebView to load as usual.
        if (uri == null) {
            return false;
        }
        String link = uri.toString();
        if (link != null && !StringsKt.startsWith(link, "http://", false)
                && !StringsKt.startsWith(link, "https://", false)) {
            try {
                switch (kind) {
                    case 0:
                        ((MainActivity) activity).startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        break;
                    default:
                        ((PlainWebActivity) activity).startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        break;
                }
            } catch (Exception unused) {
            }
            return true;
        }
        // http and https links stay in the WebView.
        return false;
    }
}
