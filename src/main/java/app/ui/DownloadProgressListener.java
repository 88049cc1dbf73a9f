/*
 * Reports download progress: each step is first checked against the shared cancelled flag, then
 * posted to the UI thread as a progress-bar and percent update. When the flag is set, the step
 * throws instead.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenex.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class DownloadProgressListener {
    public final Ref.BooleanRef cancelled;
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final TextView percentText;

    public DownloadProgressListener(Ref.BooleanRef cancelled, MainActivity activity, ProgressBar progressBar, TextView percentText) {
        this.cancelled = cancelled;
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentText = percentText;
    }

    public final Object onProgress(Object obj) {
        try {
            // A null or non-Integer argument throws here and is rethrown unchanged.
            int intValue = (Integer) obj;
            if (cancelled.element) {
                // ResultRunnable's download branch matches this exact message to show a cancel
                // toast, so the two strings must stay identical.
                throw new Exception("已取消下载");
            }
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new ProgressUpdateRunnable(progressBar, intValue, percentText, 0));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
