/*
 * Keeps a group of protocol form controls consistent by calling MainActivity.updateProtocolFields
 * with the same eight captured views. That happens whenever a spinner selection changes or is
 * cleared. The selected position and view are ignored, because the update reads the current state
 * from the captured controls themselves.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.symenex.app.MainActivity;

public final class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final EditText firstEditText;
    public final EditText secondEditText;
    public final EditText thirdEditText;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final EditText fourthEditText;
    public final CheckBox checkBox;
    public final Spinner fifthSpinner;

    /**
     * Argument order matters: the views are handed to updateProtocolFields in exactly this order.
     */
    public SpinnerSelectionListener(EditText editText, EditText editText2, EditText editText3, Spinner spinner, Spinner spinner2, EditText editText4, CheckBox checkBox, Spinner spinner3) {
        firstEditText = editText;
        secondEditText = editText2;
        thirdEditText = editText3;
        firstSpinner = spinner;
        secondSpinner = spinner2;
        fourthEditText = editText4;
        this.checkBox = checkBox;
        fifthSpinner = spinner3;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        MainActivity.updateProtocolFields(firstEditText, secondEditText, thirdEditText, firstSpinner, secondSpinner, fourthEditText, checkBox, fifthSpinner);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing the selection triggers the same refresh as choosing an item.
        MainActivity.updateProtocolFields(firstEditText, secondEditText, thirdEditText, firstSpinner, secondSpinner, fourthEditText, checkBox, fifthSpinner);
    }
}
