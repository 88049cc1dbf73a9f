/*
 * Listens for Android network callbacks and passes the default network's interface name, index and
 * metered flag to the libbox update listener. Availability and capability changes both re-read
 * link properties through the ConnectivityManager held by the platform object. Loss reports an
 * empty name with index -1.
 */
package app.network;

import app.views.VpnPlatformInterface;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;

public final class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {

    public final InterfaceUpdateListener listener;

    public final VpnPlatformInterface platform;

    public NetworkCallbackListener(InterfaceUpdateListener listener, VpnPlatformInterface platform) {
        this.listener = listener;
        this.platform = platform;
    }

    public final void reportDefaultInterface(InterfaceUpdateListener listener, Network network) {
        // 持有 VpnPlatformInterface 实例，用于获取 ConnectivityManager
        VpnPlatformInterface platform = this.platform;
        try {
            // Link properties and capabilities come from the platform's secondary field, cast to
            // ConnectivityManager. A failed cast or lookup falls through to the outer catch, and
            // nothing is reported.
            LinkProperties linkProperties = ((ConnectivityManager) platform.secondary).getLinkProperties(network);
            if (linkProperties == null) {
                return; // 没有链接属性，直接放弃
            }
            NetworkCapabilities networkCapabilities = ((ConnectivityManager) platform.secondary).getNetworkCapabilities(network);
            String interfaceName = linkProperties.getInterfaceName();
            if (interfaceName == null) {
                return; // 接口名称为空，直接放弃
            }
            // 获取网络索引
            int idx = -1;
            // The index lookup has its own try, so a failure here still reports the interface,
            // just with index -1.
            try {
                NetworkInterface netIface = NetworkInterface.getByName(interfaceName);
                if (netIface != null) {
                    idx = netIface.getIndex();
                }
            } catch (Exception ignored) {}

            // 将默认网卡通知核心；没有 NOT_METERED 能力的网络按计费网络上报
            listener.updateDefaultInterface(interfaceName, idx, networkCapabilities != null && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED), false);

        } catch (Exception ignored) {} // 获取默认网络接口时出错，直接放弃
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        reportDefaultInterface(this.listener, network);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
        // Any capability change triggers a full re-report of name, index and metered flag, even a
        // change unrelated to metering.
        reportDefaultInterface(this.listener, network);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        try {
            this.listener.updateDefaultInterface("", -1, false, false);
        } catch (Exception ignored) {}
    }
}
