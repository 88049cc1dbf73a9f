package app.ui;

import com.symenex.app.MainActivity;

import app.model.SubscriptionParser;

public final class ServiceToggleTask implements f1.a_2 {
    public final boolean fromApi;
    public final MainActivity activity;
    public final boolean notifyResult;

    public ServiceToggleTask(boolean fromApi, MainActivity activity, boolean notifyResult) {
        this.fromApi = fromApi;
        this.activity = activity;
        this.notifyResult = notifyResult;
    }

    @Override
    public final Object invoke() {
        int flag = MainActivity.DEFAULT_FLAG;
        // fromApi chooses refreshNodesFromApi over refreshNodes. Both the result and any failure
        // reach the UI thread with notifyResult passed along.
        boolean useApi = this.fromApi;
        MainActivity mainActivity = this.activity;
        boolean notify = this.notifyResult;
        try {
            mainActivity.runOnUiThread(new NodeUpdateNotifier(useApi ? SubscriptionParser.refreshNodesFromApi() : SubscriptionParser.refreshNodes(), mainActivity, notify));
        } catch (Exception e) {
            mainActivity.runOnUiThread(new ErrorToastRunnable(notify, mainActivity, e, 0));
        }
        return U0.f.c;
    }
}
