package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenex.app.MainActivity;

/**
 * Each call carries the progress value and posts it to the UI thread.
 */
public final class DownloadProgressListener implements f1.l_2 {
    public final g1.i_2 cancelled;
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final TextView percentText;

    public DownloadProgressListener(g1.i_2 cancelled, MainActivity activity, ProgressBar progressBar, TextView percentText) {
        this.cancelled = cancelled;
        this.activity = activity;
        this.progressBar = progressBar;
        this.percentText = percentText;
    }

    @Override
    public final Object b(Object obj) {
        try {
            int intValue = (Integer) obj;
            int flag = MainActivity.DEFAULT_FLAG;
            // Cancellation is signalled by throwing. ResultRunnable matches this exact message to
            // show a cancel toast rather than a failure, so both texts must stay identical.
            if (cancelled.f) {
                throw new Exception("已取消下载");
            }
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new ProgressUpdateRunnable(progressBar, intValue, percentText, 0));
            return U0.f.c;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
