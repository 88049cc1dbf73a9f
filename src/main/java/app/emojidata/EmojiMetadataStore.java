package app.emojidata;

/**
 * Stands in for emoji2's MetadataRepo, whose root node is not public.
 */
public final class EmojiMetadataStore {
    public Object rootNode;
}
