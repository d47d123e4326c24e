/*
 * Shows a card grid of top sites and opens a tapped site in BrowserActivity. The card adapter
 * fills the container when the view is created. On resume it refills the container only when
 * TopSitesUpdater reports new data, and then clears that flag. Each site click also asks the
 * updater for a fresh request and records the clicked URL in statistics.
 */
package com.melnovio.videomax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnovio.statistics.StatisticsManager;
import com.melnovio.videomax.adapter.TopSiteCardAdapter;
import com.melnovio.videomax.data.Site;
import com.melnovio.videomax.push.TopSitesUpdater;

public class TopSiteFragment extends Fragment implements TopSiteCardAdapter.OnSiteClickListener {

	private TopSiteCardAdapter cardAdapter;

	public TopSiteFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_site, container, false);
		// The fragment passes itself as the adapter's click listener, which routes card taps to
		// onClickSite.
		cardAdapter = new TopSiteCardAdapter(getActivity(), (LinearLayout)view.findViewById(R.id.card_container), 2, this);
		cardAdapter.updateCard();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (TopSitesUpdater.instance().isUpdatedDataAvailable()) {
			cardAdapter.updateCard();
			// Clearing the flag after the refill keeps later resumes from reloading the same data.
			TopSitesUpdater.instance().resetUpdatedDataAvailable();
		}
	}

	@Override
	public void onClickSite(Site site) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		Bundle bundle = new Bundle();
		// The site URL travels to BrowserActivity as a string extra under
		// BrowserActivity.EXTRA_SITE_URL.
		bundle.putString(BrowserActivity.EXTRA_SITE_URL, site.siteUrl);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
		TopSitesUpdater.instance().request();
		StatisticsManager.getInstance().onGridClicked(site.siteUrl);
	}
}
