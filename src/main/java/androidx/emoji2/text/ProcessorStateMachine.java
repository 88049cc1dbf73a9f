package androidx.emoji2.text;

/**
 * Stands in for emoji2's EmojiProcessor.ProcessorSm (not public): mode is the state (1 default,
 * 2 walking), currentNode the current node, flushNode the node to flush, lastCodepoint the last
 * code point, depth the depth.
 */
public class ProcessorStateMachine {
    public final MetadataNode root;
    public final boolean useEmojiAsDefaultStyle;
    public final int[] exceptions;
    public int mode = 1;
    public MetadataNode currentNode;
    public MetadataNode flushNode;
    public int lastCodepoint;
    public int depth;

    public ProcessorStateMachine(MetadataNode root, boolean useEmojiAsDefaultStyle, int[] exceptions) {
        this.root = root;
        this.currentNode = root;
        this.useEmojiAsDefaultStyle = useEmojiAsDefaultStyle;
        this.exceptions = exceptions;
    }

    public void reset() {
        mode = 1;
        currentNode = root;
        depth = 0;
    }

    // A single code point counts as an emoji after U+FE0F, or when emoji style is the default.
    public boolean isEmojiStyle() {
        return lastCodepoint == 65039 || (useEmojiAsDefaultStyle && exceptions == null);
    }
}
