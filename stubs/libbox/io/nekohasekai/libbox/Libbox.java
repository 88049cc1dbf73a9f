// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class Libbox {
    private Libbox() {
    }

    /**
     * Reads the sing-box configuration (JSON) and refuses one that is not valid: it needs a tun
     * inbound, and every outbound a type and a tag, with route.final naming one of them.
     */
    public static BoxService newService(String configContent, PlatformInterface platformInterface) throws Exception {
        JSONObject config = new JSONObject(configContent);
        JSONObject tun = null;
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if ("tun".equals(inbound.optString("type"))) {
                tun = inbound;
            }
        }
        if (tun == null) {
            throw new Exception("missing tun inbound");
        }
        Set<String> tags = new HashSet<>();
        JSONArray outbounds = config.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            if (outbound.optString("type").isEmpty()) {
                throw new Exception("outbound[" + i + "]: missing type");
            }
            if (!tags.add(outbound.optString("tag"))) {
                throw new Exception("outbound[" + i + "]: duplicate tag " + outbound.optString("tag"));
            }
        }
        JSONObject route = config.optJSONObject("route");
        String finalTag = route != null ? route.optString("final") : "";
        if (!finalTag.isEmpty() && !tags.contains(finalTag)) {
            throw new Exception("route: outbound not found: " + finalTag);
        }
        return new BoxService(tun, route != null && route.optBoolean("auto_detect_interface"), platformInterface);
    }
}
