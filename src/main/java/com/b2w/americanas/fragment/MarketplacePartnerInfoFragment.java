/*
 * Shows one marketplace partner. It reads the partner name from the hosting activity's intent
 * extras, uses it as the title, and starts two independent catalog requests. The seller's
 * products, sorted by best seller, fill a horizontal strip. The first partner info entry, when
 * present, triggers building a list with an optional logo header, an address footer and the
 * product strip as a second footer. Since the strip exists before either response arrives,
 * products show whether they come before or after the list is built. Failures of either request
 * are swallowed.
 */
package com.b2w.americanas.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.MarketplacePartnerInfoAdapter;
import com.b2w.americanas.customview.HorizontalProductListView;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.enums.sort.PartnerSortParams;
import com.b2w.droidwork.model.marketplace.info.PartnerInfo;
import com.b2w.droidwork.model.marketplace.info.PartnerInfoList;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.network.service.CatalogApiService;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MarketplacePartnerInfoFragment extends CustomProgressFragment {

    private CatalogApiService mCatalogApiService;

    private ListView mListView;
    /**
     * Created for each new view and later attached as the last list footer, so product data can be
     * set on it at any time.
     */
    private HorizontalProductListView horizontalProductListView;

    /**
     * Null means partner info has not arrived yet; loadData checks it so it skips requests once a
     * partner is loaded.
     */
    private PartnerInfo mPartner;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mCatalogApiService = new CatalogApiService(activity);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        horizontalProductListView = new HorizontalProductListView(getActivity());
        horizontalProductListView.setBackgroundColor(getResources().getColor(R.color.window_background));
        // Cleared so the requests run again for the newly created view.
        mPartner = null;
        loadData();
    }

    @Override
    public void loadData() {
        // Reads the hosting activity's intent rather than fragment arguments, so it needs an
        // attached activity whose extras carry the partner name.
        final Bundle bundle = getActivity().getIntent().getExtras();

        if ((bundle != null) && (mPartner == null)) {

            final String name = bundle.getString("partner");
            getActivity().setTitle(name);
            mCatalogApiService.getProductsBySeller(name, null, PartnerSortParams.BEST_SELLER, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindToLifecycle())
                    .subscribe(new Action1<ProductList>() {
                        @Override
                        public void call(final ProductList productList) {
                            // An empty response leaves the strip without data.
                            if (productList.hasProducts()) {
                                horizontalProductListView.setData(name, productList.getProductList(), true);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // The strip stays empty when the products cannot be loaded.
                        }
                    });

            mCatalogApiService.getPartnerInfo(name)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<PartnerInfoList>bindToLifecycle())
                    .subscribe(new Action1<PartnerInfoList>() {
                        @Override
                        public void call(final PartnerInfoList partnerInfoList) {
                            if (partnerInfoList.hasPartnerInfo()) {
                                // Only the first entry of the info list is used.
                                mPartner = partnerInfoList.getPartnerInfoList().get(0);
                                setupView();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            // The content view is not built when the info cannot be loaded.
                        }
                    });
        }
    }

    /**
     * Replaces the progress state with the built content and shows it; this runs only after
     * partner info has arrived.
     */
    private void setupView() {
        mView = createContentView();
        setContentView(mView);
        setContentShown(true);
    }

    /**
     * Requires mPartner to be set. The logo header is added only when the logo string is
     * non-blank, and footers are added in this order before the adapter is set: address first,
     * then the product strip.
     */
    private View createContentView() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_marketplace_partner_info, null);
        mListView = (ListView) mView.findViewById(R.id.marketplace_partner_info);

        if (StringUtils.isNotBlank(mPartner.getLogo())) {
            mListView.addHeaderView(getPartnerLogo(), null, false);
        }

        mListView.addFooterView(createAddressTextView(), null, false);
        mListView.addFooterView(horizontalProductListView);

        mListView.setAdapter(new MarketplacePartnerInfoAdapter(getActivity(), mPartner));
        return mView;
    }

    /**
     * Formats CNPJ and address into a string resource, then unescapes HTML 3 entities in the
     * result before showing it.
     */
    private View createAddressTextView() {
        TextView textView = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_marketplace_partner_info_footer, mListView, false);

        textView.setText(StringEscapeUtils.unescapeHtml3(getString(R.string.partner_info_footer, mPartner.getCnpj(), mPartner.getAddress())));
        return textView;
    }

    /**
     * Loads the logo through B2WPicasso, showing the placeholder drawable until the image arrives.
     */
    private ImageView getPartnerLogo() {
        ImageView logo = (ImageView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_marketplace_partner_info_header, mListView, false);

        B2WPicasso.with(getActivity()).load(mPartner.getLogo())
                .placeholder(R.drawable.image_view_placeholder)
                .into(logo);
        return logo;
    }
}
