package app.model;

import app.proxy.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class Site {
    public final String name;
    public final String url;
    public final String desc;
    public final String openMode;
    public final String addLink;
    public final String deleteLink;

    /**
     * Bit 4 of defaultsMask replaces desc with an empty string. For example, mask 4 with desc "x"
     * stores "", while mask 0 keeps "x". openMode is always "a" here, and both links are empty.
     */
    public Site(int defaultsMask, String name, String url, String desc) {
        this(name, url, (defaultsMask & 4) != 0 ? "" : desc, "a", "", "");
    }

    /**
     * Equality covers all six fields, in line with hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Site)) {
            return false;
        }
        Site other = (Site) obj;
        String name = other.name;
        if (!Intrinsics.areEqual(this.name, name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, other.desc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.openMode, other.openMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.addLink, other.addLink)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deleteLink, other.deleteLink)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on name and deleteLink. Every instance passes through the
        // six-argument constructor, which hands each field to
        // Intrinsics.checkNotNullParameter.
        int result = name.hashCode();
        result = ViewUtils.hashCombine(this.url, result * 31, 31);
        result = ViewUtils.hashCombine(this.desc, result, 31);
        result = ViewUtils.hashCombine(this.openMode, result, 31);
        result = ViewUtils.hashCombine(this.addLink, result, 31);
        return this.deleteLink.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The labels ck, add and del match the names given to
        // Intrinsics.checkNotNullParameter in the constructor.
        return "Site(name=" + this.name + ", url=" + this.url + ", desc=" + this.desc + ", ck=" + this.openMode + ", add=" + this.addLink + ", del=" + this.deleteLink + ")";
    }

    public Site(String name, String url, String desc, String openMode, String addLink, String deleteLink) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(desc, "desc");
        Intrinsics.checkNotNullParameter(openMode, "ck");
        Intrinsics.checkNotNullParameter(addLink, "add");
        Intrinsics.checkNotNullParameter(deleteLink, "del");
        this.name = name;
        this.url = url;
        this.desc = desc;
        this.openMode = openMode;
        this.addLink = addLink;
        this.deleteLink = deleteLink;
    }
}
