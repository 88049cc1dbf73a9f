package app.proxy;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyNode {
    /**
     * Equality of two nodes needs every field to match, not just id.
     */
    public final String id;
    public final String name;
    public final String host;
    public final int port;
    public final String password;
    /**
     * Serialized by toJson as its short id, for example SHADOWSOCKS as "ss".
     */
    public final ProxyProtocol protocol;
    public final String sni;
    public final boolean allowInsecure;
    public final String method;
    public final String uuid;
    public final String network;
    public final String security;
    public final String path;
    public final String wsHost;
    public final String flow;
    public final int alterId;
    public final String cipher;
    /**
     * The only reference field the constructor does not null-check, so it may be null; equals
     * tolerates that through Intrinsics.areEqual.
     */
    public final String realityPublicKey;
    public final String realityShortId;
    public final String fingerprint;
    public final String packetEncoding;
    public final String obfs;
    public final String obfsPassword;
    public final int upMbps;
    public final int downMbps;
    public final String alpn;
    /**
     * The only non-final field. Because equals and hashCode include it, changing it on a node
     * already held in a hash-based set or map changes that node's hash.
     */
    public boolean manual;

    /**
     * Each reference parameter except realityPublicKey is null-checked before any field is
     * assigned, so a null there throws and no node is built.
     */
    public ProxyNode(String id, String name, String host, int port, String password, ProxyProtocol protocol, String sni, boolean allowInsecure, String method, String uuid, String network, String security, String path, String wsHost, String flow, int alterId, String cipher, String realityPublicKey, String realityShortId, String fingerprint, String packetEncoding, String obfs, String obfsPassword, int upMbps, int downMbps, String alpn, boolean manual) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        Intrinsics.checkNotNullParameter(sni, "sni");
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(security, "security");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(wsHost, "wsHost");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(cipher, "cipher");
        Intrinsics.checkNotNullParameter(realityShortId, "realityShortId");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        Intrinsics.checkNotNullParameter(packetEncoding, "packetEncoding");
        Intrinsics.checkNotNullParameter(obfs, "obfs");
        Intrinsics.checkNotNullParameter(obfsPassword, "obfsPassword");
        Intrinsics.checkNotNullParameter(alpn, "alpn");
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.password = password;
        this.protocol = protocol;
        this.sni = sni;
        this.allowInsecure = allowInsecure;
        this.method = method;
        this.uuid = uuid;
        this.network = network;
        this.security = security;
        this.path = path;
        this.wsHost = wsHost;
        this.flow = flow;
        this.alterId = alterId;
        this.cipher = cipher;
        this.realityPublicKey = realityPublicKey;
        this.realityShortId = realityShortId;
        this.fingerprint = fingerprint;
        this.packetEncoding = packetEncoding;
        this.obfs = obfs;
        this.obfsPassword = obfsPassword;
        this.upMbps = upMbps;
        this.downMbps = downMbps;
        this.alpn = alpn;
        this.manual = manual;
    }

    public final JSONObject toJson() {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", this.id);
            jsonobj.put("name", this.name);
            jsonobj.put("host", this.host);
            jsonobj.put("port", this.port);
            // Writes the protocol's short id rather than its enum name, so VLESS becomes "vless"
            // and SHADOWSOCKS becomes "ss"; HistoryStore.protocolFromName maps each of these ids
            // back to the same constant.
            jsonobj.put("protocol", this.protocol.id);
            jsonobj.put("password", this.password);
            jsonobj.put("sni", this.sni);
            jsonobj.put("allowInsecure", this.allowInsecure);
            jsonobj.put("method", this.method);
            jsonobj.put("uuid", this.uuid);
            jsonobj.put("network", this.network);
            jsonobj.put("security", this.security);
            jsonobj.put("path", this.path);
            jsonobj.put("wsHost", this.wsHost);
            jsonobj.put("flow", this.flow);
            jsonobj.put("alterId", this.alterId);
            jsonobj.put("cipher", this.cipher);
            // JSONObject.put removes the key when the value is null, so a null realityPublicKey
            // leaves this key out of the result.
            jsonobj.put("realityPublicKey", this.realityPublicKey);
            jsonobj.put("realityShortId", this.realityShortId);
            jsonobj.put("fingerprint", this.fingerprint);
            jsonobj.put("packetEncoding", this.packetEncoding);
            jsonobj.put("obfs", this.obfs);
            jsonobj.put("obfsPassword", this.obfsPassword);
            jsonobj.put("upMbps", this.upMbps);
            jsonobj.put("downMbps", this.downMbps);
            jsonobj.put("alpn", this.alpn);
            jsonobj.put("manual", this.manual);
            return jsonobj;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Message for a protocol the bundled core cannot run, otherwise null
    public final String unsupportedReason() {
        // ANYTLS is the only protocol that gets a message; for every other protocol the method
        // returns null.
        if (this.protocol == ProxyProtocol.ANYTLS) {
            return "AnyTLS 需要 sing-box 1.12+ 内核，当前版本暂不支持";
        }
        return this.protocol != ProxyProtocol.ANYTLS ? null : ViewUtils.concat(this.protocol.label, " 暂不支持");
    }

    /**
     * Compares all 27 fields; strings go through Intrinsics.areEqual, which treats two nulls as
     * equal, and protocol by identity, as each enum constant is a single instance.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProxyNode)) {
            return false;
        }
        ProxyNode proxyNode = (ProxyNode) other;
        return Intrinsics.areEqual(this.id, proxyNode.id) && Intrinsics.areEqual(this.name, proxyNode.name) && Intrinsics.areEqual(this.host, proxyNode.host) && this.port == proxyNode.port && Intrinsics.areEqual(this.password, proxyNode.password) && this.protocol == proxyNode.protocol && Intrinsics.areEqual(this.sni, proxyNode.sni) && this.allowInsecure == proxyNode.allowInsecure && Intrinsics.areEqual(this.method, proxyNode.method) && Intrinsics.areEqual(this.uuid, proxyNode.uuid) && Intrinsics.areEqual(this.network, proxyNode.network) && Intrinsics.areEqual(this.security, proxyNode.security) && Intrinsics.areEqual(this.path, proxyNode.path) && Intrinsics.areEqual(this.wsHost, proxyNode.wsHost) && Intrinsics.areEqual(this.flow, proxyNode.flow) && this.alterId == proxyNode.alterId && Intrinsics.areEqual(this.cipher, proxyNode.cipher) && Intrinsics.areEqual(this.realityPublicKey, proxyNode.realityPublicKey) && Intrinsics.areEqual(this.realityShortId, proxyNode.realityShortId) && Intrinsics.areEqual(this.fingerprint, proxyNode.fingerprint) && Intrinsics.areEqual(this.packetEncoding, proxyNode.packetEncoding) && Intrinsics.areEqual(this.obfs, proxyNode.obfs) && Intrinsics.areEqual(this.obfsPassword, proxyNode.obfsPassword) && this.upMbps == proxyNode.upMbps && this.downMbps == proxyNode.downMbps && Intrinsics.areEqual(this.alpn, proxyNode.alpn) && this.manual == proxyNode.manual;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order as h = (h + fieldHash) * 31, starting from id's
        // hash * 31 and ending by adding manual's hash with no final multiply. A field added to
        // the class needs a matching step here and in equals, toString and toJson to keep all four
        // consistent.
        int hashCode = this.id.hashCode() * 0x1F;
        int hashCombine = ViewUtils.hashCombine(this.name, hashCode, 0x1F);
        int hashCombine2 = ViewUtils.hashCombine(this.host, hashCombine, 0x1F);
        int hashCode3 = Integer.hashCode(this.port);
        int hashCode4 = (hashCode3 + hashCombine2) * 0x1F;
        int hashCombine3 = ViewUtils.hashCombine(this.password, hashCode4, 0x1F);
        int hashCode5 = this.protocol.hashCode();
        int hashCode6 = (hashCode5 + hashCombine3) * 0x1F;
        int hashCombine4 = ViewUtils.hashCombine(this.sni, hashCode6, 0x1F);
        int hashCode7 = Boolean.hashCode(this.allowInsecure);
        int hashCode8 = (hashCode7 + hashCombine4) * 0x1F;
        int hashCombine5 = ViewUtils.hashCombine(this.method, hashCode8, 0x1F);
        int hashCombine6 = ViewUtils.hashCombine(this.uuid, hashCombine5, 0x1F);
        int hashCombine7 = ViewUtils.hashCombine(this.network, hashCombine6, 0x1F);
        int hashCombine8 = ViewUtils.hashCombine(this.security, hashCombine7, 0x1F);
        int hashCombine9 = ViewUtils.hashCombine(this.path, hashCombine8, 0x1F);
        int hashCombine10 = ViewUtils.hashCombine(this.wsHost, hashCombine9, 0x1F);
        int hashCombine11 = ViewUtils.hashCombine(this.flow, hashCombine10, 0x1F);
        int hashCode9 = Integer.hashCode(this.alterId);
        int hashCode10 = (hashCode9 + hashCombine11) * 0x1F;
        int hashCombine12 = ViewUtils.hashCombine(this.cipher, hashCode10, 0x1F);
        int hashCombine13 = ViewUtils.hashCombine(this.realityPublicKey, hashCombine12, 0x1F);
        int hashCombine14 = ViewUtils.hashCombine(this.realityShortId, hashCombine13, 0x1F);
        int hashCombine15 = ViewUtils.hashCombine(this.fingerprint, hashCombine14, 0x1F);
        int hashCombine16 = ViewUtils.hashCombine(this.packetEncoding, hashCombine15, 0x1F);
        int hashCombine17 = ViewUtils.hashCombine(this.obfs, hashCombine16, 0x1F);
        int hashCombine18 = ViewUtils.hashCombine(this.obfsPassword, hashCombine17, 0x1F);
        int hashCode11 = Integer.hashCode(this.upMbps);
        int hashCode12 = (hashCode11 + hashCombine18) * 0x1F;
        int hashCode13 = Integer.hashCode(this.downMbps);
        int hashCode14 = (hashCode13 + hashCode12) * 0x1F;
        int hashCombine19 = ViewUtils.hashCombine(this.alpn, hashCode14, 0x1F);
        return Boolean.hashCode(this.manual) + hashCombine19;
    }

    public final String toString() {
        // Lists the fields in declaration order, with protocol printed as its enum name rather
        // than its short id.
        StringBuilder mainString = new StringBuilder("ProxyNode(id=");
        mainString.append(this.id);
        mainString.append(", name=");
        mainString.append(this.name);
        mainString.append(", host=");
        mainString.append(this.host);
        mainString.append(", port=");
        mainString.append(this.port);
        mainString.append(", password=");
        mainString.append(this.password);
        mainString.append(", protocol=");
        mainString.append(this.protocol);
        mainString.append(", sni=");
        mainString.append(this.sni);
        mainString.append(", allowInsecure=");
        mainString.append(this.allowInsecure);
        mainString.append(", method=");
        mainString.append(this.method);
        mainString.append(", uuid=");
        mainString.append(this.uuid);
        mainString.append(", network=");
        mainString.append(this.network);
        mainString.append(", security=");
        mainString.append(this.security);
        mainString.append(", path=");
        mainString.append(this.path);
        mainString.append(", wsHost=");
        mainString.append(this.wsHost);
        mainString.append(", flow=");
        mainString.append(this.flow);
        mainString.append(", alterId=");
        mainString.append(this.alterId);
        mainString.append(", cipher=");
        mainString.append(this.cipher);
        mainString.append(", realityPublicKey=");
        mainString.append(this.realityPublicKey);
        mainString.append(", realityShortId=");
        mainString.append(this.realityShortId);
        mainString.append(", fingerprint=");
        mainString.append(this.fingerprint);
        mainString.append(", packetEncoding=");
        mainString.append(this.packetEncoding);
        mainString.append(", obfs=");
        mainString.append(this.obfs);
        mainString.append(", obfsPassword=");
        mainString.append(this.obfsPassword);
        mainString.append(", upMbps=");
        mainString.append(this.upMbps);
        mainString.append(", downMbps=");
        mainString.append(this.downMbps);
        mainString.append(", alpn=");
        mainString.append(this.alpn);
        mainString.append(", manual=");
        mainString.append(this.manual);
        mainString.append(")");
        return mainString.toString();
    }

    // Each set bit of defaults replaces the matching optional argument with its default value
    public ProxyNode(String id, String name, String host, int port, String password, ProxyProtocol protocol, String sni, boolean allowInsecure, String method, String uuid, String network, String security, String path, String wsHost, String flow, int alterId, String cipher, String realityPublicKey, String realityShortId, String fingerprint, String packetEncoding, String obfs, String obfsPassword, int upMbps, int downMbps, String alpn, boolean manual, int defaults) {
        // Bit n selects the n-th argument counting from 0, so password is 0x10 and manual
        // 0x4000000; id, name, host, port and protocol have no bit. Example: defaults 0xC00 sets
        // network to "tcp" and security to "tls" and passes every other argument through. Defaults
        // are method "aes-256-gcm", network "tcp", security "tls", path "/", cipher "auto",
        // fingerprint "chrome", packetEncoding "xudp", 0 or false for numbers and flags, and ""
        // otherwise. With a bit clear, a null argument still fails the main constructor's null
        // check.
        this(id, name, host, port, (defaults & 0x10) != 0 ? "" : password, protocol, (defaults & 0x40) != 0 ? "" : sni, (defaults & 0x80) != 0 ? false : allowInsecure, (defaults & 0x100) != 0 ? "aes-256-gcm" : method, (defaults & 0x200) != 0 ? "" : uuid, (defaults & 0x400) != 0 ? "tcp" : network, (defaults & 0x800) != 0 ? "tls" : security, (defaults & 0x1000) != 0 ? "/" : path, (defaults & 0x2000) != 0 ? "" : wsHost, (defaults & 0x4000) != 0 ? "" : flow, (defaults & 0x8000) != 0 ? 0 : alterId, (defaults & 0x10000) != 0 ? "auto" : cipher, (defaults & 0x20000) != 0 ? "" : realityPublicKey, (defaults & 0x40000) != 0 ? "" : realityShortId, (defaults & 0x80000) != 0 ? "chrome" : fingerprint, (defaults & 0x100000) != 0 ? "xudp" : packetEncoding, (defaults & 0x200000) != 0 ? "" : obfs, (defaults & 0x400000) != 0 ? "" : obfsPassword, (defaults & 0x800000) != 0 ? 0 : upMbps, (defaults & 0x1000000) != 0 ? 0 : downMbps, (defaults & 0x2000000) != 0 ? "" : alpn, (defaults & 0x4000000) != 0 ? false : manual);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the erased T throws the given exception unchanged; the return type
        // only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
