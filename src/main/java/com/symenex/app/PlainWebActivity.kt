/*
 * Shows one site in a WebView with JavaScript and DOM storage on, and hands page, chrome and
 * download events to helper objects built with the activity. The add/del rule links from the
 * intent are kept in fields for onPageReady, which injects them guarded by scriptInjected. A
 * BackgroundAudioKeeper attached to the WebView is told of each pause and resume and released in
 * onDestroy, before the WebView is destroyed.
 */
package com.symenex.app

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.binding.PlainWebTab
import app.media.BackgroundAudioKeeper
import app.model.SubscriptionParser
import app.ui.ActivityWebViewClient
import app.ui.BackPressHandler
import app.ui.DownloadHandler
import app.ui.DragTouchListener
import app.ui.LazyFactory
import app.ui.LongClickHideListener
import app.ui.TextViewRunnable
import app.ui.TranslationRunnable
import app.ui.WebChromeHandler
import kotlin.jvm.internal.Ref

/**
 * Plain browser for one site: opens extra_url, puts the site's add/del rule script into each
 * ready page, and closes from a draggable floating button or by going back past the history.
 */
class PlainWebActivity : AppCompatActivity() {

    lateinit var binding: PlainWebTab

    // The rule's add and del links, from the extras extra_add and extra_del.
    var addRule = ""
    var delRule = ""
    /**
     * lazy builds the keeper on first read; onCreate reads it right away, so later lifecycle calls
     * always find it built.
     */
    val mediaMonitorHolder = lazy(LazyFactory(this, 0))
    @JvmField var customView: View? = null
    @JvmField var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * hideCustomView restores this orientation; it starts as unspecified.
     */
    var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    // Cleared when a page starts, set once the rule script went into it.
    @JvmField var scriptInjected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlainWebTab.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra becomes an empty string, so loadUrl gets an empty URL rather than null,
        // and addRule and delRule stay non-null for isEmptyRule.
        val url = intent.getStringExtra("extra_url") ?: ""
        addRule = intent.getStringExtra("extra_add") ?: ""
        delRule = intent.getStringExtra("extra_del") ?: ""

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        (mediaMonitorHolder.value as BackgroundAudioKeeper).attachWebView(binding.webView)
        // The keeper was attached just above, before the clients are set and the first URL loads.
        binding.webView.webViewClient = ActivityWebViewClient(this, 1)
        binding.webView.webChromeClient = WebChromeHandler(this, 1)
        binding.webView.setDownloadListener(DownloadHandler(this, 1))

        binding.closeButton.setOnClickListener { closeBrowser() }
        // The Ref cells are fresh mutable holders the listener keeps across touch events; the
        // touch slop is the distance a finger may move before it counts as a drag.
        binding.floatingButton.setOnTouchListener(
            DragTouchListener(Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.BooleanRef(),
                ViewConfiguration.get(this).scaledTouchSlop, this)
        )
        binding.floatingButton.setOnLongClickListener(LongClickHideListener(this))
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 1))

        showDragHint(false)
        binding.webView.loadUrl(url)
    }

    /**
     * Shows the drag hint, which fades out after a while; with nudge the floating button also
     * moves aside and back once.
     */
    fun showDragHint(nudge: Boolean) {
        val hint = binding.dragHint
        // Cancelling first stops a running fade, so a repeated call starts again from alpha 0
        // instead of continuing the old animation.
        hint.animate().cancel()
        hint.alpha = 0f
        hint.visibility = View.VISIBLE
        hint.animate().alpha(1f).setDuration(200L).withEndAction(TextViewRunnable(hint, 1)).start()
        if (nudge) binding.floatingButton.post(TranslationRunnable(this, binding.floatingButton.translationX, 1))
    }

    fun hideCustomView() {
        val view = customView ?: return
        (window.decorView as FrameLayout).removeView(view)
        customView = null
        // The callback is told only after the view is gone from the decor view, then dropped so a
        // later call cannot tell it twice.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        requestedOrientation = originalOrientation
        binding.webView.visibility = View.VISIBLE
        binding.closeButton.visibility = View.VISIBLE
    }

    fun closeBrowser() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.inBackground = true
            // inBackground is set before refresh so the keeper acts on the new state.
            keeper.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.inBackground = false
            keeper.refresh()
        }
    }

    override fun onDestroy() {
        (mediaMonitorHolder.value as BackgroundAudioKeeper).let { keeper ->
            keeper.handler.removeCallbacks(keeper.tickTask)
            // tickTask is removed from the handler before release, so no queued tick is left
            // pending; the WebView is destroyed only after that.
            keeper.release()
        }
        binding.webView.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * JvmStatic lets Java callers reach this as a plain static method on PlainWebActivity.
         */
        @JvmStatic
        fun onPageReady(activity: PlainWebActivity, view: WebView) {
            // The script goes in once per page: onPageStarted clears the flag.
            if (activity.scriptInjected) return
            activity.scriptInjected = true
            // The flag is set even when isEmptyRule finds no rule, so an empty pair is checked
            // once per page and nothing is injected.
            if (!SubscriptionParser.isEmptyRule(activity.addRule, activity.delRule)) SubscriptionParser.injectScript(view, activity.addRule, activity.delRule)
        }
    }
}
