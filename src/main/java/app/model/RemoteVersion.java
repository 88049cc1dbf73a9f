/*
 * Value holder for a version record, compared and hashed on versionCode, versionName, url and
 * notes.
 */
package app.model;

import app.proxy.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteVersion {
    public final int versionCode;
    public final String versionName;
    public final String url;
    public final String notes;

    public RemoteVersion(int versionCode, String versionName, String url, String notes) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.notes = notes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemoteVersion)) return false;
        RemoteVersion remoteVersion = (RemoteVersion) o;
        // The int code is compared first, so records with different codes are rejected before any
        // string comparison.
        if (this.versionCode != remoteVersion.versionCode) return false;
        if (!Intrinsics.areEqual(this.versionName, remoteVersion.versionName)) return false;
        if (!Intrinsics.areEqual(this.url, remoteVersion.url)) return false;
        return Intrinsics.areEqual(this.notes, remoteVersion.notes);
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so versionCode 5 seeds 5, and 155 goes into
        // the first hashCombine call.
        int result = Integer.hashCode(this.versionCode);
        result = ViewUtils.hashCombine(this.versionName, result * 31, 31);
        result = ViewUtils.hashCombine(this.url, result, 31);
        // notes is dereferenced directly, so hashCode needs a non-null notes, while equals accepts
        // null there through Intrinsics.areEqual.
        return this.notes.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "RemoteVersion(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", url=" + this.url + ", notes=" + this.notes + ")";
    }
}
