package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {

    public static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            2130904094
    };
    public static final int[] OVERLAY_ATTRS = {
            2130903765
    };

    /**
     * Wraps the context for the overlay found in attrs or the default style. The context is
     * returned unchanged when no overlay is set or it already wraps the same overlay, so repeated
     * calls do not stack wrappers.
     */
    public static Context createThemedContext(Context context, AttributeSet attrs,
                                              int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeOverlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        boolean useThemeOverlay = !(context instanceof ContextThemeWrapper)
                || ((ContextThemeWrapper) context).getThemeResId() != themeOverlayId;
        if (themeOverlayId == 0 || !useThemeOverlay) {
            return context;
        }

        // If the context isn't a theme wrapper, or it is but does not have the same
        // overlay resource id, we wrap it in a theme wrapper with the correct
        // overlay.
        final ContextThemeWrapper contextThemeWrapper =
                new ContextThemeWrapper(context, themeOverlayId);

        // We then apply any theme attributes to the new context
        typedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // android:theme wins. The second attribute is used only when android:theme is unset, and
        // the style is applied with force to override the overlay's values.
        int themeId = typedArray.getResourceId(0, 0);
        int themeOverlayId2 = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        if (themeId == 0) {
            themeId = themeOverlayId2;
        }
        if (themeId != 0) {
            contextThemeWrapper.getTheme().applyStyle(themeId, true);
        }
        return contextThemeWrapper;
    }

}
