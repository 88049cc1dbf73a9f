/*
 * Keeps a media service running while a WebView plays sound, and stops it after enough silence.
 * attachWebView enables autoplay, exposes a script bridge and starts a self-rescheduling
 * 1.5-second tick on the main looper. Each tick runs refresh, which starts the service while sound
 * plays and calls release once the idle time passes a timeout.
 */
package app.media

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import app.compat.ServiceStarter
import com.symenex.app.media.WebAudioService
import com.symenex.app.notify.NotificationHelper

class BackgroundAudioKeeper(
    @JvmField val activity: Activity
) {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Volatile so that writes made off the main thread are seen by the next tick.
     */
    @Volatile @JvmField var playing = false
    @Volatile var pageTitle = ""
    var serviceRunning = false
    var lastPlayingTime = 0L
    var inBackground = false

    val tickTask: Runnable = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 1500L)
        }
    }

    fun attachWebView(webView: WebView) {
        webView.settings.mediaPlaybackRequiresUserGesture = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try { NotificationHelper.allowWebViewMedia(webView) } catch (_: Exception) {}
        }
        webView.addJavascriptInterface(PlaybackBridge(this), "NDMedia")
        // Removing first keeps a single tick chain even if a WebView is attached again.
        handler.removeCallbacks(tickTask)
        handler.postDelayed(tickTask, 1500L)
    }

    fun refresh() {
        // Either the externally set flag or system-wide music activity counts as playing; a failed
        // lookup counts as silent.
        val playing = this.playing || run {
            try {
                (activity.getSystemService(Activity.AUDIO_SERVICE) as AudioManager).isMusicActive
            } catch (_: Exception) { false }
        }
        val now = SystemClock.elapsedRealtime()
        if (playing) {
            lastPlayingTime = 0L
            if (!serviceRunning) {
                try {
                    val i = Intent(activity, WebAudioService::class.java)
                        .putExtra("title", pageTitle.ifEmpty { "网页媒体" })
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForegroundService(activity, i)
                    } else {
                        activity.startService(i)
                    }
                    // Set only after the start call returns, so a failed start is retried on the
                    // next tick.
                    serviceRunning = true
                } catch (_: Exception) { serviceRunning = false }
            }
            return
        }
        // The first idle tick stamps the time, and the stamp stays until playback resumes.
        if (lastPlayingTime == 0L) lastPlayingTime = now
        // Example in the foreground: idle is stamped at 100000 ms, and the tick at 109000 sees
        // 9000 > 8000 and releases.
        val timeout = if (inBackground) 45_000L else 8_000L
        if (now - lastPlayingTime > timeout) {
            release()
        }
    }

    fun release() {
        // Idle ticks keep calling release after the stop, so this guard makes the repeats do
        // nothing.
        if (!serviceRunning) return
        try {
            activity.stopService(Intent(activity, WebAudioService::class.java))
        } catch (_: Exception) {}
        serviceRunning = false
    }
}
