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
import com.symenex.app.notify.NotificationHelper

class BackgroundAudioKeeper(
    private val activity: Activity
) {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile var audioPlaying = false
    @Volatile var title = ""
    var serviceRunning = false
    var silentSince = 0L
    var extendedTimeout = false

    private val tickTask: Runnable = Runnable {
        refresh()
        handler.postDelayed(tickTask, 1500L)
    }

    fun attachWebView(webView: WebView) {
        webView.settings.mediaPlaybackRequiresUserGesture = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try { NotificationHelper.allowWebViewMedia(webView) } catch (_: Exception) {}
        }
        webView.addJavascriptInterface(PlaybackBridge(this), "NDMedia")
        handler.removeCallbacks(tickTask)
        handler.postDelayed(tickTask, 1500L)
    }

    fun refresh() {
        val playing = audioPlaying || run {
            try {
                (activity.getSystemService(Activity.AUDIO_SERVICE) as AudioManager).isMusicActive
            } catch (_: Exception) { false }
        }
        val now = SystemClock.elapsedRealtime()
        if (playing) {
            silentSince = 0L
            if (!serviceRunning) {
                try {
                    val i = Intent(activity, WebAudioService::class.java)
                        .putExtra("title", title.ifEmpty { "网页媒体" })
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.start(activity, i)
                    } else {
                        activity.startService(i)
                    }
                    serviceRunning = true
                } catch (_: Exception) { serviceRunning = false }
            }
            return
        }
        if (silentSince == 0L) silentSince = now
        val timeout = if (extendedTimeout) 45_000L else 8_000L
        if (now - silentSince > timeout) {
            stopAudioService()
        }
    }

    fun stopAudioService() {
        if (!serviceRunning) return
        try {
            activity.stopService(Intent(activity, WebAudioService::class.java))
        } catch (_: Exception) {}
        serviceRunning = false
    }
}
