/*
 * Animates the PlainWebActivity floating button horizontally to translationX over 140 ms. Kind 0
 * moves straight there. Any other kind first goes 8 pixels right of the target, then chains a kind
 * 0 instance back to it, giving a small bounce. Example: target -878 animates to -870, then back
 * to -878.
 */
package app.ui;

import com.symenex.app.PlainWebActivity;

import app.binding.PlainWebTab;
import kotlin.jvm.internal.Intrinsics;

public final class TranslationRunnable implements Runnable {
    public final PlainWebActivity activity;

    public final int kind;

    public final float translationX;

    public TranslationRunnable(PlainWebActivity plainWebActivity, float f, int index) {
        this.kind = index;
        this.activity = plainWebActivity;
        this.translationX = f;
    }

    @Override
    public void run() {
        PlainWebActivity plainWebActivity = this.activity;
        switch (kind) {
            case 0:
                PlainWebTab plainWebTab = plainWebActivity.binding;
                if (plainWebTab != null) {
                    plainWebTab.floatingButton.animate().translationX(translationX).setDuration(140L).start();
                    return;
                } else {
                    // Runs when the activity's binding is not set yet; Kotlin's
                    // uninitialized-property error is raised and the following throw is never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            default:
                PlainWebTab plainWebTab2 = plainWebActivity.binding;
                if (plainWebTab2 != null) {
                    plainWebTab2.floatingButton.animate().translationX(8.0f + translationX).setDuration(140L).withEndAction(new TranslationRunnable(plainWebActivity, translationX, 0)).start();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
        }
    }
}
