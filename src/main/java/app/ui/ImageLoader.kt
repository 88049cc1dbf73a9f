/*
 * Runs as a background task whose result depends on kind: kind 0 builds and returns a
 * BackgroundAudioKeeper for the activity. Any other kind fetches the ad config, downloads its
 * image and, if it decodes, passes both to ResultRunnable on the UI thread, then returns Unit. Any
 * failure in fetching, downloading or decoding ends quietly and nothing is shown.
 */
package app.ui

import android.graphics.BitmapFactory
import app.compat.AppHelper
import app.media.BackgroundAudioKeeper
import com.symenex.app.MainActivity
import java.net.HttpURLConnection
import java.net.URL

// kind 0 创建 BackgroundAudioKeeper；其他：加载广告图片，成功后回主线程显示
class ImageLoader(val activity: MainActivity, val kind: Int) : () -> Any {
    override fun invoke(): Any { return when (kind) { 0 -> BackgroundAudioKeeper(activity)
    else -> {
        val ad = try { AppHelper.fetchAdConfig() } catch (_: Exception) { null }
        if (ad != null) {
            val bitmap = try {
                val url = URL(ad.image)
                val conn = url.openConnection() as HttpURLConnection
                // The 15-second connect and read timeouts limit how long the worker thread can
                // block.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.instanceFollowRedirects = true
                conn.setRequestProperty("User-Agent", "SymenexApp/1.0")
                try {
                    // decodeStream returns null for data it cannot decode, which leaves bitmap
                    // null just as an exception does; the finally block disconnects in both cases.
                    conn.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    conn.disconnect()
                }
            } catch (_: Exception) { null }
            if (bitmap != null) {
                // ResultRunnable runs inside runOnUiThread, so it executes on the main thread and
                // not on this worker.
                activity.runOnUiThread {
                    ResultRunnable(activity, ad, bitmap, 0).run()
                }
            }
        }
        Unit
    }
} } }
