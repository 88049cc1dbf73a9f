/*
 * Stores the chosen search engine in preferences on each radio change.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import app.compat.AppHelper;

public final class SearchEngineListener implements RadioGroup.OnCheckedChangeListener {
    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only this one button id maps to baidu; every other id, including -1 when the group is
        // cleared, stores google.
        String str = i == 2131231073 ? "baidu" : "google";
        SharedPreferences sharedPreferences = AppHelper.prefs;
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("search_engine", str).apply();
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sp");
            throw null;
        }
    }
}
