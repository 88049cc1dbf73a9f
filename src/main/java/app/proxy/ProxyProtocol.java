/*
 * Fixed set of six protocols, each with a short id used when nodes are serialized and a display
 * label.
 */
package app.proxy;

public enum ProxyProtocol {
    TROJAN("trojan", "Trojan"),
    SHADOWSOCKS("ss", "Shadowsocks"),
    VLESS("vless", "VLESS"),
    VMESS("vmess", "VMess"),
    HYSTERIA2("hysteria2", "Hysteria2"),
    ANYTLS("anytls", "AnyTLS");

    /**
     * A HistoryStore separate from HistoryStore.INSTANCE; its synchronized methods lock this
     * object, not INSTANCE.
     */
    public static final HistoryStore STORE = new HistoryStore();
    public final String id;
    public final String label;

    ProxyProtocol(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
