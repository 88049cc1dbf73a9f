package androidx.emoji2.text;

import app.views.FlatTable;

/**
 * Stands in for emoji2's TypefaceEmojiRasterizer (its members used here are not public): c holds
 * the glyph cache bits, c() the emoji's metadata table.
 */
public class v_2 {
    public int c;
    public FlatTable d;

    public FlatTable c() {
        return d;
    }
}
