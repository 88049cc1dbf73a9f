package app.ui;

import android.content.Intent;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import app.databinding.ActivityMainBinding;
import app.model.Site;
import app.model.SiteSubmitTask;
import app.model.SubscriptionParser;

/**
 * b(Object) opens a tapped site. c(Object) handles results: kind 0 takes the VPN permission result
 * and any other kind takes the storage permission Boolean.
 */
public final class ResultHandler implements androidx.activity.result.b, f1.l_2, h0.j_2 {
    public final int kind;

    public final MainActivity activity;

    public ResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object b(Object obj) {
        final Site site = (Site) obj;
        int i = MainActivity.DEFAULT_FLAG;
        g1.f.e(site, "site");
        final String flags = site.flags;
        // Sites flagged "b" or "c" open in the plain web screen
        final boolean plainView = m1.k_2.z(flags, "b") || m1.k_2.z(flags, "c");
        final MainActivity activity = this.activity;
        final String add = site.add;
        final String del = site.del;
        final String url = site.url;
        if (!plainView) {
            // The site's add and del go into pendingUrl and pendingTitle, while url is the address
            // that is actually loaded.
            activity.pendingUrl = add;
            activity.pendingTitle = del;
            activity.showPage(PageMode.WEB);
            ActivityMainBinding activityMainBinding = activity.binding;
            if (activityMainBinding != null) {
                activityMainBinding.webView.loadUrl(url);
            } else {
                g1.f.g("b");
                throw null;
            }
        } else {
            // Flag c also hands a SiteSubmitTask for the URL to startNamedThread. The plain screen
            // is then opened for both b and c.
            if (m1.k_2.z(flags, "c")) {
                g1.f.e(url, "siteUrl");
                SubscriptionParser.startNamedThread(null, new SiteSubmitTask(url, 0), 31);
            }
            g1.f.e(activity, "ctx");
            g1.f.e(url, "url");
            g1.f.e(add, "add");
            g1.f.e(del, "del");
            Intent intent = new Intent(activity, PlainWebActivity.class);
            // PlainWebActivity reads url, add and del back from these extras, so the keys must
            // stay in step.
            Intent putExtra = intent.putExtra("extra_url", url).putExtra("extra_add", add).putExtra("extra_del", del);
            activity.startActivity(putExtra);
        }
        return U0.f.c;
    }

    @Override
    public void c(Object result) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) result;
                int i = MainActivity.DEFAULT_FLAG;
                // -1 starts the VPN service. Any other value shows a toast and unchecks vpnSwitch
                // so the switch does not stay on without permission.
                if (activityResult.f == -1) {
                    activity.startVpnService();
                } else {
                    activity.showToast("未授予网络加速权限");
                    ActivityMainBinding activityMainBinding = activity.binding;
                    if (activityMainBinding == null) {
                        g1.f.g("b");
                        throw null;
                    }
                    activityMainBinding.vpnSwitch.setChecked(false);
                }
                return;
            default:
                Boolean granted = (Boolean) result;
                // The pending download is taken and cleared before the grant is checked. A denial
                // therefore discards it, and a later grant cannot replay it.
                U0.b pendingDownload = activity.pendingDownload;
                activity.pendingDownload = null;
                if (granted) {
                    if (pendingDownload != null) {
                        String url = (String) pendingDownload.f_2;
                        String fileName = (String) pendingDownload.g;
                        activity.downloadFile(url, fileName);
                    }
                    // The settings UI is refreshed on a grant even when no download was pending.
                    activity.refreshSettingsUi();
                } else {
                    activity.showToast("未授予储存权限，无法下载文件");
                }
                return;
        }
    }
}
