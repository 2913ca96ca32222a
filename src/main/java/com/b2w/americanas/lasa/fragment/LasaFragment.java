/*
 * Home screen of the store mode: it fetches offers from LasaApiService and shows them in a
 * ListView, with an optional banner header, a fixed button header and the remaining offers in a
 * LasaAdapter. The fragment is its own Rx observer, so results arrive in onNext on the main
 * thread. An empty result swaps in a no-offers view whose refresh link restarts the load. The
 * service is created in onAttach, before any load can run.
 */
package com.b2w.americanas.lasa.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.adapter.LasaAdapter;
import com.b2w.americanas.lasa.customview.LasaHeaderOfferView;
import com.b2w.americanas.lasa.customview.LasaHeaderView;
import com.b2w.americanas.lasa.model.offer.LasaOffer;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class LasaFragment extends CustomProgressFragment<List<LasaOffer>> {

    private LasaApiService mLasaApiService;
    private ListView mListView;
    private LasaHeaderView mLasaHeaderView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLasaApiService = new LasaApiService(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The inherited progress layout becomes the root; the ListView is inflated unattached and
        // installed as content only in onViewCreated.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lasa, container, false);
        mLasaHeaderView = new LasaHeaderView(getActivity());

        return mView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity())
                .trackADBMobileScreen(getString(R.string.omniture_key_lasa_home), "ModoLoja");

        setContentView(mListView);
        loadData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData() {
        // bindToLifecycle ties the subscription to the fragment lifecycle, and observeOn keeps
        // view updates in onNext on the main thread.
        mLasaApiService.getOffers()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this);
    }

    @Override
    public View getEmptyViewResource() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lasa_no_offers, (ViewGroup) getContentContainer(), false);

        View refresh = emptyView.findViewById(R.id.refresh_textview);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the empty flag and marks content as not shown before reloading.
                setContentEmpty(false);
                setContentShownNoAnimation(false);
                loadData();
            }
        });

        return emptyView;
    }

    @Override
    public void onNext(List<LasaOffer> lasaOffers) {
        // Offers are split by isBanner: only the last banner is kept for the header, and the rest
        // go to the adapter. For example, [A banner, B, C banner, D] gives a header from C and an
        // adapter with B and D.
        if (!lasaOffers.isEmpty()) {
            List<LasaOffer> productOffers = new ArrayList<>();

            LasaOffer bannerOffer = null;
            for (LasaOffer lasaOffer : lasaOffers) {
                if (lasaOffer.isBanner()) {
                    bannerOffer = lasaOffer;
                } else {
                    productOffers.add(lasaOffer);
                }
            }

            if (bannerOffer != null) {
                LasaHeaderOfferView lasaHeaderOfferView = new LasaHeaderOfferView(getActivity(), bannerOffer);
                mListView.addHeaderView(lasaHeaderOfferView);
            }

            // The button header is always added, after the banner header if there is one. Both are
            // added before setAdapter, which ListView requires on older platform versions.
            mListView.addHeaderView(mLasaHeaderView);
            mListView.setAdapter(new LasaAdapter(getActivity(), productOffers));
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        setEmptyView(getEmptyViewResource());
        setContentEmpty(true);
        setContentShown(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain action_search, or findItem returns null here.
        menu.findItem(R.id.action_search).setVisible(false);
    }

}
