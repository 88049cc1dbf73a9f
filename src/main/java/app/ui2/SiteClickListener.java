/*
 * Click handler for one site row that forwards the Site captured at bind time to the adapter's
 * listener.
 */
package app.ui2;

import android.view.View;

import app.model.Site;

public final class SiteClickListener implements View.OnClickListener {
    public final SiteAdapter adapter;
    public final Site site;

    public SiteClickListener(SiteAdapter adapter, Site site) {
        this.adapter = adapter;
        this.site = site;
    }

    @Override
    public final void onClick(View view) {
        adapter.listener.invoke(site);
    }
}
