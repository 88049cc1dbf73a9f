/*
 * Handles the confirm click of the node delete dialog by splitting the manual node list with the
 * parallel checked array. The kept nodes are saved back to preferences as JSON, and the stored
 * selection is cleared when it points at a removed node. The list passed in is only read here, not
 * changed, and the settings screen is refreshed last.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.symenex.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import app.compat.AppHelper;
import app.proxy.ProxyNode;

import kotlin.jvm.internal.Intrinsics;

/** Removes the checked manual nodes and clears the selection if it was removed. */
public final class NodeDeleteListener implements DialogInterface.OnClickListener {
    public final List nodes;
    public final MainActivity activity;
    /**
     * Parallel to nodes: checked[i] tells whether nodes.get(i) is to be deleted, so the array must
     * be at least as long as the list.
     */
    public final boolean[] checked;

    public NodeDeleteListener(ArrayList nodes, MainActivity activity, boolean[] checked) {
        this.nodes = nodes;
        this.activity = activity;
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ArrayList arrayList = new ArrayList();
        boolean[] checkedItems = this.checked;
        int index = 0;
        for (Object item : this.nodes) {
            int next = index + 1;
            // index can only go negative after int wraparound past Integer.MAX_VALUE items.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (!checkedItems[index]) {
                arrayList.add(item);
            }
            index = next;
        }
        ArrayList removed = new ArrayList();
        int index2 = 0;
        for (Object item : this.nodes) {
            int next = index2 + 1;
            if (index2 < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (checkedItems[index2]) {
                removed.add(item);
            }
            index2 = next;
        }
        // The kept nodes replace the whole manual_nodes value. For example, nodes [A, B, C] with
        // checked [false, true, false] store [A, C] and leave B in removed. With nothing checked,
        // the same list is written back unchanged.
        JSONArray jSONArray = new JSONArray();
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            jSONArray.put(((ProxyNode) it3.next()).toJson());
        }
        SharedPreferences sharedPreferences = AppHelper.prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            throw null;
        }
        sharedPreferences.edit().putString("manual_nodes", jSONArray.toString()).apply();
        if (!removed.isEmpty()) {
            Iterator it4 = removed.iterator();
            while (it4.hasNext()) {
                String id = ((ProxyNode) it4.next()).id;
                SharedPreferences sharedPreferences2 = AppHelper.prefs;
                if (sharedPreferences2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                String selectedNode = sharedPreferences2.getString("selected_node", "");
                if (selectedNode == null) {
                    selectedNode = "";
                }
                // The loop stops at the first removed node whose id equals the stored selection,
                // after clearing that selection to the empty string.
                if (Intrinsics.areEqual(id, selectedNode)) {
                    SharedPreferences sharedPreferences3 = AppHelper.prefs;
                    if (sharedPreferences3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    sharedPreferences3.edit().putString("selected_node", "").apply();
                    break;
                }
            }
        }
        // apply() updates the in-memory preferences at once, so this refresh already sees the
        // edits above before they reach disk.
        this.activity.refreshSettingsUi();
    }
}
