/*
 * setTextAppearance applies the appearance as usual, then checks a theme boolean that defaults to
 * true. When it holds, it reads two MaterialTextAppearance entries and uses the first non-negative
 * pixel size as the line height. getFirstDimensionPixelSize does the scan and resolves values that
 * point to theme attributes.
 */
package app.textview;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that applies the line height of a text appearance when the theme enables it.
 */
public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns -1 when no index yields a size. Example: index 1 unset gives -1 and the loop goes
     * on; index 2 at 20px returns 20.
     */
    public static int getFirstDimensionPixelSize(
            Context context, TypedArray a, int... indices) {
        TypedValue value;
        int dimensionPixelSize = -1;
        for (int i = 0; i < indices.length && dimensionPixelSize < 0; i++) {
            int index = indices[i];
            value = new TypedValue();
            // A value of type TYPE_ATTRIBUTE is a reference to a theme attribute, so it is
            // resolved through the context's theme rather than read directly.
            if (a.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{value.data});
                dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                dimensionPixelSize = a.getDimensionPixelSize(index, -1);
            }
        }
        return dimensionPixelSize;
    }

    @Override
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        if (MaterialAttributes.resolveBoolean(context, 2130904067, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(i, R.styleable.MaterialTextAppearance);
            int dimensionPixelSize = getFirstDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // A negative result means neither entry was set, and the current line height is kept.
            if (dimensionPixelSize >= 0) {
                setLineHeight(dimensionPixelSize);
            }
        }
    }
}
