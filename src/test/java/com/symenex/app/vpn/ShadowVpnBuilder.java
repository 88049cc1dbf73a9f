package com.symenex.app.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the tunnel device under Robolectric, where VpnService.Builder cannot run (its
 * address parsing and the system VPN service are missing): it takes the calls, keeps what the
 * tunnel was given, and establish() hands back a descriptor on a temporary file.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    // The builder that established last, or null.
    public static ShadowVpnBuilder established;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApplications = new ArrayList<>();
    public int mtu;
    public String session;

    @RealObject
    private VpnService.Builder realBuilder;

    @Resetter
    public static void reset() {
        established = null;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File file = File.createTempFile("tun", null);
        file.deleteOnExit();
        established = this;
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
