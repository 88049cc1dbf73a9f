package app.ui;

import com.symenex.app.MainActivity;

/**
 * The node-count toast appears only when silent is false. The settings UI is refreshed either way.
 */
public final class NodeUpdateNotifier implements Runnable {
    public final boolean silent;
    public final MainActivity activity;
    public final int count;

    public NodeUpdateNotifier(int count, MainActivity activity, boolean silent) {
        this.silent = silent;
        this.activity = activity;
        this.count = count;
    }

    @Override
    public final void run() {
        boolean silent = this.silent;
        MainActivity activity = this.activity;
        if (!silent) {
            activity.showToast("已更新 " + this.count + " 个节点");
        }
        activity.refreshSettingsUi();
    }
}
