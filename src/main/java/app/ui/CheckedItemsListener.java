package app.ui;

import android.content.DialogInterface;

import com.symenex.app.MainActivity;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        int flag = MainActivity.DEFAULT_FLAG;
        // Writes into the caller's array, which NodeDeleteListener reads. i must be within its
        // length.
        this.checked[i] = isChecked;
    }
}
