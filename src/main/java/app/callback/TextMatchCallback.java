package app.callback;

import androidx.emoji2.text.EmojiProcessCallback;
import androidx.emoji2.text.EmojiRasterizer;

/**
 * Stands in for emoji2's exclusion callback (not public): it stops at a match that covers the
 * whole text.
 */
public final class TextMatchCallback implements EmojiProcessCallback {
    public final int kind;
    public final String text;

    public TextMatchCallback(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public boolean handleEmoji(CharSequence charSequence, int start, int end, EmojiRasterizer rasterizer) {
        return !(start == 0 && end == text.length());
    }

    @Override
    public Object getResult() {
        return this;
    }
}
