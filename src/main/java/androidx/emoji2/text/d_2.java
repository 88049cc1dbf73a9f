package androidx.emoji2.text;

import android.text.TextPaint;

/**
 * Stands in for emoji2's DefaultGlyphChecker (not public): the paint that checks glyphs and a
 * per-thread StringBuilder.
 */
public class d_2 implements EmojiCompat.GlyphChecker {
    public static final ThreadLocal b = new ThreadLocal();
    public final TextPaint a = new TextPaint();

    public d_2() {
        a.setTextSize(10);
    }

    @Override
    public boolean hasGlyph(CharSequence charSequence, int start, int end, int sdkAdded) {
        return androidx.core.graphics.PaintCompat.hasGlyph(a, charSequence.subSequence(start, end).toString());
    }
}
