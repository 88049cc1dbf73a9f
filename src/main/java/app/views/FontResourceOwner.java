package app.views;

/**
 * What AppHelper's font part overrides: dropping cached fonts and releasing font resources.
 */
public interface FontResourceOwner {
    void resetFontCache();

    void releaseFontResources();
}
