package androidx.emoji2.text;

/**
 * Stands in for emoji2's EmojiProcessor.EmojiProcessCallback (not public): handleEmoji handles one
 * emoji match and says whether to go on, getResult gives the result.
 */
public interface EmojiProcessCallback {
    boolean handleEmoji(CharSequence charSequence, int start, int end, EmojiRasterizer rasterizer);

    Object getResult();
}
