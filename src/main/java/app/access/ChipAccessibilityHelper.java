package app.access;

import J0.f;

import K.U_2;

import L.k_2;

import T.b;

import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

/** Node provider that forwards node creation and accessibility actions to its touch helper host. */
public final class ChipAccessibilityHelper extends f {

    public final b host;

    public ChipAccessibilityHelper(b host) {
        super(1);
        this.host = host;
    }

    @Override
    public final k_2 a(int virtualViewId) {
        // obtain makes a copy, so later changes to the returned node leave the host's node
        // untouched.
        return new k_2(AccessibilityNodeInfo.obtain(
                this.host.n(virtualViewId).a));
    }

    @Override
    public final k_2 b(int virtualViewId) {
        b host = this.host;
        // Focus type 2 selects host.k, the accessibility-focused id; any other type selects
        // host.l.
        int focusedId = virtualViewId == 2
                ? host.k
                : host.l;
        // MIN_VALUE means no virtual view holds this focus, so there is no node to return.
        if (focusedId == Integer.MIN_VALUE) {
            return null;
        }
        return a(focusedId);
    }

    @Override
    public final boolean c(int virtualViewId, int action, Bundle arguments) {
        b host = this.host;
        View view = host.i;
        // Id -1 is the host view itself, and its actions go straight to the view.
        if (virtualViewId != -1) {
            // The action values are the platform constants: 1 focus, 2 clear focus, 64
            // accessibility focus, 128 clear accessibility focus and 16 click.
            if (action != 1) {
                if (action != 2) {
                    if (action != 64) {
                        if (action != 128) {
                            w0.b chipHelper = (w0.b) host;
                            // A click on virtual view 0 clicks the chip. A click on view 1 plays
                            // the click sound and runs chip.h if it is set.
                            if (action == 16) {
                                Chip chip = chipHelper.q;
                                if (virtualViewId == 0) {
                                    return chip.performClick();
                                }
                                if (virtualViewId == 1) {
                                    boolean result_flag = false;
                                    chip.playSoundEffect(SoundEffectConstants.CLICK);
                                    View.OnClickListener listener = chip.h;
                                    if (listener != null) {
                                        listener.onClick(chip);
                                        result_flag = true;
                                    }
                                    if (chip.s) {
                                        chip.r.q(1, 1);
                                    }
                                    // This is true only when a listener ran; the sound plays
                                    // either way.
                                    return result_flag;
                                }
                            }
                            return false;
                        }
                        // Clearing applies only to the view that holds focus; any other id falls
                        // through to false.
                        if (host.k == virtualViewId) {
                            host.k = Integer.MIN_VALUE;
                            view.invalidate();
                            host.q(
                                    virtualViewId,
                                    AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                            return true;
                        }
                    } else {
                        AccessibilityManager am = host.h;
                        // Focus moves only while touch exploration is on and only to a different
                        // view. The previous holder is cleared first, so its cleared event comes
                        // before the new focused event.
                        if (am.isEnabled() && am.isTouchExplorationEnabled() && host.k != virtualViewId) {
                            int prev = host.k;
                            if (prev != Integer.MIN_VALUE) {
                                host.k = Integer.MIN_VALUE;
                                host.i.invalidate();
                                host.q(
                                        prev, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                            }
                            host.k = virtualViewId;
                            // Redraw so the host shows the new focus state.
                            view.invalidate();
                            host.q(
                                    virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                            return true;
                        }
                    }
                } else {
                    return host.j(virtualViewId);
                }
            } else {
                return host.p(virtualViewId);
            }
            return false;
        } else {
            WeakHashMap weakHashMap = U_2.a;
            return view.performAccessibilityAction(action, arguments);
        }
    }
}
