package app.tasks;

import com.symenex.app.MainActivity;

import app.media.BackgroundAudioKeeper;
import app.model.SubscriptionParser;
import app.ui.VersionCheckTask;

/**
 * Kind 5 starts the site-list refresh once MainActivity has shown its cached sites; kind 7 lets
 * the keeper look at the playing state that PlaybackBridge has just set.
 */
public final class OnPlayingRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public OnPlayingRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                MainActivity activity = (MainActivity) target;
                activity.binding.swipeRefresh.setRefreshing(true);
                SubscriptionParser.startNamedThread(null, new VersionCheckTask(0, activity, false), 31);
                return;
            }
            default:
                ((BackgroundAudioKeeper) target).refresh();
                return;
        }
    }
}
