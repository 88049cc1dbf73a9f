/*
 * Immutable ad settings with value equality over five fields; equals, hashCode and toString use
 * the same fields in the same order.
 */
package app.model;

import app.proxy.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class AdConfig {
    public final String image;
    public final String link;
    public final int width;
    public final int height;
    public final boolean closable;

    public AdConfig(String image, String link, int width, int height, boolean closable) {
        this.image = image;
        this.link = link;
        this.width = width;
        this.height = height;
        this.closable = closable;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof AdConfig)) return false;
        AdConfig adConfig = (AdConfig) o;
        adConfig.getClass();
        if (!Intrinsics.areEqual(this.image, adConfig.image)) return false;
        if (!Intrinsics.areEqual(this.link, adConfig.link)) return false;
        if (this.width != adConfig.width) return false;
        if (this.height != adConfig.height) return false;
        return this.closable == adConfig.closable;
    }

    @Override
    public final int hashCode() {
        // The hash starts from Boolean.hashCode(true), which is 1231, so every instance shares
        // that seed before image, link, width, height and closable are mixed in with factor 31.
        int result = Boolean.hashCode(true);
        result = ViewUtils.hashCombine(this.image, result * 31, 31);
        result = ViewUtils.hashCombine(this.link, result, 31);
        result = (result + Integer.hashCode(this.width)) * 31;
        result = (result + Integer.hashCode(this.height)) * 31;
        return Boolean.hashCode(this.closable) + result;
    }

    @Override
    public final String toString() {
        // enable is printed as the constant true; no field backs it.
        return "AdConfig(enable=true, image=" + this.image + ", link=" + this.link + ", width=" + this.width + ", height=" + this.height + ", closable=" + this.closable + ")";
    }
}
