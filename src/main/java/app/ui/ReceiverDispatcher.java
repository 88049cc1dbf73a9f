/*
 * Broadcast receiver whose behaviour is fixed at construction. On the status path the extras are
 * read with defaults filled in. The values are then posted through runOnUiThread to a
 * NetworkStatusUpdater, which receives them in that order.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symenex.app.MainActivity;

/**
 * kind 0 expects a MainActivity target and relays tunnel status to it. Any other kind calls run() on
 * the target.
 */
public final class ReceiverDispatcher extends BroadcastReceiver {
    public final int kind;

    public final Object target;

    public ReceiverDispatcher(int i, Object obj) {
        kind = i;
        target = obj;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object obj1 = target;
        switch (kind) {
            case 0:
                // A null intent or missing extra counts as not running.
                boolean running = intent != null && intent.getBooleanExtra("running", false);
                // A missing node name becomes "" rather than null.
                String node = intent != null ? intent.getStringExtra("node") : null;
                if (node == null) {
                    node = "";
                }

                String phase = intent != null ? intent.getStringExtra("state") : null;
                // Example: with no state extra, running true gives "checking" and false gives
                // "stopped".
                if (phase == null) {
                    phase = running ? "checking" : "stopped";
                }

                String tunnelMessage = intent != null ? intent.getStringExtra("message") : null;
                if (tunnelMessage == null) {
                    tunnelMessage = "";
                }

                MainActivity activity = (MainActivity) obj1;
                activity.runOnUiThread(new NetworkStatusUpdater(activity, phase, tunnelMessage, running, node));
                break;
            default:
                ((Runnable) obj1).run();
        }
    }
}
