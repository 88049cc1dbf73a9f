package androidx.emoji2.text;

import android.text.TextPaint;

/**
 * Stands in for emoji2's DefaultGlyphChecker (not public): the paint that checks glyphs and a
 * per-thread StringBuilder.
 */
public class PaintGlyphChecker implements EmojiCompat.GlyphChecker {
    public static final ThreadLocal stringBuilder = new ThreadLocal();
    public final TextPaint textPaint = new TextPaint();

    public PaintGlyphChecker() {
        textPaint.setTextSize(10);
    }

    @Override
    public boolean hasGlyph(CharSequence charSequence, int start, int end, int sdkAdded) {
        return androidx.core.graphics.PaintCompat.hasGlyph(textPaint, charSequence.subSequence(start, end).toString());
    }
}
