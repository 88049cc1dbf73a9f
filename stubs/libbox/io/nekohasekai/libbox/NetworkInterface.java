// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
package io.nekohasekai.libbox;

public final class NetworkInterface {
    private String name;
    private int index;
    private int mtu;
    private int flags;
    private boolean metered;
    private int type;
    private StringIterator addresses;
    private StringIterator dnsServer;

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMTU(int mtu) {
        this.mtu = mtu;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMetered(boolean metered) {
        this.metered = metered;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAddresses(StringIterator addresses) {
        this.addresses = addresses;
    }

    public void setDNSServer(StringIterator dnsServer) {
        this.dnsServer = dnsServer;
    }
}
