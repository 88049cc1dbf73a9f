package androidx.emoji2.text;

import app.views.FlatTable;

/**
 * Stands in for emoji2's TypefaceEmojiRasterizer (its members used here are not public): cache
 * holds the glyph cache bits, getMetadataTable() the emoji's metadata table.
 */
public class EmojiRasterizer {
    public int cache;
    public FlatTable metadataTable;

    public FlatTable getMetadataTable() {
        return metadataTable;
    }
}
