/*
 * Restarts the proxy tunnel for one node. It closes any previous box service and tunnel
 * descriptor, builds a sing-box configuration for the node, and starts a new libbox service bound
 * to a VpnPlatformInterface. It then announces the checking state and starts the network check.
 * Any throwable is logged and broadcast as a failure, after which the VPN and the service are
 * stopped.
 */
package app.network;

import app.core.FontWeightMatcher;
import kotlin.jvm.functions.Function0;

import app.model.SubscriptionParser;
import app.proxy.ProxyNode;
import kotlin.Unit;
import app.views.VpnPlatformInterface;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.symenex.app.vpn.DuckVpnService;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.Libbox;

import java.util.Objects;

public final class StartVpnTask implements Function0 {

    /**
     * The service instance that ran before this task, or null when nothing needs closing.
     */
    public final BoxService boxService;

    public final ParcelFileDescriptor fileDescriptor;

    public final ProxyNode node;

    public final DuckVpnService service;

    public StartVpnTask(BoxService boxService, ParcelFileDescriptor parcelFileDescriptor, ProxyNode proxyNode, DuckVpnService duckVpnService) {
        this.boxService = boxService;
        this.fileDescriptor = parcelFileDescriptor;
        this.node = proxyNode;
        this.service = duckVpnService;
    }

    @Override
    public final Object invoke() {
        BoxService boxService = this.boxService;
        ProxyNode proxyNode = this.node;
        DuckVpnService duckVpnService = this.service;
        
        try {
            // 关闭旧的服务和隧道描述符
            if (boxService != null) {
                try {
                    // Close failures are logged and ignored, so a broken old service cannot block
                    // the new start.
                    boxService.close();
                } catch (Throwable th) {
                    Log.w("DuckVpn", "box close", th);
                }
            }
            ParcelFileDescriptor parcelFileDescriptor = this.fileDescriptor;
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception ignored) {}
            }
            // Pauses 400 ms only when an old service was closed; a first start skips the wait.
            if (boxService != null) {
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException ignored) {}
            }
            FontWeightMatcher.prepare();

            // 获取正式 路由配置文件
            String strBuildSingBoxConfig = SubscriptionParser.buildSingBoxConfig(proxyNode, duckVpnService.getPackageName());
            
            // Libbox 启动上面的 路由配置
            ProxyNode profile = this.node;
            String str = profile.name;
            Objects.toString(profile.protocol);
            // The field is set before start is called, so it holds the new instance even if start
            // throws.
            duckVpnService.boxService = Libbox.newService(strBuildSingBoxConfig, new VpnPlatformInterface(duckVpnService));
            
            BoxService boxService2 = duckVpnService.boxService;
            boxService2.start();
            duckVpnService.showNotification("隧道已建立，正在检测网络：" + str);

            // 广播状态：检测中
            duckVpnService.broadcastStatus(true, str, "checking", "隧道已建立，正在检测网络…");
            // 启动网络检测
            duckVpnService.runNetworkCheck(profile);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            Log.e("DuckVpn", "start vpn failed", th);
            String str2 = this.node.name;
            String message = th.getMessage();
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            // The failure text uses the throwable's message, or its class name when that is null,
            // for example 连接失败：IOException.
            this.service.broadcastStatus(false, str2, "failed", "连接失败：" + message);
            // After a failed start the task stops the VPN, then stops the service itself.
            this.service.stopVpn(false);
            this.service.stopSelf();
            return Unit.INSTANCE;
        }
    }
}
