package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.compat.AppHelper;
import app.proxy.ProxyNode;
import app.proxy.ProxyProtocol;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the node link, subscription and site list parsers and of the sing-box config they feed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionParserTest {
    private static final String DATA = "stubs/server/data/";

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String data(String name) throws Exception {
        return Files.readString(Path.of(DATA + name));
    }

    @Test
    public void trojanAndShadowsocksLinks() {
        ProxyNode t = AppHelper.parseNodeLink(" trojan://p%40ss@hk.example:8443?sni=s.example&type=websocket&host=w.example"
                + "&path=%2Fws&allowInsecure=1#%E9%A6%99%E6%B8%AF ");
        assertEquals(ProxyProtocol.TROJAN, t.protocol);
        assertEquals("香港", t.name);
        assertEquals("hk.example", t.host);
        assertEquals(8443, t.port);
        assertEquals("p@ss", t.password);
        assertEquals("s.example", t.sni);
        assertEquals("ws", t.network);
        assertEquals("w.example", t.wsHost);
        assertEquals("/ws", t.path);
        assertTrue(t.allowInsecure);
        assertEquals("h.example:443", AppHelper.parseNodeLink("trojan://pw@h.example:443").name);
        assertNull(AppHelper.parseNodeLink("trojan://pw@h.example:443?security=none"));
        assertNull(AppHelper.parseNodeLink("trojan://@h.example:443"));

        // SIP002: only the user info is base64
        ProxyNode sip = AppHelper.parseNodeLink("ss://" + b64("aes-256-gcm:pw") + "@jp.example:8388/?plugin=obfs#JP");
        assertEquals(ProxyProtocol.SHADOWSOCKS, sip.protocol);
        assertEquals("aes-256-gcm", sip.method);
        assertEquals("pw", sip.password);
        assertEquals("jp.example", sip.host);
        assertEquals(8388, sip.port);
        assertEquals("JP", sip.name);
        // legacy: the whole method:password@host:port is base64
        ProxyNode legacy = AppHelper.parseNodeLink("ss://" + b64("chacha20-ietf-poly1305:p:w@old.example:443") + "#Old");
        assertEquals("chacha20-ietf-poly1305", legacy.method);
        assertEquals("p:w", legacy.password);
        assertEquals("old.example", legacy.host);
        // plain user info, IPv6 host
        ProxyNode plain = AppHelper.parseNodeLink("ss://aes-128-gcm:pw@[::1]:8388");
        assertEquals("::1", plain.host);
        assertEquals("aes-128-gcm", plain.method);
        assertNull(AppHelper.parseNodeLink("ss://" + b64("aes-256-gcm:") + "@h.example:8388"));
        assertNull(AppHelper.parseNodeLink("ss://" + b64("nomethod") + "@h.example:8388"));
    }

    @Test
    public void vlessVmessHysteriaAnytlsLinks() {
        ProxyNode r = AppHelper.parseNodeLink("vless://0a1b@sg.example:443?security=reality&sni=www.sample.example"
                + "&pbk=KEY&sid=a1b2&fp=firefox&flow=xtls-rprx-vision&type=raw#SG");
        assertEquals(ProxyProtocol.VLESS, r.protocol);
        assertEquals("0a1b", r.uuid);
        assertEquals("reality", r.security);
        assertEquals("KEY", r.realityPublicKey);
        assertEquals("a1b2", r.realityShortId);
        assertEquals("firefox", r.fingerprint);
        assertEquals("xtls-rprx-vision", r.flow);
        assertEquals("www.sample.example", r.sni);
        assertEquals("tcp", r.network);
        // tls with a public key becomes reality; no security at all means none
        assertEquals("reality", AppHelper.parseNodeLink("vless://u@h.example:443?security=tls&pbk=K").security);
        ProxyNode none = AppHelper.parseNodeLink("vless://u@h.example:80?type=ws&path=%2Fp&host=cdn.example");
        assertEquals("none", none.security);
        assertEquals("ws", none.network);
        assertEquals("/p", none.path);
        assertEquals("cdn.example", none.wsHost);
        assertNull(AppHelper.parseNodeLink("vless://u@h.example:99999"));

        ProxyNode m = AppHelper.parseNodeLink("vmess://" + b64("{\"v\":\"2\",\"ps\":\"德国\",\"add\":\"de.example\","
                + "\"port\":\"443\",\"id\":\"5d3c\",\"aid\":\"2\",\"net\":\"ws\",\"host\":\"cdn.example\",\"path\":\"/ray\","
                + "\"tls\":\"tls\",\"scy\":\"aes-128-gcm\"}"));
        assertEquals(ProxyProtocol.VMESS, m.protocol);
        assertEquals("德国", m.name);
        assertEquals("de.example", m.host);
        assertEquals(443, m.port);
        assertEquals("5d3c", m.uuid);
        assertEquals(2, m.alterId);
        assertEquals("ws", m.network);
        assertEquals("tls", m.security);
        assertEquals("/ray", m.path);
        assertEquals("cdn.example", m.sni);
        assertEquals("aes-128-gcm", m.cipher);
        ProxyNode m2 = AppHelper.parseNodeLink("vmess://" + b64("{\"add\":\"v.example\",\"port\":8080,\"id\":\"x\"}"));
        assertEquals("v.example:8080", m2.name);
        assertEquals("none", m2.security);
        assertEquals("tcp", m2.network);
        assertEquals("auto", m2.cipher);
        assertNull(AppHelper.parseNodeLink("vmess://" + b64("{\"add\":\"v.example\",\"port\":443}")));
        assertNull(AppHelper.parseNodeLink("vmess://not-json"));

        ProxyNode h = AppHelper.parseNodeLink("hy2://pw@tw.example:8443?sni=s.example&obfs=salamander&obfs-password=op"
                + "&up=50%20Mbps&down=200&alpn=h3#TW");
        assertEquals(ProxyProtocol.HYSTERIA2, h.protocol);
        assertEquals("pw", h.password);
        assertEquals("tw.example", h.host);
        assertEquals(8443, h.port);
        assertEquals("salamander", h.obfs);
        assertEquals("op", h.obfsPassword);
        assertEquals(50, h.upMbps);
        assertEquals(200, h.downMbps);
        assertEquals("TW", h.name);
        ProxyNode h2 = AppHelper.parseNodeLink("hysteria2://@h.example:443?auth=secret&obfs=none&obfs-password=x&insecure=1");
        assertEquals("secret", h2.password);
        assertEquals("", h2.obfs);
        assertTrue(h2.allowInsecure);
        assertNull(AppHelper.parseNodeLink("hy2://@h.example:443"));

        ProxyNode any = AppHelper.parseNodeLink("anytls://pw@a.example:443#A");
        assertEquals(ProxyProtocol.ANYTLS, any.protocol);
        assertEquals("pw", any.password);

        for (String bad : new String[] {"", "hello", "http://h.example/", "trojan://nohost", "vless://u@h.example",
                "ss://!!!"}) {
            assertNull(bad, AppHelper.parseNodeLink(bad));
        }
    }

    @Test
    public void unsupportedReasonOnlyForAnytls() {
        assertTrue(AppHelper.parseNodeLink("anytls://pw@a.example:443").unsupportedReason().contains("AnyTLS"));
        for (String link : new String[] {"trojan://p@h.example:443", "ss://aes-256-gcm:p@h.example:1",
                "vless://u@h.example:443", "vmess://" + b64("{\"add\":\"h.example\",\"port\":1,\"id\":\"u\"}"),
                "hy2://p@h.example:443"}) {
            assertNull(link, AppHelper.parseNodeLink(link).unsupportedReason());
        }
    }

    @Test
    public void subscriptionBodies() throws Exception {
        // base64 body of links (as served), also when wrapped over lines
        String body = data("nodes-base64.txt").trim();
        List<ProxyNode> links = SubscriptionParser.parseNodes(body);
        assertEquals(5, links.size());
        assertEquals(List.of("hk2.nodes.example", "jp2.nodes.example", "sg2.nodes.example", "de1.nodes.example",
                "tw2.nodes.example"), links.stream().map(n -> n.host).toList());
        assertEquals("香港 02", links.get(0).name);
        assertEquals("reality", links.get(2).security);
        assertEquals(5, SubscriptionParser.parseNodes(body.substring(0, 76) + "\n" + body.substring(76)).size());

        // JSON array of node objects
        List<ProxyNode> json = SubscriptionParser.parseNodes(data("nodes.json"));
        assertEquals(List.of(ProxyProtocol.TROJAN, ProxyProtocol.SHADOWSOCKS, ProxyProtocol.VLESS, ProxyProtocol.VMESS,
                ProxyProtocol.HYSTERIA2), json.stream().map(n -> n.protocol).toList());
        assertEquals("trojan-pass", json.get(0).password);
        assertFalse("no insecure field: certificates are checked", json.get(0).allowInsecure);
        assertEquals("chacha20-ietf-poly1305", json.get(1).method);
        assertEquals(8388, json.get(1).port);
        ProxyNode vless = json.get(2);
        assertEquals("reality", vless.security);
        assertEquals("6ba85179", vless.realityShortId);
        assertEquals("xtls-rprx-vision", vless.flow);
        ProxyNode vmess = json.get(3);
        assertEquals("tls", vmess.security);
        assertEquals("ws", vmess.network);
        assertEquals("/ws", vmess.path);
        ProxyNode hy = json.get(4);
        assertEquals("salamander", hy.obfs);
        assertEquals("obfs-pass", hy.obfsPassword);
        assertEquals(50, hy.upMbps);
        assertEquals(200, hy.downMbps);

        // object wrapping a list of links and objects: duplicates and unusable entries dropped
        List<ProxyNode> wrapped = SubscriptionParser.parseNodes("{\"nodes\": [\"trojan://a@h.example:443#one\","
                + " \"trojan://a@h.example:443#dup\", \"junk\", {\"type\": \"trojan\", \"server\": \"x.example\"},"
                + " {\"type\": \"ss\", \"host\": \"s.example\", \"port\": \"8388\", \"password\": \"p\"}]}");
        assertEquals(List.of("one", "s.example:8388"), wrapped.stream().map(n -> n.name).toList());
        assertEquals(8388, wrapped.get(1).port);
        assertEquals("aes-256-gcm", wrapped.get(1).method);
        // one node object; plain lines with garbage skipped; nothing usable
        assertEquals(1, SubscriptionParser.parseNodes("{\"type\": \"vless\", \"server\": \"v.example\", \"uuid\": \"u\"}").size());
        assertEquals(1, SubscriptionParser.parseNodes("not a link\ntrojan://a@h.example:443\nvless://broken\n").size());
        assertTrue(SubscriptionParser.parseNodes("").isEmpty());
        assertTrue(SubscriptionParser.parseNodes("plain words").isEmpty());
        assertTrue(SubscriptionParser.parseNodes("[{\"type\": \"vmess\", \"server\": \"v.example\"}]").isEmpty());
    }

    @Test
    public void siteListsAndNotice() throws Exception {
        List<Site> sites = SubscriptionParser.parseSites(data("sites.json"));
        assertEquals("欢迎使用：站点列表每天更新，失效请下拉刷新", SubscriptionParser.lastNotice);
        assertEquals(3, sites.size());
        assertEquals("https://movies2.example/home", sites.get(1).url);
        assertEquals("b", sites.get(1).openMode);
        assertEquals("<style>.banner{display:none}</style>", sites.get(1).addLink);
        assertEquals("/ad-box|float-ad/", sites.get(1).deleteLink);
        assertEquals("c", sites.get(2).openMode);

        // other key names, mode outside b/c, add/del in the URL, bare URL strings; entries without a URL dropped
        List<Site> alt = SubscriptionParser.parseSites("{\"list\": [{\"title\": \"T\", \"link\": \"t.example/?add=x&del=y\","
                + " \"mode\": \"Z\", \"intro\": \"d\"}, \"u.example/p\", {\"name\": \"no url\"}]}");
        assertEquals("", SubscriptionParser.lastNotice);
        assertEquals(2, alt.size());
        Site t = alt.get(0);
        assertEquals("T", t.name);
        assertEquals("https://t.example/?add=x&del=y", t.url);
        assertEquals("d", t.desc);
        assertEquals("a", t.openMode);
        assertEquals("x", t.addLink);
        assertEquals("y", t.deleteLink);
        assertEquals("https://u.example/p", alt.get(1).url);
        assertEquals(1, SubscriptionParser.parseSites("[{\"name\": \"A\", \"url\": \"https://a.example\"}]").size());

        // plain text lines: comma/tab/pipe or whitespace separated, comments and lines without a URL skipped
        List<Site> lines = SubscriptionParser.parseSites("# comment\n站点A,https://a.example,描述\n站点B b.example/x 说明 文字\n"
                + "C|c.example\nbad line\n");
        assertEquals(List.of("站点A", "站点B", "C"), lines.stream().map(s -> s.name).toList());
        assertEquals("描述", lines.get(0).desc);
        assertEquals("https://b.example/x", lines.get(1).url);
        assertEquals("说明 文字", lines.get(1).desc);
        assertEquals("https://c.example", lines.get(2).url);
        assertEquals("a", lines.get(2).openMode);
        assertTrue(SubscriptionParser.parseSites("  ").isEmpty());
    }

    @Test
    public void singBoxConfig() throws Exception {
        ProxyNode vless = AppHelper.parseNodeLink("vless://u1@sg.example:443?security=reality&sni=www.sample.example"
                + "&pbk=KEY&sid=ab&flow=xtls-rprx-vision");
        JSONObject root = new JSONObject(SubscriptionParser.buildSingBoxConfig(vless, "com.symenex.app"));
        JSONObject tun = root.getJSONArray("inbounds").getJSONObject(0);
        assertEquals("tun", tun.getString("type"));
        assertEquals("com.symenex.app", tun.getJSONArray("include_package").getString(0));
        JSONObject out = root.getJSONArray("outbounds").getJSONObject(0);
        assertEquals("proxy", out.getString("tag"));
        assertEquals("proxy", root.getJSONObject("route").getString("final"));
        assertEquals("vless", out.getString("type"));
        assertEquals("sg.example", out.getString("server"));
        assertEquals(443, out.getInt("server_port"));
        assertEquals("u1", out.getString("uuid"));
        assertEquals("xtls-rprx-vision", out.getString("flow"));
        assertEquals("www.sample.example", out.getJSONObject("tls").getString("server_name"));
        assertEquals("KEY", out.getJSONObject("tls").getJSONObject("reality").getString("public_key"));
        assertEquals("ab", out.getJSONObject("tls").getJSONObject("reality").getString("short_id"));

        JSONObject trojan = outbound("trojan://pw@t.example:443?type=ws&path=%2Fws");
        assertEquals("trojan", trojan.getString("type"));
        assertEquals("pw", trojan.getString("password"));
        assertEquals("t.example", trojan.getJSONObject("tls").getString("server_name"));
        assertEquals("/ws", trojan.getJSONObject("transport").getString("path"));
        assertEquals("t.example", trojan.getJSONObject("transport").getJSONObject("headers").getString("Host"));

        JSONObject ss = outbound("ss://aes-256-gcm:pw@s.example:8388");
        assertEquals("shadowsocks", ss.getString("type"));
        assertEquals("aes-256-gcm", ss.getString("method"));
        assertFalse(ss.has("tls"));
        assertFalse(outbound("vmess://" + b64("{\"add\":\"v.example\",\"port\":1,\"id\":\"u\"}")).has("tls"));

        JSONObject hy = outbound("hy2://pw@h.example:443?obfs=salamander&obfs-password=op&down=100");
        assertEquals("hysteria2", hy.getString("type"));
        assertEquals(100, hy.getInt("down_mbps"));
        assertFalse(hy.has("up_mbps"));
        assertEquals("op", hy.getJSONObject("obfs").getString("password"));
        assertEquals("h3", hy.getJSONObject("tls").getJSONArray("alpn").getString(0));

        ProxyNode any = AppHelper.parseNodeLink("anytls://pw@a.example:443");
        assertNotNull(any);
        assertThrows(IllegalArgumentException.class, () -> SubscriptionParser.buildSingBoxConfig(any, "p"));
    }

    private static JSONObject outbound(String link) throws Exception {
        return new JSONObject(SubscriptionParser.buildSingBoxConfig(AppHelper.parseNodeLink(link), "p"))
                .getJSONArray("outbounds").getJSONObject(0);
    }
}
