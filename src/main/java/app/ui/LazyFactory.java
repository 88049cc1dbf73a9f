package app.ui;

import androidx.activity.k_2;

import com.symenex.app.PlainWebActivity;

import app.base.ActivityBase;
import app.functions.BackCallback;
import app.media.BackgroundAudioKeeper;

/**
 * kind 0 builds a BackgroundAudioKeeper for a PlainWebActivity. Any other kind calls
 * reportFullyDrawn and returns null.
 */
public final class LazyFactory implements BackCallback {
    public final k_2 activity;
    public final int kind;

    public LazyFactory(ActivityBase activityBase, int kind) {
        this.kind = kind;
        this.activity = activityBase;
    }

    @Override
    public Object invoke() {
        k_2 activity = this.activity;
        switch (kind) {
            case 0:
                int i = PlainWebActivity.STATE_IDLE;
                return new BackgroundAudioKeeper((PlainWebActivity) activity);
        default:
            activity.reportFullyDrawn();
            return null;
        }
    }
}
