/*
 * After a short delay, tries each probe URL in turn and stops at the first success. The VPN
 * service then shows the outcome as a notification and sends it as a status broadcast. Results are
 * dropped when the service's check sequence has moved on or the service instance is gone, so only
 * the newest check can report.
 */
package app.network;

import kotlin.jvm.functions.Function0;

import android.util.Log;

import app.proxy.ProxyNode;
import kotlin.Unit;

import com.symenex.app.vpn.DuckVpnService;

import java.util.Iterator;

public final class NetworkCheckTask implements Function0 {

    /**
     * Copy of the service's check counter taken at creation. It is compared after probing to
     * detect that a newer check has started.
     */
    public final int sequence;

    public final DuckVpnService service;

    public final ProxyNode node;

    public NetworkCheckTask(int i, DuckVpnService duckVpnService, ProxyNode proxyNode) {
        this.sequence = i;
        this.service = duckVpnService;
        this.node = proxyNode;
    }

    @Override
    public final Object invoke() {
        int i = this.sequence;
        DuckVpnService duckVpnService = this.service;
        ProxyNode proxyNode = this.node;
        try {
            // Probing starts only 1.5 s after invocation. An interrupt during the wait ends the
            // task with no notification or broadcast.
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            return Unit.INSTANCE;
        }

        // 探测网络是否链接成功
        // Latency counts from before the first probe, so failed attempts are included. Example: a
        // failure after 300 ms, then a success 200 ms later, reports about 500ms.
        long startMillis = System.currentTimeMillis();
        Iterator it = NetworkProbe.INSTANCE.getProbeUrls().iterator();
        String lastError = "未知错误";
        NetworkCheckResult networkCheckResult;
        while (true) {
            if (!it.hasNext()) {
                // When every URL fails, the message carries the last exception text. When the URL
                // list is empty, it carries 未知错误 instead.
                networkCheckResult = new NetworkCheckResult(false, "代理网络不可用：" + lastError, 0L);
                break;
            }
            String str = (String) it.next();
            try {
                NetworkProbe.INSTANCE.probe(str);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    // Exceptions without a message fall back to their class name, so the error
                    // text is never null.
                    message = e.getClass().getSimpleName();
                }
                lastError = message;
                continue;
            }
            long elapsedMillis = System.currentTimeMillis() - startMillis;
            networkCheckResult = new NetworkCheckResult(true, "网络可用，延迟约 " + elapsedMillis + "ms", elapsedMillis);
            break;
        }

        // 反馈结果
        if (i != duckVpnService.checkSequence || DuckVpnService.instance == null) {
            return Unit.INSTANCE;
        }
        if (networkCheckResult.success) {
            duckVpnService.showNotification("连接成功：" + proxyNode.name + " · 网络可用");
            duckVpnService.broadcastStatus(true, proxyNode.name, "online", networkCheckResult.message);
            return Unit.INSTANCE;
        }
        duckVpnService.showNotification("连接失败：" + proxyNode.name + " · 网络不可用");
        duckVpnService.broadcastStatus(true, proxyNode.name, "failed", networkCheckResult.message);
        Log.w("DuckVpn", "network check failed: " + networkCheckResult.message);
        return Unit.INSTANCE;
    }
}
