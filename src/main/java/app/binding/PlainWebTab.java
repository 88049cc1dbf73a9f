/*
 * Holds the six views of the plain web layout as final fields, so PlainWebActivity reads each one
 * directly instead of looking it up by id; inflate builds the layout with no parent and fills the
 * fields through the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenex.app.R;

/**
 * View binding of the plain web layout (activity_plain_web). closeButton and floatingButton are
 * the one floating close button, read under both names.
 */
public final class PlainWebTab {
    public final FrameLayout root;
    public final WebView webView;
    public final ImageButton closeButton;
    public final ProgressBar progressBar;
    /**
     * inflate passes the one looked-up button into both closeButton and floatingButton, so a
     * listener set through either name lands on the same view.
     */
    public final ImageButton floatingButton;
    public final TextView dragHint;

    public PlainWebTab(FrameLayout root, WebView webView, ImageButton closeButton,
            ProgressBar progressBar, ImageButton floatingButton, TextView dragHint) {
        this.root = root;
        this.webView = webView;
        this.closeButton = closeButton;
        this.progressBar = progressBar;
        this.floatingButton = floatingButton;
        this.dragHint = dragHint;
    }

    public static PlainWebTab inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_plain_web, null, false);
        ImageButton closeButton = root.findViewById(R.id.closeButton);
        // The root is cast to FrameLayout, so the layout's top element must be one; the other
        // lookups are typed from the constructor's parameters.
        return new PlainWebTab((FrameLayout) root, root.findViewById(R.id.webView), closeButton,
                root.findViewById(R.id.progressBar), closeButton, root.findViewById(R.id.dragHint));
    }
}
