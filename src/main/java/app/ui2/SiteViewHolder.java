package app.ui2;

import android.view.View;
import android.widget.TextView;

import d0.a0_2;

import g1.f;

public final class SiteViewHolder extends a0_2 {
    public final TextView initialText;
    public final TextView nameText;
    public final TextView descText;

    /**
     * Looks up the three text views once per inflated row. Each lookup goes through f.d before the
     * cast.
     */
    public SiteViewHolder(View itemView) {
        super(itemView);
        View found = itemView.findViewById(2131231209);
        f.d(found, "findViewById(...)");
        initialText = (TextView) found;
        found = itemView.findViewById(2131231211);
        f.d(found, "findViewById(...)");
        nameText = (TextView) found;
        found = itemView.findViewById(2131231210);
        f.d(found, "findViewById(...)");
        descText = (TextView) found;
    }
}
