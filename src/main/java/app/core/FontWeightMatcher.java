package app.core;

/**
 * The type of DuckVpnService.matcher. prepare runs before each new box is built; the libbox
 * stand-in needs nothing set up, so it does nothing.
 */
public final class FontWeightMatcher {
    public static void prepare() {
    }
}
