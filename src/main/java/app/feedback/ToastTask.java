package app.feedback;

import com.symenex.app.MainActivity;

/**
 * Site-list fetch failure on the UI thread: the refresh spinner stops, and the failure toast
 * appears only when showFailureToast is true (the pull-to-refresh), as the success toast does in
 * UiTask kind 0.
 */
public final class ToastTask implements Runnable {
    public final MainActivity activity;
    public final boolean showFailureToast;

    public ToastTask(MainActivity activity, boolean showFailureToast) {
        this.activity = activity;
        this.showFailureToast = showFailureToast;
    }

    @Override
    public final void run() {
        this.activity.binding.swipeRefresh.setRefreshing(false);
        if (this.showFailureToast) {
            this.activity.showToast("刷新站点列表失败");
        }
    }
}
