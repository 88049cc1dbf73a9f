/*
 * Receives playback state from page JavaScript, stores it on the keeper, then posts a follow-up
 * task to the UI thread.
 */
package app.media;

import app.tasks.OnPlayingRunnable;

import android.webkit.JavascriptInterface;

public final class PlaybackBridge {

    public final BackgroundAudioKeeper host;

    public PlaybackBridge(BackgroundAudioKeeper host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void onPlaying(boolean playing) {
        host.playing = playing;
        // The flag is written before posting, so the task sees the new value when it runs.
        host.activity.runOnUiThread(new OnPlayingRunnable(7, host));
    }
}
