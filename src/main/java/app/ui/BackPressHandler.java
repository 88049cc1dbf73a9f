/*
 * Gives back presses a fixed priority: close an open custom view first, then step back through
 * settings or WebView history, and close the screen only when nothing is left. The callback is
 * enabled from construction. A mode other than 0 or 1 does nothing.
 */
package app.ui;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import app.databinding.ActivityMainBinding;
import app.binding.PlainWebTab;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a back press for whichever owner `mode` selects. Each case casts `owner` to its own
 * type, so `mode` and `owner` must always be set together, as the constructor does.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    // Selects the owner that handles the back press: 0 main activity, 1 plain web activity
    public int mode;
    public Object owner;

    public BackPressHandler(ComponentActivity activity, int mode) {
        super(true);
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        PageMode pageMode;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // Closing the custom view consumes the press and leaves the current page as it is.
                if (mainActivity.customView != null) {
                    mainActivity.exitCustomView();
                } else if (mainActivity.currentPage == PageMode.SETTINGS) {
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
                            // An unset binding throws UninitializedPropertyAccessException naming
                            // b.
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        if (binding.webView.canGoBack()) {
                            binding.webView.goBack();
                            return;
                        }
                    }
                    // On the web page this is reached only when the WebView has no history left,
                    // and home is shown; on any other page, home included, the activity finishes.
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
                    webActivity.hideCustomView();
                    return;
                }
                PlainWebTab binding3 = webActivity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                if (binding3.webView.canGoBack()) {
                    binding3.webView.goBack();
                    return;
                } else {
                    // With no WebView history left, the press goes to closeBrowser.
                    webActivity.closeBrowser();
                    return;
                }
        }
    }
}
