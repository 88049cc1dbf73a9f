/*
 * Both constructors fill the same three slots. The four-argument form takes the receiver first and
 * the type last, while the three-argument form is fixed to the download case. run casts the slots
 * according to type, so a mismatched argument fails with ClassCastException only when it runs.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.symenex.app.MainActivity;

import app.databinding.ActivityMainBinding;
import app.model.AdConfig;
import app.model.DisplayPath;

import kotlin.jvm.internal.Intrinsics;

/**
 * Type 0 shows the ad image and type 1 reports a finished download.
 */
public final class ResultRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object receiver;

    /**
     * Always type 1. Takes the dialog first, unlike the four-argument constructor. The result is
     * the DisplayPath of the saved file or the Throwable the download failed with.
     */
    public ResultRunnable(AlertDialog alertDialog, Object result, MainActivity mainActivity) {
        this.type = 1;
        this.first = alertDialog;
        this.second = result;
        this.receiver = mainActivity;
    }

    /**
     * For type 0, receiver is the MainActivity, first the AdConfig and second the Bitmap.
     */
    public ResultRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.receiver = obj;
        this.first = obj2;
        this.second = obj3;
    }

    @Override
    public final void run() {
        // Any type other than 0 and 1 does nothing.
        switch (this.type) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.receiver;
                AdConfig ad = (AdConfig) this.first;
                mainActivity.floatAd = ad;
                float density = mainActivity.getResources().getDisplayMetrics().density;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                // binding is null only before the activity sets it up. The check then throws
                // UninitializedPropertyAccessException naming b.
                if (activityMainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                View adView = activityMainBinding.floatImage;
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                // Ad sizes are in dp and are converted with the screen density, truncating: width
                // 90 at density 2.75 gives 247 px.
                layoutParams.width = (int) (ad.width * density);
                layoutParams.height = (int) (ad.height * density);
                adView.setLayoutParams(layoutParams);
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                if (activityMainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                activityMainBinding2.floatImage.setImageBitmap((Bitmap) this.second);
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                if (activityMainBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                activityMainBinding3.floatImage.setOnClickListener(new ActionClickListener(mainActivity, 20));
                ActivityMainBinding activityMainBinding4 = mainActivity.binding;
                if (activityMainBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
                // The close button appears only for closable ads and is otherwise removed from
                // layout. updateFloatingButton runs after the visibility is set.
                activityMainBinding4.floatButton.setVisibility(ad.closable ? View.VISIBLE : View.GONE);
                mainActivity.updateFloatingButton();
                return;
            case 1:
                ((AlertDialog) this.first).dismiss();
                Object value = this.second;
                // A Throwable is the failure case. Any other value is cast to DisplayPath.
                boolean failed = value instanceof Throwable;
                MainActivity mainActivity2 = (MainActivity) this.receiver;
                if (!failed) {
                    mainActivity2.showToast("下载成功：" + ((DisplayPath) value).displayPath);
                }
                Throwable error = failed ? (Throwable) value : null;
                if (error != null) {
                    // A Throwable whose message is exactly the text DownloadProgressListener
                    // throws on cancel shows a short cancel toast. Any other failure shows its
                    // message after the failure prefix, which reads null when the message is null.
                    if (Intrinsics.areEqual(error.getMessage(), "已取消下载")) {
                        mainActivity2.showToast("已取消下载");
                        return;
                    } else {
                        mainActivity2.showToast("下载失败：" + error.getMessage());
                        return;
                    }
                }
                return;
        }
    }
}
