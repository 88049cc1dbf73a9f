/*
 * Turns a downloaded font family into a Typeface: it picks the entry that best fits the style,
 * opens its content URI and builds the typeface from the stream. Loading from a font resource
 * family yields null, and the other members overridden here give fixed no-op, false or zero
 * answers.
 */
package app.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.drawerlayout.widget.DrawerLayout
import app.compat.AppHelper

/**
 * The typeface maker that AppHelper.createTypefaceMaker hands out. Fonts come from AppHelper's own
 * font part; the other abstract members of AppHelper have no work here and answer neutrally.
 */
open class FontProvider(variant: Int) : AppHelper(variant) {

    override fun createFromFontFamilies(context: Context, families: Array<FontInfo>, style: Int): Typeface? {
        // When findBestFontMatch gives null, the call returns null before any stream is opened.
        val font = findBestFontMatch(style, families) ?: return null
        // openInputStream may give null, which also yields null; use closes the stream after
        // createFromStream reads it, even when that throws.
        return context.contentResolver.openInputStream(font.uri)?.use { createFromStream(context, it) }
    }

    /**
     * Always null, so no typeface comes from a font resource family through this class.
     */
    override fun createFromFamily(context: Context, family: FontFamilyFilesResourceEntry, resources: Resources, id: Int): Typeface? = null

    override fun setTypefaceStyle(typeface: Typeface, variationStyle: Boolean) {}
    override fun setSelectable(selectable: Boolean) {}
    override fun isSwipeDismissable(v: View?, velocity: Float): Boolean = false
    override fun onDismissed() {}
    override fun setMarginsCompat(params: ViewGroup.MarginLayoutParams, start: Int, end: Int) {}
    override fun onDrawerSettled(v: DrawerLayout, dx: Float, dy: Float) {}
    override fun getExpandedOffset(): Int = 0
    override fun getMinimumValue(): Int = 0
    override fun getMaximumValue(): Int = 0
    override fun getPeekValue(): Int = 0
    override fun getViewOffset(v: View): Int = 0
    override fun getParentOffset(layout: CoordinatorLayout): Int = 0
    override fun getCollapsedOffset(): Int = 0
    override fun isFlinging(velocity: Float): Boolean = false
    override fun getMarginStart(params: ViewGroup.MarginLayoutParams): Int = 0
    override fun isViewAttached(v: View): Boolean = false
    /**
     * Answers 1.0 rather than 0, so a caller that scales an alpha by it leaves it unchanged.
     */
    override fun getAlphaForIndex(index: Int): Float = 1.0f
    override fun isWithinBounds(x: Float, y: Float): Boolean = false
    override fun setOffsetState(offset: Int) {}
}
