/*
 * Handles a dialog button press, with kind picking the action taken on the target object. Kinds 0
 * and 2 launch a ServiceToggleTask on a named thread; kind 2 first stores a new "node_api" value,
 * refreshes settings and afterwards shows a toast. Kind 1 opens a second dialog for deleting saved
 * manual nodes, and kind 3 deletes the history file. Any other kind sets a BooleanRef to true,
 * which the code holding that reference can read afterwards. The target must be the type the
 * chosen kind casts to, or a ClassCastException is thrown.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.symenex.app.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.compat.AppHelper;
import app.model.SubscriptionParser;
import app.proxy.HistoryStore;
import app.proxy.ProxyNode;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                activity.getClass();
                SubscriptionParser.startNamedThread(
                        null,
                        new ServiceToggleTask(false, activity, false),
                        31
                );
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                activity.getClass();
                // Nodes are read back from the "manual_nodes" preference. An empty list ends with
                // a toast and no dialog.
                ArrayList<ProxyNode> arrayList =
                        AppHelper.loadNodesFromPrefs("manual_nodes");
                if (arrayList.isEmpty()) {
                    activity.showToast("没有手动节点");
                } else {
                    // Labels are built as name（protocol · host:port） in list order, so label i,
                    // checked[i] and node i all refer to the same node.
                    ArrayList labels =
                            new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ProxyNode proxyNode = (ProxyNode) it.next();
                        StringBuilder sb = new StringBuilder();
                        sb.append(proxyNode.name);
                        sb.append("（");
                        sb.append(proxyNode.protocol.label);
                        sb.append(" · ");
                        sb.append(proxyNode.host);
                        sb.append(":");
                        sb.append(proxyNode.port);
                        sb.append("）");
                        labels.add(sb.toString());
                    }
                    String[] items = (String[]) labels.toArray(new String[0]);
                    // One boolean array starts all false and is handed to both
                    // CheckedItemsListener and NodeDeleteListener, so the selection dialog and the
                    // delete action share a single array instance.
                    boolean[] checked = new boolean[arrayList.size()];
                    new AlertDialog
                            .Builder(activity)
                            .setTitle("删除手动节点")
                            .setMultiChoiceItems(items, checked, new CheckedItemsListener(checked))
                            .setPositiveButton(
                                    "删除所选",
                                    new NodeDeleteListener(arrayList, activity, checked)
                            )
                            .setNegativeButton("取消", null)
                            .show();
                }
                return;
            }
            case 2: {
                SharedPreferences sharedPreferences = AppHelper.prefs;
                if (sharedPreferences != null) {
                    // The trimmed literal is stored. The settings UI is then refreshed, so it
                    // shows the new value before the ServiceToggleTask starts.
                    sharedPreferences
                            .edit()
                            .putString("node_api", StringsKt.trim("").toString())
                            .apply();
                    MainActivity activity = (MainActivity) target;
                    activity.refreshSettingsUi();
                    SubscriptionParser.startNamedThread(
                            null,
                            new ServiceToggleTask(false, activity, false),
                            31
                    );
                    activity.showToast("已恢复默认订阅地址");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                // The delete runs while holding the HistoryStore.INSTANCE monitor, so it cannot
                // interleave with other code that locks that object. File.delete returns false
                // instead of throwing when the file is missing, and the result is ignored, so the
                // toast below appears either way.
                synchronized (HistoryStore.INSTANCE) {
                    Intrinsics.checkNotNullParameter(activity, "ctx");
                    try {
                        new File(activity.getFilesDir(), "history.json").delete();
                    } catch (Exception e) {
                    }
                }
                activity.showToast("历史已清除");
                return;
            }
            default: {
                ((Ref.BooleanRef) target).element = true;
                return;
            }
        }
    }
}
