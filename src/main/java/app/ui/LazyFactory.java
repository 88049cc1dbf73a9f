/*
 * Deferred Function0 factory whose result depends on kind. Kind 0 builds a BackgroundAudioKeeper
 * for a PlainWebActivity. Any other kind calls reportFullyDrawn on the activity and yields null.
 */
package app.ui;

import androidx.activity.ComponentActivity;

import com.symenex.app.PlainWebActivity;

import app.media.BackgroundAudioKeeper;
import kotlin.jvm.functions.Function0;

public final class LazyFactory implements Function0<Object> {
    public final ComponentActivity activity;
    public final int kind;

    public LazyFactory(ComponentActivity activityBase, int kind) {
        this.kind = kind;
        this.activity = activityBase;
    }

    @Override
    public Object invoke() {
        ComponentActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Requires the activity to be a PlainWebActivity, or the cast throws.
                return new BackgroundAudioKeeper((PlainWebActivity) activity);
        default:
            activity.reportFullyDrawn();
            return null;
        }
    }
}
