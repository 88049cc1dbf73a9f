/*
 * Callback deciding whether a given child view counts as touchable.
 */
package app.accessibility;

import android.view.View;

public interface TouchabilityChecker {
    boolean isTouchable(View child);
}
