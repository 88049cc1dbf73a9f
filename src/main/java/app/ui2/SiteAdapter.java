/*
 * RecyclerView adapter that shows each Site in items as a row with a colored initial badge, a name
 * and an optional description. onCreateViewHolder inflates the row and caches its views in
 * SiteViewHolder. onBindViewHolder fills those views and attaches a SiteClickListener that passes
 * the bound Site to listener.
 */
package app.ui2;

import app.model.Site;
import app.ui.ResultHandler;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class SiteAdapter extends RecyclerView.Adapter {

    public final Function1 listener;
    public final ArrayList items;

    public SiteAdapter(ResultHandler listener) {
        this.listener = listener;
        this.items = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiteViewHolder vh = (SiteViewHolder) holder;
        Site site = (Site) items.get(position);
        vh.nameText.setText(site.name);
        String desc = site.desc;
        TextView descView = vh.descText;
        // The desc row is shown only when desc is not blank. Setting GONE in the other case also
        // resets recycled rows.
        if (!StringsKt.isBlank(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            descView.setVisibility(View.GONE);
        }
        // Badge shows the first character of the trimmed name, or a middle dot.
        String name = StringsKt.trim(site.name).toString();
        Intrinsics.checkNotNullParameter(name, "<this>");
        // A trimmed name of "  Bob" yields "B"; an all-blank name trims to empty, gives null, and
        // falls back to the middle dot.
        String label = name.length() == 0 ? null : Character.toString(name.charAt(0));
        if (label == null) {
            label = "\u00B7";
        }
        TextView initialView = vh.initialText;
        initialView.setText(label);
        View root = vh.itemView;
        Context ctx = root.getContext();
        // The badge color cycles through six color resources by position: row 0 uses the first and
        // row 7 uses index 1.
        int v = androidx.core.content.ContextCompat.getColor(
            ctx,
            new int[]{2131034161, 2131034166, 2131034163,
                      2131034165, 2131034164, 2131034162}[position % 6]);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(v);
        initialView.setBackground(gd);
        // A new listener is set on each bind, so a recycled row reports the Site it now shows and
        // not the one it showed before.
        root.setOnClickListener(new SiteClickListener(this, site));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // passed only for layout parameters.
        View view = inflater.inflate(2131427376, parent, false);
        Intrinsics.checkNotNull(view);
        return new SiteViewHolder(view);
    }
}
