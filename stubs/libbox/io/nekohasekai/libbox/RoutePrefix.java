// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
package io.nekohasekai.libbox;

public final class RoutePrefix {
    private final String address;
    private final int prefix;

    RoutePrefix(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
