/*
 * Builds the leading row of a TextInputLayout: a checkable start icon followed by a prefix text
 * view, both set up from the layout's styled attributes. The constructor reads tint, drawable,
 * size, scale type and prefix text and appearance, then adds the two children in that order. Icon
 * visibility changes go through setStartIconVisible, which repads the prefix and recomputes
 * visibility. updateVisibility hides the whole row when neither child shows and asks the owning
 * layout to lay out again.
 */
package app.textfield;

import app.compat.AppHelper;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;
import com.symenex.app.R;

public final class StartIconLayout extends LinearLayout {

    public final AppCompatTextView prefixTextView;
    public final CheckableImageButton startIconView;
    /**
     * Stored as null for empty text, so updateVisibility treats "" the same as no prefix.
     */
    public CharSequence prefixText;
    public final TextInputLayout textInputLayout;
    /**
     * When true the prefix is hidden whatever its text; the shown code never sets it.
     */
    public boolean hintHidden;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    /**
     * Last minimum size applied to the icon; it starts at 0 and is compared so an unchanged size
     * is not reapplied.
     */
    public int startIconMinSize;
    public ImageView.ScaleType startIconScaleType;
    /**
     * Handed to AppHelper.updateIconClickable and then cleared whenever click handling is reset.
     */
    public View.OnLongClickListener startIconLongClickListener;

