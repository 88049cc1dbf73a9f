package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.symenex.app.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;

import app.databinding.ActivityMainBinding;
import app.emoji.CharSpan;
import app.model.AdConfig;
import app.model.DisplayPath;
import app.model.SubscriptionParser;

/**
 * Type 0 shows the ad image and type 1 reports a finished download. Any other type starts the
 * emoji font load.
 */
public final class ResultRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object receiver;

    /**
     * Always type 1. Takes the dialog first, unlike the four-argument constructor.
     */
    public ResultRunnable(AlertDialog alertDialog, U0.d_2 result, MainActivity mainActivity) {
        this.type = 1;
        this.first = alertDialog;
        this.second = result;
        this.receiver = mainActivity;
    }

    /**
     * Arguments go to receiver, first, second in that order, not first, second, receiver.
     */
    public ResultRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.receiver = obj;
        this.first = obj2;
        this.second = obj3;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.receiver;
                AdConfig webView = (AdConfig) this.first;
                mainActivity.lastWebView = webView;
                float density = mainActivity.getResources().getDisplayMetrics().density;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                if (activityMainBinding == null) {
                    g1.f.g("b");
                    throw null;
                }
                View adView = activityMainBinding.adImage;
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                // The size is scaled by screen density and truncated by the cast, e.g. 320 x 50 at
                // density 2.0 becomes 640 x 100 pixels.
                layoutParams.width = (int) (webView.width * density);
                layoutParams.height = (int) (webView.height * density);
                adView.setLayoutParams(layoutParams);
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                if (activityMainBinding2 == null) {
                    g1.f.g("b");
                    throw null;
                }
                activityMainBinding2.adImage.setImageBitmap((Bitmap) this.second);
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                if (activityMainBinding3 == null) {
                    g1.f.g("b");
                    throw null;
                }
                activityMainBinding3.adImage.setOnClickListener(new ActionClickListener(mainActivity, 20));
                ActivityMainBinding activityMainBinding4 = mainActivity.binding;
                if (activityMainBinding4 == null) {
                    g1.f.g("b");
                    throw null;
                }
                // 0 is VISIBLE and 8 is GONE, so a non-closable ad shows no close button and
                // reserves no space for it.
                activityMainBinding4.adClose.setVisibility(webView.closable ? 0 : 8);
                mainActivity.updateFloatingButton();
                return;
            case 1:
                int flag = MainActivity.DEFAULT_FLAG;
                ((AlertDialog) this.first).dismiss();
                Object value = ((U0.d_2) this.second).f_2;
                // A value of type U0.c_2 is the failure case, and its f_2 holds the Throwable. Any
                // other value is cast to DisplayPath.
                boolean failed = value instanceof U0.c_2;
                MainActivity mainActivity2 = (MainActivity) this.receiver;
                if (!failed) {
                    mainActivity2.showToast("下载成功：" + ((DisplayPath) value).displayPath);
                }
                Throwable error = failed ? ((U0.c_2) value).f_2 : null;
                if (error != null) {
                    // Compared with the exact message DownloadProgressListener throws on cancel.
                    if (g1.f.a(error.getMessage(), "已取消下载")) {
                        mainActivity2.showToast("已取消下载");
                        return;
                    } else {
                        mainActivity2.showToast("下载失败：" + error.getMessage());
                        return;
                    }
                }
                return;
            default:
                CharSpan charSpan = (CharSpan) this.receiver;
                SubscriptionParser callback = (SubscriptionParser) this.first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.second;
                try {
                    androidx.emoji2.text.g config = SubscriptionParser.createEmojiFontProvider((Context) charSpan.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.q_2 loader = (androidx.emoji2.text.q_2) ((androidx.emoji2.text.j_2) config.b);
                    // The executor is set under the lock on loader.d before the load starts.
                    synchronized (loader.d) {
                        loader.f = executor;
                    }
                    ((androidx.emoji2.text.j_2) config.b).i(new androidx.emoji2.text.l_2(callback, executor));
                    return;
                } catch (Throwable th) {
                    // On failure the callback is told and the executor shut down. On success the
                    // executor is passed on and not shut down here.
                    callback.onFailure(th);
                    executor.shutdown();
                    return;
                }
        }
    }
}
