/*
 * Turns the add-node dialog's confirm click into a saved manual node. A link that
 * AppHelper.parseNodeLink accepts takes precedence over the form and is saved as parsed. Otherwise
 * the form is read, validated and built into a ProxyNode whose arguments depend on the spinner's
 * protocol ordinal. Both paths check unsupportedReason first and show it as a toast instead of
 * saving.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.symenex.app.MainActivity;

import app.compat.AppHelper;
import app.proxy.ProxyNode;
import app.proxy.ProxyProtocol;

import kotlin.text.StringsKt;

/** Saves a manual node, either from a pasted link or from the form fields. */
public final class NodeSaveDialogListener implements DialogInterface.OnClickListener {
    public final EditText linkInput;
    public final MainActivity activity;
    public final EditText serverInput;
    public final EditText authInput;
    public final EditText portInput;
    public final EditText nameInput;
    public final EditText sniInput;
    public final CheckBox insecureCheck;
    public final EditText cipherInput;
    public final Spinner networkSpinner;
    public final Spinner securitySpinner;
    public final EditText pathInput;
    public final Spinner protocolSpinner;

    /**
     * Parameters come as CheckBox, EditTexts, Spinners, activity, not in field order. authInput
     * receives the credential for every protocol.
     */
    public NodeSaveDialogListener(CheckBox insecureCheck, EditText linkInput, EditText serverInput, EditText authInput,
            EditText portInput, EditText nameInput, EditText sniInput, EditText cipherInput, EditText pathInput,
            Spinner networkSpinner, Spinner securitySpinner, Spinner protocolSpinner, MainActivity activity) {
        this.linkInput = linkInput;
        this.activity = activity;
        this.serverInput = serverInput;
        this.authInput = authInput;
        this.portInput = portInput;
        this.nameInput = nameInput;
        this.sniInput = sniInput;
        this.insecureCheck = insecureCheck;
        this.cipherInput = cipherInput;
        this.networkSpinner = networkSpinner;
        this.securitySpinner = securitySpinner;
        this.pathInput = pathInput;
        this.protocolSpinner = protocolSpinner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A non-null parse means the form fields are ignored entirely, even if they were edited
        // after the link was filled in.
        ProxyNode parsedNode = AppHelper.parseNodeLink(this.linkInput.getText().toString());
        MainActivity mainActivity = this.activity;
        if (parsedNode != null) {
            String error = parsedNode.unsupportedReason();
            if (error != null) {
                mainActivity.showToast(error);
                return;
            } else {
                MainActivity.saveManualNode(mainActivity, parsedNode);
                return;
            }
        }
        ProxyProtocol protocol = MainActivity.protocolFromSpinner(this.protocolSpinner);
        String server = StringsKt.trim(this.serverInput.getText().toString()).toString();
        String uuid = StringsKt.trim(this.authInput.getText().toString()).toString();
        // Both checks run after trimming, so whitespace-only input also counts as empty. Name,
        // port and the other fields may be left blank.
        if (server.length() == 0 || uuid.length() == 0) {
            mainActivity.showToast("服务器和认证信息不能为空");
            return;
        }
        String portStr = StringsKt.trim(this.portInput.getText().toString()).toString();
        // For example, "8443" gives 8443, while "", "abc" or a number beyond int range gives null.
        Integer portValue = StringsKt.toIntOrNull(portStr);
        // The port falls back to 443 when StringsKt.toIntOrNull gives null for the port text.
        int port = portValue != null ? portValue.intValue() : 443;
        ProxyNode proxyNodeBuild;
        // Ordinals 0, 1, 3 and 4 are handled explicitly. Every other ordinal, ordinal 2 included,
        // falls to the final branch and is built as VLESS.
        int ordinal = protocol.ordinal();
        EditText nameField = this.nameInput;
        EditText sniField = this.sniInput;
        CheckBox checkBox = this.insecureCheck;
        if (ordinal == 0) {
            // Ids are u followed by the current epoch milliseconds, e.g. u1234 at 1234 ms; each
            // branch builds its own.
            String nodeId = "u" + System.currentTimeMillis();
            String title = StringsKt.trim(nameField.getText().toString()).toString();
            // An empty name falls back to server:port, e.g. server srv with the default port gives
            // srv:443.
            if (title.length() == 0) {
                title = server + ":" + port;
            }
            String sni = StringsKt.trim(sniField.getText().toString()).toString();
            boolean allowInsecure = checkBox.isChecked();
            // The typed credential goes into the fifth argument here and for ordinals 1 and 4. The
            // VMESS and VLESS branches pass it as the tenth argument and leave the fifth null.
            proxyNodeBuild = new ProxyNode(nodeId, title, server, port, uuid, protocol, sni, allowInsecure, null, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, 0, 0, null, true, 67108608);
        } else if (ordinal == 1) {
            String nodeId = "u" + System.currentTimeMillis();
            String title = StringsKt.trim(nameField.getText().toString()).toString();
            if (title.length() == 0) {
                title = server + ":" + port;
            }
            String method = StringsKt.trim(this.cipherInput.getText().toString()).toString();
            // A blank cipher field defaults to aes-256-gcm. This branch passes no SNI and a false
            // flag in place of the insecure checkbox.
            if (method.length() == 0) {
                method = "aes-256-gcm";
            }
            proxyNodeBuild = new ProxyNode(nodeId, title, server, port, uuid, protocol, null, false, method, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, 0, 0, null, true, 67108544);
        } else if (ordinal == 3) {
            String nodeId = "u" + System.currentTimeMillis();
            String title = StringsKt.trim(nameField.getText().toString()).toString();
            if (title.length() == 0) {
                title = server + ":" + port;
            }
            // Always builds ProxyProtocol.VMESS whatever the spinner returned, and a blank cipher
            // becomes auto.
            ProxyProtocol protocol2 = ProxyProtocol.VMESS;
            String sni = StringsKt.trim(sniField.getText().toString()).toString();
            boolean tls = checkBox.isChecked();
            String cipher = StringsKt.trim(this.cipherInput.getText().toString()).toString();
            if (cipher.length() == 0) {
                cipher = "auto";
            }
            // Spinner position 1 means ws and none; any other position means tcp and tls. For
            // example, positions 0 and 1 give network tcp with security none. An empty path is
            // stored as /.
            String network = this.networkSpinner.getSelectedItemPosition() == 1 ? "ws" : "tcp";
            String security = this.securitySpinner.getSelectedItemPosition() == 1 ? "none" : "tls";
            String path = StringsKt.trim(this.pathInput.getText().toString()).toString();
            String pathOrRoot = path.length() == 0 ? "/" : path;
            proxyNodeBuild = new ProxyNode(nodeId, title, server, port, null, protocol2, sni, tls, null, uuid, network, security, pathOrRoot, null, null, 0, cipher, null, null, null, null, null, null, 0, 0, null, true, 67035408);
        } else if (ordinal == 4) {
            String nodeId = "u" + System.currentTimeMillis();
            String title = StringsKt.trim(nameField.getText().toString()).toString();
            if (title.length() == 0) {
                title = server + ":" + port;
            }
            // Always builds ProxyProtocol.HYSTERIA2, with the same argument layout as ordinal 0
            // apart from the protocol.
            ProxyProtocol protocol3 = ProxyProtocol.HYSTERIA2;
            String sni = StringsKt.trim(sniField.getText().toString()).toString();
            boolean allowInsecure = checkBox.isChecked();
            proxyNodeBuild = new ProxyNode(nodeId, title, server, port, uuid, protocol3, sni, allowInsecure, null, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, 0, 0, null, true, 67108608);
        } else {
            String nodeId = "u" + System.currentTimeMillis();
            String title = StringsKt.trim(nameField.getText().toString()).toString();
            if (title.length() == 0) {
                title = server + ":" + port;
            }
            // Mirrors the VMESS branch without a cipher, fixed to ProxyProtocol.VLESS.
            ProxyProtocol protocol4 = ProxyProtocol.VLESS;
            String sni = StringsKt.trim(sniField.getText().toString()).toString();
            boolean tls = checkBox.isChecked();
            String network = this.networkSpinner.getSelectedItemPosition() == 1 ? "ws" : "tcp";
            String security = this.securitySpinner.getSelectedItemPosition() == 1 ? "none" : "tls";
            String path = StringsKt.trim(this.pathInput.getText().toString()).toString();
            String pathOrRoot = path.length() == 0 ? "/" : path;
            proxyNodeBuild = new ProxyNode(nodeId, title, server, port, null, protocol4, sni, tls, null, uuid, network, security, pathOrRoot, null, null, 0, null, null, null, null, null, null, null, 0, 0, null, true, 67100944);
        }
        // Validation runs again on the built node, so the form path is held to the same rule as a
        // parsed link.
        String errorBuild = proxyNodeBuild.unsupportedReason();
        if (errorBuild == null) {
            MainActivity.saveManualNode(mainActivity, proxyNodeBuild);
        } else {
            mainActivity.showToast(errorBuild);
        }
    }
}
