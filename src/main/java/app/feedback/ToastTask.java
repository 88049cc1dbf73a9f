package app.feedback;

import com.symenex.app.MainActivity;

/**
 * Site-list fetch failure on the UI thread: the refresh spinner stops, and the failure toast
 * appears only when flag is true (the pull-to-refresh), as the success toast does in UiTask kind 0.
 */
public final class ToastTask implements Runnable {
    public final MainActivity activity;
    public final boolean flag;

    public ToastTask(MainActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.activity.binding.swipeRefresh.setRefreshing(false);
        if (this.flag) {
            this.activity.showToast("刷新站点列表失败");
        }
    }
}
