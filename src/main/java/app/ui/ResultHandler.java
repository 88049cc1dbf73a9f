/*
 * Drives the main activity from three callbacks that share its state. invoke either sets addRule
 * and delRule and loads the WebView, or starts PlainWebActivity. onActivityResult consumes
 * pendingDownload or resets vpnSwitch. onRefresh starts a kind 0 VersionCheckTask, which fetches
 * sites on a background thread and posts a UiTask that stops the swipe spinner and shows the list.
 * Each path that touches the binding requires it to be initialized, or it throws an
 * uninitialized-property exception named "b".
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import app.databinding.ActivityMainBinding;
import app.model.Site;
import app.model.SiteSubmitTask;
import app.model.SubscriptionParser;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * invoke(Object) opens a tapped site. onActivityResult(Object) handles results: kind 0 takes
 * the VPN permission result and any other kind takes the storage permission Boolean.
 */
public final class ResultHandler implements ActivityResultCallback, Function1, SwipeRefreshLayout.OnRefreshListener {
    public final int kind;

    public final MainActivity activity;

    public ResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        final Site site = (Site) obj;
        Intrinsics.checkNotNullParameter(site, "site");
        final String flags = site.openMode;
        // Sites flagged "b" or "c" open in the plain web screen
        final boolean plainView = StringsKt.contains(flags, "b", false) || StringsKt.contains(flags, "c", false);
        final MainActivity activity = this.activity;
        final String add = site.addLink;
        final String del = site.deleteLink;
        final String url = site.url;
        if (!plainView) {
            // The site's add and del go into addRule and delRule, while url is the address
            // that is actually loaded.
            activity.addRule = add;
            activity.delRule = del;
            activity.showPage(PageMode.WEB);
            ActivityMainBinding activityMainBinding = activity.binding;
            if (activityMainBinding != null) {
                activityMainBinding.webView.loadUrl(url);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            }
        } else {
            // With "c" present, the site URL is also submitted by a SiteSubmitTask on a background
            // thread before the plain screen opens.
            if (StringsKt.contains(flags, "c", false)) {
                Intrinsics.checkNotNullParameter(url, "siteUrl");
                SubscriptionParser.startNamedThread(null, new SiteSubmitTask(url, 0), 31);
            }
            Intrinsics.checkNotNullParameter(activity, "ctx");
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(add, "add");
            Intrinsics.checkNotNullParameter(del, "del");
            // PlainWebActivity receives url, add and del as the "extra_url", "extra_add" and
            // "extra_del" extras. These are the same three values the WebView path stores as
            // addRule and delRule and loads.
            Intent intent = new Intent(activity, PlainWebActivity.class);
            Intent putExtra = intent.putExtra("extra_url", url).putExtra("extra_add", add).putExtra("extra_del", del);
            activity.startActivity(putExtra);
        }
        // Returns Unit.INSTANCE to satisfy the Function1 contract; callers get no result.
        return Unit.INSTANCE;
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                ActivityResult activityResult = (ActivityResult) result;
                // RESULT_OK starts the VPN service. Any other value shows a toast and unchecks
                // vpnSwitch
                // so the switch does not stay on without permission.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    activity.startVpnService();
                } else {
                    activity.showToast("未授予网络加速权限");
                    ActivityMainBinding activityMainBinding = activity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        throw null;
                    }
                    activityMainBinding.vpnSwitch.setChecked(false);
                }
                return;
            default:
                Boolean granted = (Boolean) result;
                // pendingDownload is cleared before the grant is checked. A denied request
                // therefore discards the queued download, and a later grant does not resume it.
                Pair pendingDownload = activity.pendingDownload;
                activity.pendingDownload = null;
                if (granted) {
                    if (pendingDownload != null) {
                        String url = (String) pendingDownload.getFirst();
                        String fileName = (String) pendingDownload.getSecond();
                        activity.downloadFile(url, fileName);
                    }
                    // The settings UI refreshes on every grant, even when no download was pending.
                    activity.refreshSettingsUi();
                } else {
                    activity.showToast("未授予储存权限，无法下载文件");
                }
                return;
        }
    }

    @Override
    public void onRefresh() {
        // The true flag makes the UiTask posted after a successful fetch show a success toast.
        SubscriptionParser.startNamedThread(null, new VersionCheckTask(0, this.activity, true), 31);
    }
}
