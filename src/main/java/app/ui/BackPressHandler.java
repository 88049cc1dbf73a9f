package app.ui;

import android.webkit.WebView;

import app.base.ActivityBase;
import app.binding.ActivityMainBinding;
import app.binding.PlainWebTab;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a back press for whichever owner `mode` selects. Each case casts `owner` to its own
 * type, so `mode` and `owner` must always be set together, as the constructors do.
 */
public final class BackPressHandler {
    public final CopyOnWriteArrayList listeners;
    public boolean enabled;
    // Selects the owner that handles the back press: 0 main activity, 1 plain web activity, 2 fragment manager
    public int mode;
    public Object owner;
    public f1.a_2 callback;

    public BackPressHandler(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public BackPressHandler(ActivityBase activity, int mode) {
        this(true);
        this.mode = mode;
        this.owner = activity;
    }

    /**
     * Unlike the activity constructor, this starts with `enabled` false.
     */
    public BackPressHandler(final androidx.fragment.app.G_2 fragmentManager) {
        this(false);
        this.mode = 2;
        this.owner = fragmentManager;
    }

    public final void handleBackPressed() {
        PageMode pageMode;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // An open custom view is dismissed first, so a press never navigates while one is
                // showing.
                if (mainActivity.customView != null) {
                    mainActivity.exitCustomView();
                } else if (mainActivity.currentPage == PageMode.SETTINGS) {
                    // Leaving settings returns to the web page only if a URL was loaded, and
                    // otherwise to home.
                    if (mainActivity.hasLoadedUrl()) {
                        pageMode = PageMode.WEB;
                    } else {
                        pageMode = PageMode.HOME;
                    }
                    mainActivity.showPage(pageMode);
                } else {
                    if (mainActivity.currentPage == PageMode.WEB) {
                        ActivityMainBinding binding = mainActivity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        // WebView history is used up before the web page itself is left.
                        if (binding.webView.canGoBack()) {
                            binding.webView.goBack();
                            return;
                        }
                    }
                    // Any page other than web or settings finishes the activity. The web page with
                    // no history falls back to home.
                    if (mainActivity.currentPage != PageMode.WEB) {
                        mainActivity.finish();
                        return;
                    }
                    mainActivity.showPage(PageMode.HOME);
                }
                return;
            case 1:
                PlainWebActivity webActivity = (PlainWebActivity) this.owner;
                if (webActivity.customView != null) {
                    PlainWebActivity.hideCustomView(webActivity);
                    return;
                }
                PlainWebTab binding3 = webActivity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // With no history left, the press closes the browser instead of going back.
                if (((WebView) binding3.webView).canGoBack()) {
                    ((WebView) binding3.webView).goBack();
                    return;
                } else {
                    webActivity.closeBrowser();
                    return;
                }
            default:
                // Every mode other than 0 and 1 lands here, with `owner` cast to the fragment
                // manager type.
                androidx.fragment.app.G_2 fragmentManager = (androidx.fragment.app.G_2) this.owner;
                fragmentManager.y(true);
                if (fragmentManager.h.a) {
                    fragmentManager.M();
                } else {
                    fragmentManager.g.b();
                }
                return;
        }
    }
}
