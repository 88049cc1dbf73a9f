/*
 * Long-press listener that asks PlainWebActivity to show the drag hint and returns false, leaving
 * the long click unconsumed.
 */
package app.ui;

import android.view.View;

import com.symenex.app.PlainWebActivity;

public final class LongClickHideListener implements View.OnLongClickListener {

    public final PlainWebActivity activity;

    public LongClickHideListener(PlainWebActivity plainWebActivity) {
        this.activity = plainWebActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showDragHint(true);
        return false;
    }
}
