/*
 * Adapts an androidx compat provider to the framework AccessibilityNodeProvider type. All four
 * overrides are final, so subclasses can supply only the hooks left open, such as adding extra
 * data.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

/**
 * Forwards node creation, focus lookup and actions to an AccessibilityNodeProviderCompat. The framework node is
 * unwrapped, and a missing node yields null.
 */
public class HelperNodeProvider extends AccessibilityNodeProvider {

    public final AccessibilityNodeProviderCompat helper;

    public HelperNodeProvider(AccessibilityNodeProviderCompat helper) {
        this.helper = helper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        // i is the virtual view id passed through unchanged.
        AccessibilityNodeInfoCompat node = helper.createAccessibilityNodeInfo(i);
        return node == null ? null : node.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String s, int i) {
        // Only null-checks the helper; text searches are not forwarded and report no matches.
        helper.getClass();
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int i) {
        // i is the focus type, for example input or accessibility focus, passed straight to the
        // helper.
        AccessibilityNodeInfoCompat node = helper.findFocus(i);
        return node == null ? null : node.unwrap();
    }

    @Override
    public final boolean performAction(int i, int i2, Bundle bundle) {
        // Arguments are virtual view id, action id and action arguments; the helper's boolean says
        // whether the action was handled.
        return helper.performAction(i, i2, bundle);
    }
}
