package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import app.touch.VirtualViewHelper;

/**
 * Forwards node creation, focus lookup and actions to a VirtualViewHelper. The framework node is
 * unwrapped, and a missing node yields null.
 */
public class HelperNodeProvider extends AccessibilityNodeProvider {

    public final VirtualViewHelper helper;

    public HelperNodeProvider(VirtualViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        NodeInfoWrapper node = helper.createNode(i);
        return node == null ? null : node.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String s, int i) {
        // Throws NullPointerException if helper is null. Text search always returns null.
        helper.getClass();
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int i) {
        NodeInfoWrapper node = helper.findFocusedNode(i);
        return node == null ? null : node.info;
    }

    @Override
    public final boolean performAction(int i, int i2, Bundle bundle) {
        return helper.performNodeAction(i, i2, bundle);
    }
}
