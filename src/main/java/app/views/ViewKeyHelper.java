/*
 * Walks a view tree depth first, children before their parent, and asks each view's unhandled-key
 * listeners, kept in a tag, whether they take the event. dispatchUnhandledKeyEvent reports whether
 * any view did and, for a press of a non-modifier key, records that view by key code in a
 * KeyEventTracker on the root's tag.
 */
package app.views;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Offers a key event to the unhandled-key listeners of a view tree before the hierarchy gets it,
 * below API 28 (package private in androidx's ViewCompat). A view that takes a key press keeps
 * that key's release (AppHelper.dispatchUnhandledKeyEventBeforeCallback routes it).
 */
public final class ViewKeyHelper {
    private ViewKeyHelper() {
    }

    public static boolean dispatchUnhandledKeyEvent(View root, KeyEvent event) {
        View consumer = dispatchInOrder(root, event);
        // Only a press of a non-modifier key is recorded; releases, modifier keys and events
        // nobody takes leave the tracker alone and create none.
        if (event.getAction() == KeyEvent.ACTION_DOWN && consumer != null && !KeyEvent.isModifierKey(event.getKeyCode())) {
            KeyEventTracker tracker = (KeyEventTracker) root.getTag(2131231160);
            if (tracker == null) {
                tracker = new KeyEventTracker();
                root.setTag(2131231160, tracker);
            }
            if (tracker.capturedKeys == null) {
                tracker.capturedKeys = new SparseArray<>();
            }
            tracker.capturedKeys.put(event.getKeyCode(), new WeakReference<>(consumer));
        }
        return consumer != null;
    }

    private static View dispatchInOrder(View view, KeyEvent event) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, and the first view whose listener takes the
            // event ends the whole walk, so its parent and earlier siblings are never asked.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View consumer = dispatchInOrder(group.getChildAt(i), event);
                if (consumer != null) {
                    return consumer;
                }
            }
        }
        // A view with no listener list in its tag is skipped; within a list, listeners are asked
        // from the end, and the first one returning true makes this view the consumer.
        ArrayList<?> listeners = (ArrayList<?>) view.getTag(2131231161);
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(view, event)) {
                    return view;
                }
            }
        }
        return null;
    }
}
