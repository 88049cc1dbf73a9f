/*
 * Node provider that forwards to the compat helper in the same way as its parent. Adding extra
 * data to a node only null-checks the helper.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public final class ExtraDataNodeProvider extends HelperNodeProvider {

    public ExtraDataNodeProvider(AccessibilityNodeProviderCompat helper) {
        super(helper);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String key, Bundle arguments) {
        // getClass() throws NullPointerException when helper is null; info and arguments are left
        // untouched.
        helper.getClass();
    }
}
