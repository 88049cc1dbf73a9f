/*
 * Checks connectivity by requesting a URL directly, bypassing any proxy, and returns normally only
 * on a 2xx or 3xx status.
 */
package app.network

import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

object NetworkProbe {
    val probeUrls: List<String> = listOf("https://www.gstatic.com/generate_204", "https://www.google.com/generate_204", "https://cp.cloudflare.com/")

    @Throws(Exception::class)
    fun probe(str: String) {
        val connection = URL(str).openConnection(Proxy.NO_PROXY) as HttpURLConnection
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("User-Agent", "Symenex/1.2")
        try {
            val responseCode = connection.responseCode
            // Redirects are not followed, so a 3xx answer counts as reachable. For example, 204
            // returns and 404 throws "HTTP 404".
            if (200 <= responseCode) {
                if (responseCode < 400) {
                    return
                }
            }
            throw Exception("HTTP " + responseCode)
        } finally {
            connection.disconnect()
        }
    }
}
