/*
 * Background work started on a named thread. Kind 0 fetches the site list, and any other kind
 * fetches and parses the remote version description. Each path ends by posting a Runnable through
 * runOnUiThread: a UiTask on success, or a toast runnable on failure.
 */
package app.ui;

import com.symenex.app.MainActivity;

import java.util.List;

import org.json.JSONObject;

import app.compat.AppHelper;
import app.feedback.ToastTask;
import app.model.RemoteVersion;
import app.model.SubscriptionParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VersionCheckTask implements Function0<Unit> {
    public final MainActivity activity;
    public final boolean flag;

    public final int kind;

    public VersionCheckTask(int kind, MainActivity activity, boolean flag) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        boolean flag = this.flag;
        switch (this.kind) {
            case 0: {
                try {
                    List list = SubscriptionParser.fetchSites();
                    activity.runOnUiThread(new UiTask(activity, list, flag));
                } catch (Exception e) {
                    // Any exception from fetchSites is reported only through a ToastTask that
                    // carries the same flag.
                    activity.runOnUiThread(new ToastTask(activity, flag));
                }
                return Unit.INSTANCE;
            }
            default: {
                try {
                    String response = AppHelper.httpGet("https://apidata.vendor.example/v.php", 10000);
                    JSONObject jSONObject = new JSONObject(response);
                    // A missing or non-numeric versionCode reads as 0, which the threshold below
                    // turns into a null version. A code of 7 or more builds a RemoteVersion, and
                    // any missing text field becomes an empty string.
                    final int optInt = jSONObject.optInt("versionCode", 0);
                    // Version codes up to 6 are not treated as an update
                    final RemoteVersion remoteVersion = optInt <= 6 ?
                            null :
                            new RemoteVersion(
                                    optInt,
                                    jSONObject.optString("versionName", ""),
                                    jSONObject.optString("url", ""),
                                    jSONObject.optString("notes", "")
                            );
                    activity.runOnUiThread(new UiTask(remoteVersion, activity, flag));
                } catch (Exception e) {
                    // Exceptions from the request or from JSON parsing land here. flag is passed
                    // as ErrorToastRunnable's silent argument, so a silent check shows no error.
                    activity.runOnUiThread(new ErrorToastRunnable(flag, activity, e, 1));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
