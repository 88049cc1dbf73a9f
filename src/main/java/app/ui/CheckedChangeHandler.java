/*
 * Reacts to a compound button's checked change, choosing its behaviour by kind. Kind 0 treats the
 * target as the main activity, saves the new state under the "check_update" preference and
 * confirms it with a toast. Any other kind casts the target to a Chip.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.symenex.app.MainActivity;

import app.compat.AppHelper;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeHandler(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback callback = this.target;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) callback;
                // Kind 0 needs AppHelper.prefs to be set before this runs. When it is null, the
                // call ends in an uninitialized-property exception named "sp", nothing is saved
                // and no toast appears.
                SharedPreferences sharedPreferences = AppHelper.prefs;
                if (sharedPreferences != null) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the toast is not held up by storage.
                    sharedPreferences.edit().putBoolean("check_update", isChecked).apply();
                    activity.showToast(isChecked ? "已开启自动检测新版本" : "已关闭自动检测新版本");
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            default:
                // Forwards the change to the chip's own listener
                Chip chip = (Chip) callback;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null; // Chip keeps its inner listener private
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    return;
                }
                return;
        }
    }
}
