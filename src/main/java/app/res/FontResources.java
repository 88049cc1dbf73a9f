package app.res;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/**
 * Stands in for androidx.core ResourcesCompat's font loading, whose full form is not public.
 */
public final class FontResources {
    public static final ThreadLocal TYPED_VALUES = new ThreadLocal();

    public static Typeface loadFont(Context context, int id, TypedValue value, int style,
            ResourcesCompat.FontCallback fontCallback, boolean isRequestFromLayoutInflator, boolean isCachedOnly) {
        return ResourcesCompat.getFont(context, id, value, style, fontCallback);
    }
}
