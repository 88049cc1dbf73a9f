package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Stands in for androidx.core's InputContentInfoCompat implementation interface (not public).
 */
public interface ContentInfo {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
