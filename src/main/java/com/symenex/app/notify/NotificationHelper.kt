package com.symenex.app.notify

import android.webkit.WebView

object NotificationHelper {

    /**
     * Keeps the WebView's renderer at important priority while the page is hidden, so its media
     * goes on playing in the background (API 26+).
     */
    fun allowWebViewMedia(webView: WebView) {
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }
}
