package app.res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * A cached colour state list with the configuration and theme hash (0 for no theme) it was
 * inflated under (private in androidx's ResourcesCompat).
 */
public final class ColorStateListCacheEntry {
    public final ColorStateList colorStateList;
    public final Configuration configuration;
    public final int themeHash;

    public ColorStateListCacheEntry(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
