/*
 * Ignores every audio focus change: the callback body is empty.
 */
package app.media;

import android.media.AudioManager;

public final class AudioFocusListener
        implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
