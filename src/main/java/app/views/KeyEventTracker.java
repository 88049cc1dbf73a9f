package app.views;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Per-window state of unhandled key events below API 28, kept in the root view's tag (package
 * private in androidx's ViewCompat): the views that took a key press, by key code, and the last
 * event seen.
 */
public final class KeyEventTracker {
    public WeakHashMap<View, Boolean> viewsWithListeners;
    public SparseArray<WeakReference<View>> capturedKeys;
    public WeakReference<KeyEvent> lastDispatchedEvent;
}
