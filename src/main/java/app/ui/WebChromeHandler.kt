/*
 * Forwards WebView full-screen and progress events to one of two host activities, chosen by mode.
 * A mode of 0 drives MainActivity, any other value drives PlainWebActivity, and host must be that
 * class or the cast throws. onShowCustomView stores the view and callback on the activity and
 * saves its orientation. onHideCustomView hands the undo step to the activity's own exit method.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.symenex.app.MainActivity
import com.symenex.app.PlainWebActivity
import androidx.appcompat.app.AppCompatActivity

class WebChromeHandler(
    private val host: AppCompatActivity,
    private val mode: Int,
) : WebChromeClient() {
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        when (mode) {
            0 -> {
                // A null view or callback leaves the screen unchanged.
                if (view == null || callback == null) return
                with(host as MainActivity) {
                    // An already shown custom view is closed first through the activity's exit
                    // method, before the new view and callback replace the stored ones.
                    if (customView != null) exitCustomView()
                    customView = view
                    customViewCallback = callback
                    savedOrientation = requestedOrientation
                    val decorView = window.decorView as FrameLayout
                    // The system UI flags are saved before the immersive flags below replace them,
                    // so the value from before full screen stays on the activity.
                    savedSystemUiVisibility = decorView.systemUiVisibility
                    decorView.addView(view, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ))
                    decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
                    // Forces sensor-driven landscape while the previous orientation stays in
                    // savedOrientation.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    // INVISIBLE rather than GONE keeps the WebView's layout in place behind the
                    // full-screen view.
                    binding.webView.visibility = View.INVISIBLE
                }
            }

            else -> {
                if (view == null || callback == null) return
                // Unlike mode 0, this branch leaves the system UI flags untouched and also hides
                // the close button.
                with(host as PlainWebActivity) {
                    if (customView != null) hideCustomView()
                    customView = view
                    customViewCallback = callback
                    originalOrientation = requestedOrientation
                    val decorView = window.decorView as FrameLayout
                    decorView.addView(view, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ))
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    binding.webView.visibility = View.INVISIBLE
                    binding.closeButton.visibility = View.GONE
                }
            }
        }
    }

    override fun onHideCustomView() {
        when (mode) {
            0 -> {
                with(host as MainActivity) {
                    exitCustomView()
                }
            }

            else -> {
                with(host as PlainWebActivity) {
                    hideCustomView()
                }
            }
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        when (mode) {
            0 -> {
                with(host as MainActivity) {
                    binding.webProgress.progress = newProgress
                    // Here the bar is only hidden at 100, whereas the other branch shows it again
                    // for values below 100.
                    if (newProgress >= 100) binding.webProgress.visibility = View.GONE
                }
            }

            else -> {
                with(host as PlainWebActivity) {
                    binding.progressBar.progress = newProgress
                    // Any value below 100, for example 40 after a new load starts, makes the bar
                    // visible again.
                    if (newProgress >= 100)
                        binding.progressBar.visibility = View.GONE else binding.progressBar.visibility = View.VISIBLE
                }
            }
        }
    }
}
