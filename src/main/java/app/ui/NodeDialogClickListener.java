/*
 * Handles two kinds of dialog clicks, chosen by type. Picking a node stores its id as
 * selected_node and refreshes settings. If the VPN service is running, picking also restarts the
 * service on the new node, turns the switch on and shows a connecting status. Saving an API
 * address stores the trimmed text and starts a site submit task when it is not blank. Saving then
 * always reloads the node list on a background thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.EditText;

import com.symenex.app.MainActivity;
import com.symenex.app.vpn.DuckVpnService;

import java.util.List;

import app.compat.AppHelper;
import app.compat.ServiceStarter;
import app.databinding.ActivityMainBinding;
import app.model.SiteSubmitTask;
import app.model.SubscriptionParser;
import app.proxy.ProxyNode;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Type 0: picks a node from the list given as payload.
 * Other types: saves the node API entered in the EditText given as payload.
 */
public final class NodeDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object payload;
    public final MainActivity activity;

    public NodeDialogClickListener(Object payload, MainActivity activity, int type) {
        this.type = type;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                List nodes = (List) this.payload;
                // i is the clicked row and must be a valid index into the payload list.
                ProxyNode node = (ProxyNode) nodes.get(i);
                String reason = node.unsupportedReason();
                MainActivity mainActivity2 = this.activity;
                // A node with an unsupported reason is reported and the dialog closes, leaving the
                // stored selection unchanged.
                if (reason != null) {
                    mainActivity2.showToast(reason);
                    dialogInterface.dismiss();
                    return;
                }
                String id = node.id;
                // Fails fast with an exception if the node has no id.
                Intrinsics.checkNotNullParameter(id, "v");
                SharedPreferences prefs = AppHelper.prefs;
                if (prefs != null) {
                    prefs.edit().putString("selected_node", id).apply();
                    mainActivity2.refreshSettingsUi();
                    String name = node.name;
                    mainActivity2.showToast("已选择：" + name);
                    // Reconnect right away when the VPN is already running
                    if (DuckVpnService.isRunning()) {
                        Intent action = new Intent(mainActivity2, DuckVpnService.class).setAction("com.symenex.app.vpn.START");
                        Intrinsics.checkNotNullExpressionValue(action, "setAction(...)");
                        // Android 8.0 (API 26) added startForegroundService, so older versions
                        // fall back to a plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ServiceStarter.startForegroundService(mainActivity2, action);
                        } else {
                            mainActivity2.startService(action);
                        }
                        ActivityMainBinding activityMainBinding = mainActivity2.binding;
                        if (activityMainBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            throw null;
                        }
                        // The switch is forced on to match the service restart, and the status row
                        // shows the connecting state with the new node name.
                        activityMainBinding.vpnSwitch.setChecked(true);
                        mainActivity2.runOnUiThread(new NetworkStatusUpdater(mainActivity2, "connecting", "正在切换节点…", true, name));
                        mainActivity2.showToast("正在切换到：" + name);
                    }
                    dialogInterface.dismiss();
                    return;
                }
                // Reached only when preferences were never initialised. The call always throws, so
                // the trailing throw null is never executed.
                Intrinsics.throwUninitializedPropertyAccessException("sp");
                throw null;
            default:
                EditText vField = (EditText) this.payload;
                // Whitespace around the typed address is dropped, and an empty field stores an
                // empty node_api.
                String v = StringsKt.trim(vField.getText().toString()).toString();
                Intrinsics.checkNotNullParameter(v, "v");
                SharedPreferences sharedPreferences = AppHelper.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sharedPreferences.edit().putString("node_api", StringsKt.trim(v).toString()).apply();
                // SiteSubmitTask runs only when the stored API is non-empty and
                // StringsKt.isBlank returns
                // false for it.
                if (AppHelper.getNodeApi().length() > 0) {
                    String nodeApi = AppHelper.getNodeApi();
                    if (!StringsKt.isBlank(nodeApi)) {
                        SubscriptionParser.startNamedThread(null, new SiteSubmitTask(nodeApi, 1), 31);
                    }
                }
                MainActivity mainActivity = this.activity;
                mainActivity.refreshSettingsUi();
                // The node list is reloaded on every save, even when the API is empty.
                // ServiceToggleTask with fromApi false uses refreshNodes and reports errors
                // non-silently.
                SubscriptionParser.startNamedThread(null, new ServiceToggleTask(false, mainActivity, false), 31);
                return;
        }
    }
}
