/*
 * Lays out the top sites as a grid built from plain rows. updateCard clears the container, reads
 * the list from TopSitesUpdater and packs inflated cards into horizontal rows. A tap on a card
 * hands its Site to the listener given at construction.
 */
package com.melnovio.videomax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnovio.videomax.R;
import com.melnovio.videomax.data.Site;
import com.melnovio.videomax.push.TopSitesUpdater;

import java.util.List;

/** Fills the container with a card for each top site, the given number of cards a row. */
public class TopSiteCardAdapter {

    public interface OnSiteClickListener {
        void onClickSite(Site site);
    }

    private final Context mContext;
    private final LinearLayout mContainer;
    private final int mColumns;
    private final OnSiteClickListener mListener;

    public TopSiteCardAdapter(Context context, LinearLayout container, int columns, OnSiteClickListener listener) {
        mContext = context;
        mContainer = container;
        mColumns = columns;
        mListener = listener;
    }

    /** Rebuilds the cards from the updater's current list. */
    public void updateCard() {
        mContainer.removeAllViews();
        List<Site> sites = TopSitesUpdater.instance().getSites();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout row = null;
        for (int i = 0; i < sites.size(); i++) {
            // A new row starts at each multiple of mColumns: with 3 columns and 7 sites, rows
            // begin at 0, 3 and 6 and hold 3, 3 and 1 cards. mColumns must be above zero, since
            // the modulo divides by it.
            if (i % mColumns == 0) {
                row = new LinearLayout(mContext);
                // The weight sum stays at the full column count, even for a short last row.
                row.setWeightSum(mColumns);
                mContainer.addView(row);
            }
            final Site site = sites.get(i);
            // Inflating against row gives the card the row's layout params without attaching it;
            // addView below attaches it.
            TextView card = (TextView) inflater.inflate(R.layout.view_top_site_card, row, false);
            card.setText(site.title);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickSite(site);
                }
            });
            row.addView(card);
        }
    }
}