    public StartIconLayout(TextInputLayout textInputLayout, TintTypedArray a) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts hidden; updateVisibility at the end of the constructor decides the real state.
        setVisibility(8);
        setOrientation(0);
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));
        // Inflated without attaching, so the addView calls at the end control the order: icon
        // first, then prefix.
        startIconView = (CheckableImageButton) LayoutInflater.from(getContext())
                .inflate(2131427373, this, false);
        prefixTextView = new AppCompatTextView(getContext(), null);
        prefixTextView.setVisibility(8);
        prefixTextView.setId(R.id.browser_bar);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // A live region lets accessibility services announce changes to the prefix text.
        prefixTextView.setAccessibilityLiveRegion(1);
        // At large font scales the icon loses its end margin, which also shrinks
        // getPrefixTextEndOffset.
        if (MaterialResources.isFontScaleAtLeast1_3(getContext())) {
            ((ViewGroup.MarginLayoutParams) startIconView.getLayoutParams()).setMarginEnd(0);
        }
        // Clears the click and long-click listeners, calling updateIconClickable after each so the
        // icon's clickable state follows. In the constructor the field passed first is still null.
        startIconView.setOnClickListener(null);
        AppHelper.updateIconClickable(startIconView, startIconLongClickListener);
        startIconLongClickListener = null;
        startIconView.setOnLongClickListener(null);
        AppHelper.updateIconClickable(startIconView, null);
        TypedArray source = a.getWrappedTypeArray();
        // The tint is read before the drawable so that setStartIconDrawable below applies it.
        if (source.hasValue(69)) {
            startIconTintList = MaterialResources.getColorStateList(getContext(), a, 69);
        }
        if (source.hasValue(70)) {
            startIconTintMode = ViewUtils.parseTintMode(source.getInt(70, -1), null);
        }
        // Content description and checkable state are read only when a drawable attribute is
        // present; checkable defaults to true.
        if (source.hasValue(66)) {
            setStartIconDrawable(a.getDrawable(66));
            if (source.hasValue(65)) {
                CharSequence startIconContentDescription = source.getText(65);
                // A reference comparison skips the setter when the same description object is
                // already set.
                if (startIconView.getContentDescription() != startIconContentDescription) {
                    startIconView.setContentDescription(startIconContentDescription);
                }
            }
            startIconView.setCheckable(source.getBoolean(64, true));
        }
        // Falls back to a dimension resource when the attribute is absent; a negative result
        // throws.
        int startIconSize = source.getDimensionPixelSize(67,
                getResources().getDimensionPixelSize(2131100354));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        // Example: the field starts at 0, so a size of 48 sets both minimum width and height to
        // 48; a later 48 is skipped.
        if (startIconSize != startIconMinSize) {
            startIconMinSize = startIconSize;
            startIconView.setMinimumWidth(startIconSize);
            startIconView.setMinimumHeight(startIconSize);
        }
        if (source.hasValue(68)) {
            startIconScaleType = AppHelper.scaleTypeFromIndex(source.getInt(68, -1));
            startIconView.setScaleType(startIconScaleType);
        }
        // A missing attribute yields resource id 0.
        prefixTextView.setTextAppearance(source.getResourceId(60, 0));
        if (source.hasValue(61)) {
            prefixTextView.setTextColor(a.getColorStateList(61));
        }
        // The text view receives the raw text, while prefixText keeps null for empty text so
        // visibility logic ignores it.
        CharSequence p = source.getText(59);
        prefixText = TextUtils.isEmpty(p) ? null : p;
        prefixTextView.setText(p);
        // Visibility is settled before the children are attached, and requests layout on the
        // owner.
        updateVisibility();
        addView(startIconView);
        addView(prefixTextView);
    }

    /**
     * Example: a visible icon 48 wide with end margin 16, plus row and prefix start paddings of 0,
     * gives 64. With the icon gone, only the two paddings count.
     */
    public final int getPrefixTextEndOffset() {
        int startIconWidthPlusGaps = startIconView.getVisibility() == VISIBLE
                ? startIconView.getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) startIconView.getLayoutParams()).getMarginEnd()
                : 0;
        return startIconWidthPlusGaps
                + getPaddingStart()
                + prefixTextView.getPaddingStart();
    }

    /**
     * A non-null drawable gets the tint, shows the icon and refreshes the tint. Null hides the
     * icon and resets listeners, clickability and content description.
     */
    public final void setStartIconDrawable(Drawable startIconDrawable) {
        startIconView.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            ColorStateList tint = startIconTintList;
            PorterDuff.Mode mode = startIconTintMode;
            TextInputLayout textInputLayout = this.textInputLayout;
            AppHelper.applyIconTint(textInputLayout, startIconView, tint, mode);
            setStartIconVisible(true);
            AppHelper.refreshIconTint(textInputLayout, startIconView, startIconTintList);
        } else {
            setStartIconVisible(false);
            View.OnLongClickListener longClickListener = startIconLongClickListener;
            startIconView.setOnClickListener(null);
            AppHelper.updateIconClickable(startIconView, longClickListener);
            startIconLongClickListener = null;
            startIconView.setOnLongClickListener(null);
            AppHelper.updateIconClickable(startIconView, null);
            if (startIconView.getContentDescription() != null) {
                startIconView.setContentDescription(null);
            }
        }
    }

    public final void setStartIconVisible(boolean visible) {
        View startIconView = this.startIconView;
        // Acts only on a real change, so repeat calls with the same value cause no repadding or
        // layout request.
        if (startIconView.getVisibility() == VISIBLE != visible) {
            startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    public final void updatePrefixPadding() {
        EditText editText = this.textInputLayout.getEditText();
        // With no edit text attached there is nothing to align with, so padding stays as it is.
        if (editText == null) {
            return;
        }

        // With a visible icon the prefix needs no start padding; otherwise it copies the edit
        // text's start padding.
        int startPadding = this.startIconView.getVisibility() == VISIBLE
                ? 0
                : editText.getPaddingStart();
        // Top and bottom use the edit text's compound paddings, matching the prefix's vertical
        // insets to the text area.
        int top = editText.getCompoundPaddingTop();
        int end = getContext().getResources().getDimensionPixelSize(2131100224);
        int bottom = editText.getCompoundPaddingBottom();
        prefixTextView.setPaddingRelative(startPadding, top, end, bottom);
    }

    public final void updateVisibility() {
        // Example: prefix text set and hint not hidden gives a visible prefix, and the row is
        // visible. No prefix and a gone icon make the whole row GONE.
        int prefixTextVisibility = (prefixText == null || hintHidden) ? 8 : 0;
        setVisibility(startIconView.getVisibility() == VISIBLE || prefixTextVisibility == VISIBLE ? VISIBLE : GONE);
        prefixTextView.setVisibility(prefixTextVisibility);
        // The owning layout is notified after every recalculation: its next measure pass updates
        // the edit text's dummy drawables.
        textInputLayout.requestLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Paddings are read fresh from the edit text after each measure pass, so later changes to
        // them are picked up.
        updatePrefixPadding();
    }
}
