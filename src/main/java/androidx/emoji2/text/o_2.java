package androidx.emoji2.text;

/**
 * Stands in for emoji2's EmojiProcessor.EmojiProcessCallback (not public): d handles one emoji
 * match and says whether to go on, j gives the result.
 */
public interface o_2 {
    boolean d(CharSequence charSequence, int start, int end, v_2 rasterizer);

    Object j();
}
