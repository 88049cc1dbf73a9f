package app.ui;

import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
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
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.handleBackPress();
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
                // With no history left, the press closes the browser instead of going back.
                if (((WebView) binding3.webView).canGoBack()) {
                    ((WebView) binding3.webView).goBack();
                    return;
                } else {
                    webActivity.closeBrowser();
                    return;
                }
        }
    }
}
