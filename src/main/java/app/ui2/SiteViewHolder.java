/*
 * Caches the badge, name and description views of one site row, so SiteAdapter can fill them on
 * each bind without searching the row again.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SiteViewHolder extends RecyclerView.ViewHolder {
    public final TextView initialText;
    public final TextView nameText;
    public final TextView descText;

    /**
     * Looks up the three text views once per inflated row. Each lookup goes through
     * Intrinsics.checkNotNullExpressionValue before the cast.
     */
    public SiteViewHolder(View itemView) {
        super(itemView);
        View found = itemView.findViewById(2131231209);
        // This throws during construction if the inflated row lacks the id, rather than failing
        // later on bind; the cast after it requires a TextView.
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        initialText = (TextView) found;
        found = itemView.findViewById(2131231211);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        nameText = (TextView) found;
        found = itemView.findViewById(2131231210);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
        descText = (TextView) found;
    }
}
