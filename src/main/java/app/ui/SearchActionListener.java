package app.ui;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.symenex.app.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import app.compat.AppHelper;
import app.databinding.ActivityMainBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = true;
        MainActivity activity = this.activity;
        // Only the "go" IME action is handled
        if (actionId != EditorInfo.IME_ACTION_GO) {
            // Returning false for other actions leaves them to the default handling.
            return false;
        }
        ActivityMainBinding activityMainBinding = activity.binding;
        if (activityMainBinding != null) {
            String query =
                    StringsKt.trim(activityMainBinding.searchInput.getText().toString()).toString();
            // An empty trimmed input loads nothing but still returns true, consuming the go
            // action.
            if (query.length() != 0) {
                if (StringsKt.startsWith(query, "http://", false) ||
                        StringsKt.startsWith(query, "https://", false)) {
                    // Already a full URL, loaded as typed
                } else if (
                        StringsKt.indexOf(query, ' ', 0, false) >= 0 ||
                                !Pattern
                                        .compile("^[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/.*)?$")
                                        .matcher(query)
                                        .matches()) {
                    String q;
                    try {
                        // URLEncoder turns a space into "+", so "hello world" becomes hello+world.
                        // UTF-8 is a charset every Java platform must support, so this catch only
                        // exists to satisfy the checked exception.
                        q = URLEncoder.encode(query, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw sneakyThrow(e);
                    }
                    SharedPreferences sharedPreferences = AppHelper.prefs;
                    if (sharedPreferences != null) {
                        String engine = sharedPreferences.getString("search_engine", "google");
                        // A missing preference reads as "google". Only the exact value "baidu"
                        // picks the first prefix.
                        if ((engine != null ? engine : "google").equals("baidu")) {
                            query = "https://www.baidu.com/s?wd=";
                        } else {
                            query = "https://www.google.com/search?q=";
                        }
                        query = query + q;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                } else {
                    query = "https://" + query;
                }
                // Typed navigation clears addRule and delRule so values left from an earlier
                // site tap do not carry over.
                activity.addRule = "";
                activity.delRule = "";
                activity.showPage(PageMode.WEB);
                ActivityMainBinding activityMainBinding2 = activity.binding;
                if (activityMainBinding2 != null) {
                    String finalQuery = query;
                    activityMainBinding2.webView.loadUrl(finalQuery);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    throw null;
                }
            }
            return handled;
        }
        Intrinsics.throwUninitializedPropertyAccessException("b");
        throw null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
