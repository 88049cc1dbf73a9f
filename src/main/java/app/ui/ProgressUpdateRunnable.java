/*
 * Applies one progress value to a bar and its percent label when run, which
 * DownloadProgressListener arranges on the UI thread.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Type 0 sets the bar and its label, e.g. value 42 shows "42%".
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int value;
    public final Object extra;

    /**
     * Arguments are target, value, extra, type. Any type other than 0 makes run do nothing.
     */
    public ProgressUpdateRunnable(Object obj, int i, Object obj2, int i2) {
        this.type = i2;
        this.target = obj;
        this.value = i;
        this.extra = obj2;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((ProgressBar) this.target).setProgress(this.value);
                ((TextView) this.extra).setText(this.value + "%");
                return;
        }
    }
}
