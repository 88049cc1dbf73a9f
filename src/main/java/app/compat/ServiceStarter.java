package app.compat;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service that must call startForeground soon after. Callers check for API 26 first.
 */
public final class ServiceStarter {

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
