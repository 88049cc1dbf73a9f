package app.util.result;

/**
 * The marker Lazy holds until its value is computed (Kotlin's own marker is internal).
 */
public final class Uninitialized {

    public static final Uninitialized MARKER = new Uninitialized();
}
