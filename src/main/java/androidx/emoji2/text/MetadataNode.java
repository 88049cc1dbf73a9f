package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * Stands in for emoji2's MetadataRepo.Node (not public): one node of the emoji trie, its children
 * by code point and the emoji that ends here.
 */
public class MetadataNode {
    public SparseArray children;
    public EmojiRasterizer emoji;
}
