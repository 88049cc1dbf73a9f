/*
 * Download listener for a WebView, with behaviour set by kind. Kind 0 works out a file name and
 * passes the URL and name to the main activity's startDownload. Any other kind hands the URL to
 * the system through an ACTION_VIEW intent started from the plain web screen.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.symenex.app.MainActivity;
import com.symenex.app.PlainWebActivity;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadHandler implements DownloadListener {
    public final int kind;

    public final AppCompatActivity host;

    public DownloadHandler(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AppCompatActivity host = this.host;
        switch (this.kind) {
            case 0:
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                // The fallback runs only when guessFileName returns an empty name. It keeps the
                // trimmed last path segment only if that segment contains a dot, so "data.zip" is
                // kept while "report" becomes "download.bin".
                if (fileName.length() == 0) {
                    Intrinsics.checkNotNull(url);
                    String lastPathSegment = Uri.parse(url).getLastPathSegment();
                    fileName = lastPathSegment == null ? null : StringsKt.trim(lastPathSegment).toString();
                    if (fileName == null) {
                        fileName = "";
                    }
                    // Fall back to a generic name when the segment has no extension
                    if (fileName.length() == 0 || StringsKt.indexOf(fileName, '.', 0, false) < 0) {
                        fileName = "download.bin";
                    }
                }
                Intrinsics.checkNotNull(url);
                ((MainActivity) host).startDownload(url, fileName);
                return;
            default:
                PlainWebActivity activity = (PlainWebActivity) host;
                // An exception from startActivity, such as no app being able to open the URL, is
                // caught and dropped, so the download attempt simply does nothing.
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(viewIntent);
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
