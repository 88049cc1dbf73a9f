/*
 * Removes a label from its container in two steps. The constructor chosen sets the mode:
 * (container, label) gives 1 and (label, container) gives 0.
 */
package app.ui2;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Mode 0 fades the label out, then mode 1 removes it from its container. */
public final class HideRunnable implements Runnable {

    public final FrameLayout container;
    public final TextView label;
    public final int mode;

    public HideRunnable(FrameLayout container, TextView label) {
        this.mode = 1;
        this.container = container;
        this.label = label;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0: {
            TextView label = this.label;
            // The fade lasts 180 ms, and its end action is a mode-1 runnable for the same pair, so
            // removal happens only after the label is fully transparent.
            label.animate()
                    .alpha(0f)
                    .setDuration(180)
                    .withEndAction(new HideRunnable(container, label))
                    .start();
            break;
        }
        default: {
            ViewGroup container = this.container;
            TextView label = this.label;
            container.removeView(label);
            // The shared slot is cleared only if it still holds this label, so a newer label shown
            // during the fade stays recorded.
            if (ToastHolder.currentView == label) {
                ToastHolder.currentView = null;
            }
        }
        }
    }

    public HideRunnable(TextView label, FrameLayout container) {
        this.mode = 0;
        this.label = label;
        this.container = container;
    }
}
