/*
 * Reloads the node list on whatever thread invokes it and passes the outcome to the activity on
 * the UI thread.
 */
package app.ui;

import com.symenex.app.MainActivity;

import app.model.SubscriptionParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServiceToggleTask implements Function0<Unit> {
    public final boolean fromApi;
    public final MainActivity activity;
    public final boolean silent;

    public ServiceToggleTask(boolean fromApi, MainActivity activity, boolean silent) {
        this.fromApi = fromApi;
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public final Unit invoke() {
        // fromApi chooses refreshNodesFromApi over refreshNodes. Both the result and any failure
        // reach the UI thread with silent passed along.
        boolean useApi = this.fromApi;
        MainActivity mainActivity = this.activity;
        boolean silent = this.silent;
        // The refresh call runs before runOnUiThread, so it blocks the current thread.
        // NodeDialogClickListener starts this task through SubscriptionParser.startNamedThread.
        try {
            mainActivity.runOnUiThread(new NodeUpdateNotifier(useApi ? SubscriptionParser.refreshNodesFromApi() : SubscriptionParser.refreshNodes(), mainActivity, silent));
        } catch (Exception e) {
            mainActivity.runOnUiThread(new ErrorToastRunnable(silent, mainActivity, e, 0));
        }
        return Unit.INSTANCE;
    }
}
