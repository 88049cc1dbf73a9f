package app.access;

import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import androidx.customview.widget.ExploreByTouchHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

/** Node provider that forwards node creation and accessibility actions to its touch helper host. */
public final class ChipAccessibilityHelper extends AccessibilityNodeProviderCompat {

    public final ExploreByTouchHelper host;
    // The host view: ExploreByTouchHelper keeps its own private, and a chip's touch helper is hosted by the chip.
    public final Chip chip;

    public ChipAccessibilityHelper(ExploreByTouchHelper host, Chip chip) {
        super();
        this.host = host;
        this.chip = chip;
    }

    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        // obtain makes a copy, so later changes to the returned node leave the host's node
        // untouched.
        return AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain(
                this.host.getAccessibilityNodeProvider(this.chip).createAccessibilityNodeInfo(virtualViewId).unwrap()));
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocus(int focusType) {
        ExploreByTouchHelper host = this.host;
        // Accessibility focus selects the host's accessibility-focused id; any other type selects
        // its keyboard-focused id.
        int focusedId = focusType == AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY
                ? host.getAccessibilityFocusedVirtualViewId()
                : host.getKeyboardFocusedVirtualViewId();
        // INVALID_ID means no virtual view holds this focus, so there is no node to return.
        if (focusedId == ExploreByTouchHelper.INVALID_ID) {
            return null;
        }
        return createAccessibilityNodeInfo(focusedId);
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        ExploreByTouchHelper host = this.host;
        View view = this.chip;
        // The host view's own actions go straight to the view.
        if (virtualViewId != ExploreByTouchHelper.HOST_ID) {
            if (action != AccessibilityNodeInfoCompat.ACTION_FOCUS) {
                if (action != AccessibilityNodeInfoCompat.ACTION_CLEAR_FOCUS) {
                    if (action != AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS) {
                        if (action != AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
                            // A click on virtual view 0 clicks the chip. A click on view 1 plays
                            // the click sound and runs the close icon listener if it is set.
                            if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
                                Chip chip = this.chip;
                                if (virtualViewId == 0) {
                                    return chip.performClick();
                                }
                                if (virtualViewId == 1) {
                                    // The chip plays the sound, runs its close icon listener and
                                    // reports the click to its touch helper.
                                    // This is true only when a listener ran; the sound plays
                                    // either way.
                                    return chip.performCloseIconClick();
                                }
                            }
                            return false;
                        }
                        // Clearing applies only to the view that holds focus; any other id falls
                        // through to false.
                        if (host.getAccessibilityFocusedVirtualViewId() == virtualViewId) {
                            // The focused id is the helper's own: its provider clears it, redraws
                            // the view and sends TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED.
                            return host.getAccessibilityNodeProvider(view).performAction(virtualViewId, action, arguments);
                        }
                    } else {
                        AccessibilityManager am = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                        // Focus moves only while touch exploration is on and only to a different
                        // view. The previous holder is cleared first, so its cleared event comes
                        // before the new focused event.
                        if (am.isEnabled() && am.isTouchExplorationEnabled() && host.getAccessibilityFocusedVirtualViewId() != virtualViewId) {
                            // The helper's provider clears the previous holder, sets the new id,
                            // redraws so the host shows the new focus state and sends
                            // TYPE_VIEW_ACCESSIBILITY_FOCUSED.
                            return host.getAccessibilityNodeProvider(view).performAction(virtualViewId, action, arguments);
                        }
                    }
                } else {
                    return host.clearKeyboardFocusForVirtualView(virtualViewId);
                }
            } else {
                return host.requestKeyboardFocusForVirtualView(virtualViewId);
            }
            return false;
        } else {
            return view.performAccessibilityAction(action, arguments);
        }
    }
}
