/*
 * Immutable record of one visited page: a title, a non-null URL and a time stamp, which
 * HistoryStore fills with System.currentTimeMillis when adding. Two entries are equal only when
 * all three fields match.
 */
package app.proxy;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryEntry {
    public final String title;
    public final String url;
    public final long time;

    public HistoryEntry(String title, String url, long time) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistoryEntry)) {
            return false;
        }
        HistoryEntry historyEntry = (HistoryEntry)other;
        return Intrinsics.areEqual(this.title, historyEntry.title) && Intrinsics.areEqual(this.url, historyEntry.url) && this.time == historyEntry.time;
    }

    @Override
    public final int hashCode() {
        // Yields (title hash * 31 + url hash) * 31 + time hash, covering the same three fields
        // that equals compares.
        int hashCode = this.title.hashCode() * 0x1F;
        int hashCombine = ViewUtils.hashCombine(this.url, hashCode, 0x1F);
        return Long.hashCode(this.time) + hashCombine;
    }

    @Override
    public final String toString() {
        return "Entry(title=" + this.title + ", url=" + this.url + ", time=" + this.time + ")";
    }
}
