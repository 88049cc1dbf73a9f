/*
 * Parses the link field through AppHelper.parseNodeLink when focus leaves it. A null result leaves
 * every field as it was. Otherwise name, host, port, SNI and the insecure box are always copied.
 * The protocol ordinal then picks the spinner position and which protocol-specific fields receive
 * values. MainActivity.updateProtocolFields finishes the form with the spinner as set here.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.symenex.app.MainActivity;

import app.compat.AppHelper;
import app.proxy.ProxyNode;

import kotlin.jvm.internal.Intrinsics;

/** Fills the node form from a pasted node link once the link field loses focus. */
public final class NodeFormFillListener implements View.OnFocusChangeListener {
    public final EditText linkInput;
    public final EditText nameInput;
    public final EditText hostInput;
    public final EditText portInput;
    public final EditText sniInput;
    public final CheckBox insecureCheck;
    public final Spinner protocolSpinner;
    public final EditText credentialInput;
    public final EditText cipherInput;
    public final Spinner networkSpinner;
    public final Spinner securitySpinner;
    public final EditText pathInput;
    public final MainActivity activity;

    /**
     * Parameter order differs from field order: the CheckBox comes first, then all EditTexts, the
     * three Spinners and the activity. Callers must follow this list, not the fields.
     */
    public NodeFormFillListener(CheckBox insecureCheck, EditText linkInput, EditText nameInput, EditText hostInput,
            EditText portInput, EditText sniInput, EditText credentialInput, EditText cipherInput,
            EditText pathInput, Spinner protocolSpinner, Spinner networkSpinner, Spinner securitySpinner,
            MainActivity activity) {
        this.linkInput = linkInput;
        this.nameInput = nameInput;
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.sniInput = sniInput;
        this.insecureCheck = insecureCheck;
        this.protocolSpinner = protocolSpinner;
        this.credentialInput = credentialInput;
        this.cipherInput = cipherInput;
        this.networkSpinner = networkSpinner;
        this.securitySpinner = securitySpinner;
        this.pathInput = pathInput;
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus does nothing; only leaving the field triggers the parse.
        if (hasFocus) {
            return;
        }
        String text = this.linkInput.getText().toString();
        ProxyNode proxyNodeParseNodeLink = AppHelper.parseNodeLink(text);
        if (proxyNodeParseNodeLink == null) {
            return;
        }
        this.nameInput.setText(proxyNodeParseNodeLink.name);
        this.hostInput.setText(proxyNodeParseNodeLink.host);
        this.portInput.setText(String.valueOf(proxyNodeParseNodeLink.port));
        this.sniInput.setText(proxyNodeParseNodeLink.sni);
        this.insecureCheck.setChecked(proxyNodeParseNodeLink.allowInsecure);
        // Ordinals 0 to 4 each select the spinner position equal to the ordinal, which ties the
        // spinner order to the enum order.
        int ordinal = proxyNodeParseNodeLink.protocol.ordinal();
        Spinner spinner = this.protocolSpinner;
        EditText editText = this.credentialInput;
        EditText editText2 = this.cipherInput;
        EditText editText3 = this.pathInput;
        Spinner spinner2 = this.networkSpinner;
        Spinner spinner3 = this.securitySpinner;
        if (ordinal == 0) {
            spinner.setSelection(0);
            // Ordinal 0 fills just the credential field with the password. Ordinal 1 also puts the
            // method into the cipher field.
            editText.setText(proxyNodeParseNodeLink.password);
        } else if (ordinal == 1) {
            spinner.setSelection(1);
            editText.setText(proxyNodeParseNodeLink.password);
            editText2.setText(proxyNodeParseNodeLink.method);
        } else if (ordinal == 2) {
            spinner.setSelection(2);
            String security = proxyNodeParseNodeLink.security;
            String network = proxyNodeParseNodeLink.network;
            String path = proxyNodeParseNodeLink.path;
            String uuid = proxyNodeParseNodeLink.uuid;
            editText.setText(uuid);
            // Each of these spinners has two meaningful positions. Network ws maps to 1 and
            // anything else, null included, maps to 0. Security none maps to 1, otherwise 0. This
            // is the inverse of the mapping NodeSaveDialogListener uses when saving.
            spinner2.setSelection(Intrinsics.areEqual(network, "ws") ? 1 : 0);
            spinner3.setSelection(Intrinsics.areEqual(security, "none") ? 1 : 0);
            editText3.setText(path);
        } else if (ordinal == 3) {
            spinner.setSelection(3);
            String security2 = proxyNodeParseNodeLink.security;
            String network2 = proxyNodeParseNodeLink.network;
            String path2 = proxyNodeParseNodeLink.path;
            String uuid2 = proxyNodeParseNodeLink.uuid;
            editText.setText(uuid2);
            // Ordinal 3 differs from ordinal 2 only by also filling the cipher field.
            editText2.setText(proxyNodeParseNodeLink.cipher);
            spinner2.setSelection(Intrinsics.areEqual(network2, "ws") ? 1 : 0);
            spinner3.setSelection(Intrinsics.areEqual(security2, "none") ? 1 : 0);
            editText3.setText(path2);
        } else if (ordinal != 4) {
            String str = proxyNodeParseNodeLink.protocol.label + " 节点已识别，但当前版本暂不支持连接";
            this.activity.showToast(str);
        } else {
            spinner.setSelection(4);
            editText.setText(proxyNodeParseNodeLink.password);
        }
        // Runs for every parsed link, the unsupported case included, with the spinner in its final
        // state.
        MainActivity.updateProtocolFields(editText, editText2, this.sniInput, spinner2, spinner3, editText3, this.insecureCheck, spinner);
    }
}
