/*
 * Hides the dropdown end icon from accessibility services while touch exploration is on, and shows
 * it again when it turns off. The icon is reached through the wrapped UrlFilter's owner. Equality
 * and hashing rest only on that filter, so two listeners built over the same filter count as one
 * listener in hashed collections.
 */
package app.accessibility;

import app.compat.AppHelper;
import app.textfield.DropdownEndIcon;
import app.textfield.UrlFilter;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

public final class DropdownTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final UrlFilter dropdownDelegate;

    public DropdownTouchListener(UrlFilter dropdownDelegate) {
        this.dropdownDelegate = dropdownDelegate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DropdownTouchListener)) {
            return false;
        }
        // Another listener is equal only when its filter is equal; an object of any other type is
        // never equal.
        return dropdownDelegate.equals(((DropdownTouchListener) obj).dropdownDelegate);
    }

    @Override
    public int hashCode() {
        return dropdownDelegate.hashCode();
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Requires the filter's owner to be a DropdownEndIcon, or the cast throws
        // ClassCastException.
        final DropdownEndIcon helper = (DropdownEndIcon) dropdownDelegate.owner;
        AutoCompleteTextView autoCompleteTextView = helper.autoCompleteTextView;
        // With touch exploration on, the icon is excluded from accessibility. Skipped when there
        // is no text view or when AppHelper.isEditable holds.
        if (autoCompleteTextView != null && !AppHelper.isEditable(autoCompleteTextView)) {
            // enabled = true gives IMPORTANT_FOR_ACCESSIBILITY_NO; enabled = false gives YES.
            int mode = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
            helper.iconView.setImportantForAccessibility(mode);
        }
    }
}
