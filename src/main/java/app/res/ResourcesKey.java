package app.res;

import android.content.res.Resources;

import androidx.core.util.ObjectsCompat;

/**
 * Cache key of a colour state list: the resources and the theme it was loaded with (private in
 * androidx's ResourcesCompat).
 */
public final class ResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourcesKey other = (ResourcesKey) o;
        return resources.equals(other.resources) && ObjectsCompat.equals(theme, other.theme);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(resources, theme);
    }
}
