package app.model;

import g1.f;

/**
 * Wraps one path string, which the constructor passes to f.e before storing it.
 */
public final class DisplayPath {
    public final String displayPath;

    public DisplayPath(String displayPath) {
        f.e(displayPath, "displayPath");
        this.displayPath = displayPath;
    }
}
