/*
 * Timed steps for hiding a TextView. Kind 1 waits 3.5 s and then runs kind 3, which fades the view
 * to transparent over 400 ms and then runs kind 0 to set it GONE. Kind 2 sets GONE at once, and
 * any kind above 2 takes the fade path.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class TextViewRunnable implements Runnable {
    public final int kind;
    public final TextView textView;

    public TextViewRunnable(TextView textView, int index) {
        this.kind = index;
        this.textView = textView;
    }

    @Override
    public void run() {
        TextView textView = this.textView;
        switch (kind) {
            case 0:
                textView.setVisibility(View.GONE);
                return;
            case 1:
                textView.postDelayed(new TextViewRunnable(textView, 3), 3500L);
                return;
            case 2:
                textView.setVisibility(View.GONE);
                return;
            default:
                textView.animate().alpha(0f).setDuration(400L).withEndAction(
                        new TextViewRunnable(textView,0)).start();
                return;
        }
    }
}
