package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps one path string, which the constructor passes to
 * Intrinsics.checkNotNullParameter before storing it.
 */
public final class DisplayPath {
    public final String displayPath;

    public DisplayPath(String displayPath) {
        Intrinsics.checkNotNullParameter(displayPath, "displayPath");
        this.displayPath = displayPath;
    }
}
