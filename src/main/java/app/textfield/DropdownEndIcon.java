package app.textfield;

import android.widget.AutoCompleteTextView;

import com.google.android.material.internal.CheckableImageButton;

/**
 * The dropdown end icon of a text field and the text view it opens (Material keeps its own
 * delegate package-private). DropdownTouchListener reads both.
 */
public final class DropdownEndIcon {

    public AutoCompleteTextView autoCompleteTextView;

    public CheckableImageButton iconView;
}
