package app.media;

import android.media.AudioManager;

import com.symenex.app.media.WebAudioService;

/**
 * Every focus change, whatever its value, leaves playback state unchanged.
 */
public final class AudioFocusListener
        implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public final void onAudioFocusChange(int focusChange) {
        int state = WebAudioService.INITIAL_STATE;
    }
}
