/*
 * Holds a WindowInsetsAnimationCompat in the public impl field, built from the caller's inset
 * type, interpolator and duration on every API level.
 */
package app.views;

import android.os.Build;
import android.view.animation.Interpolator;

import androidx.core.view.WindowInsetsAnimationCompat;

public final class AnimationCompat {
    public WindowInsetsAnimationCompat impl;

    public AnimationCompat(int type, Interpolator interpolator, long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.impl = new WindowInsetsAnimationCompat(type, interpolator, duration);
        } else {
            this.impl = new WindowInsetsAnimationCompat(type, interpolator, duration);
        }
    }
}
