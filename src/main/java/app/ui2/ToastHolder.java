/*
 * Shared state for label toasts: a main-looper Handler plus static slots for the shown label and
 * its pending hide.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public abstract class ToastHolder {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static TextView currentView = null;
    public static HideRunnable pendingHide = null;
}
