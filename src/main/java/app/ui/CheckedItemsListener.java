/*
 * Mirrors each multi-choice dialog toggle into the given boolean array, so any code holding the
 * same array sees the current checks.
 */
package app.ui;

import android.content.DialogInterface;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        // i indexes the array directly, so the array must be at least as long as the item list.
        this.checked[i] = isChecked;
    }
}
