package app.callback;

import androidx.emoji2.text.o_2;
import androidx.emoji2.text.v_2;

/**
 * Stands in for emoji2's exclusion callback (not public): it stops at a match that covers the
 * whole text.
 */
public final class TextMatchCallback implements o_2 {
    public final int kind;
    public final String text;

    public TextMatchCallback(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public boolean d(CharSequence charSequence, int start, int end, v_2 rasterizer) {
        return !(start == 0 && end == text.length());
    }

    @Override
    public Object j() {
        return this;
    }
}
