package app.ui;

import com.symenex.app.MainActivity;

/**
 * Error toast for background failures: kind 0 is for subscription refresh and any other kind for
 * update checks. Nothing is shown when silent is true, and a null exception message prints as
 * "null".
 */
public final class ErrorToastRunnable implements Runnable {
    public final boolean silent;
    public final MainActivity activity;
    public final Exception error;

    public final int kind;

    public ErrorToastRunnable(boolean silent, MainActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.silent = silent;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        boolean silent = this.silent;
        MainActivity activity = this.activity;
        Exception error = this.error;
        switch (this.kind) {
            case 0: {
                if (!silent) {
                    activity.showToast("刷新订阅失败：" + error.getMessage());
                }
                return;
            }
            default: {
                if (!silent) {
                    activity.showToast("检查更新失败：" + error.getMessage());
                }
                return;
            }
        }
    }
}
