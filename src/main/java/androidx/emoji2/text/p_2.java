package androidx.emoji2.text;

/**
 * Stands in for emoji2's EmojiProcessor.ProcessorSm (not public): a is the state (1 default,
 * 2 walking), c the current node, d the node to flush, e the last code point, f the depth.
 */
public class p_2 {
    public final s_2 root;
    public final boolean useEmojiAsDefaultStyle;
    public final int[] exceptions;
    public int a = 1;
    public s_2 c;
    public s_2 d;
    public int e;
    public int f;

    public p_2(s_2 root, boolean useEmojiAsDefaultStyle, int[] exceptions) {
        this.root = root;
        this.c = root;
        this.useEmojiAsDefaultStyle = useEmojiAsDefaultStyle;
        this.exceptions = exceptions;
    }

    public void a() {
        a = 1;
        c = root;
        f = 0;
    }

    // A single code point counts as an emoji after U+FE0F, or when emoji style is the default.
    public boolean b() {
        return e == 65039 || (useEmojiAsDefaultStyle && exceptions == null);
    }
}
