package app.textfield;

import app.proxy.HistoryEntry;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the object a callback works on: the URL that HistoryStore drops from the history, or the
 * DropdownEndIcon that DropdownTouchListener updates.
 */
public final class UrlFilter {

    public final Object owner;

    public UrlFilter(Object owner) {
        this.owner = owner;
    }

    /** True when the history entry has the held URL. */
    public final Object matches(Object entry) {
        return Intrinsics.areEqual(((HistoryEntry) entry).url, owner);
    }
}
