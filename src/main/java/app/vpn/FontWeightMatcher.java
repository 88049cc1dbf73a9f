package app.vpn;

import com.symenex.app.vpn.DuckVpnService;

/**
 * The type of DuckVpnService.Companion: reads the service's one running flag.
 */
public final class FontWeightMatcher {
    public static boolean isRunning() {
        return DuckVpnService.isRunning;
    }
}
