package app.emojispan;

/**
 * Stands in for emoji2's EmojiCompat.SpanFactory (not public).
 */
public class EmojiSpanFactory {
}
