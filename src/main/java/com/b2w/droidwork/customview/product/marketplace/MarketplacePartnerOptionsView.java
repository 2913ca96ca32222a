/*
 * Lists a product's marketplace partners in a horizontal RecyclerView and ties partner selection
 * to the freight, payment and product presenters. setProduct creates the adapter once, with a
 * selection handler. setFreight turns a freight quote into a map from store id to FreightProduct,
 * keeps that map and hands it to the adapter. When a cell is selected, the handler looks the
 * partner up in the map and updates the freight result view and both presenters, so
 * setMarketplaceHandlers and setFreight must have run before selections take effect.
 */
package com.b2w.droidwork.customview.product.marketplace;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.product.marketplace.MarketplacePartnerOptionsListAdapter;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;
import com.b2w.droidwork.presenter.freight.FreightResultView;
import com.b2w.droidwork.presenter.product.ProductPresenter;
import com.b2w.droidwork.presenter.product.paymentoptions.PaymentOptionsPresenter;
import com.b2w.droidwork.recyclerview.decoration.InsetMarginItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MarketplacePartnerOptionsView extends LinearLayout {

    private List<Partner> mPartnerList = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private MarketplacePartnerOptionsListAdapter mMarketplacePartnerOptionsListAdapter;

    private Map<String, FreightProduct> mPartnerFreightMap;

    private IdentifierUtils mIdentifierUtils;

    private PaymentOptionsPresenter mPaymentPresenter;

    private FreightResultView mFreightResultView;

    private ProductPresenter mProductPresenter;

    public MarketplacePartnerOptionsView(final Context context) {
        this(context, null);
    }

    public MarketplacePartnerOptionsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        // The layout is inflated here, but the recycler view is looked up in onFinishInflate,
        // which the framework calls only when this view itself is inflated from XML.
        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier("view_marketplace"), this, true);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(
                mIdentifierUtils.getItemIdByIdentifier("partner_options_recycler_view"));
        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Every item gets the same InsetMarginItemDecoration. The list is marked fixed size, so
        // adapter content changes do not re-measure the RecyclerView.
        mRecyclerView.addItemDecoration(new InsetMarginItemDecoration(4, 0, 4, 0));
        mRecyclerView.setHasFixedSize(true);
    }

    public void setProduct(final Product product) {
        // Partners are appended, so calling this again adds the new product's partners after the
        // existing ones, duplicates included.
        mPartnerList.addAll(product.getMarketPlaceInfo().getPartnerList());
        // The adapter and its handler are created only on the first call and keep that first
        // product, which the handler passes to the product presenter.
        if (mMarketplacePartnerOptionsListAdapter == null) {
            mMarketplacePartnerOptionsListAdapter = new MarketplacePartnerOptionsListAdapter(getContext(), product,
                    new MarketplacePartnerOptionsListAdapter.MarketplaceCellHandler() {
                        @Override
                        public void onPartnerCellSelected(final MarketplaceCellView marketplaceCellView) {
                            // Selection is ignored until setFreight has built the map and the map
                            // holds an entry for this partner's id; a partner without a freight
                            // quote changes nothing.
                            if (mPartnerFreightMap != null && mPartnerFreightMap.get(marketplaceCellView.getPartner().getId()) != null) {
                                mFreightResultView.setFreight(mPartnerFreightMap.get(marketplaceCellView.getPartner().getId()));
                                mPaymentPresenter.onPartnerSelected(marketplaceCellView.getPartner());
                                mProductPresenter.onPartnerSelected(product, marketplaceCellView.getPartner());
                                // Invalidating the decorations makes the RecyclerView recompute
                                // item offsets and redraw after the selection changes.
                                mRecyclerView.invalidateItemDecorations();
                            }
                        }
                    });
            mRecyclerView.setAdapter(mMarketplacePartnerOptionsListAdapter);
        }
    }

    public void showProgressbar(boolean shouldShowOrHide) {
        // Needs the adapter, so setProduct must have been called first.
        mMarketplacePartnerOptionsListAdapter.showProgressBar(shouldShowOrHide);
    }

    /**
     * Observable.from over a list with no scheduler runs synchronously, so the map is stored and
     * passed to the adapter before this method returns. toMap keeps the last product for a
     * repeated store id. For example, products with store ids "1" and "2" give a two-entry map,
     * and a cell whose partner id is "2" then finds its freight.
     */
    public void setFreight(final Freight freight) {
        // Index the freight products by store id
        Observable.from(freight.getFreightOptions().getProducts())
                .toMap(new Func1<FreightProduct, String>() {
                    @Override public String call(final FreightProduct freightProduct) {
                        return freightProduct.getStoreId();
                    }
                }, new Func1<FreightProduct, FreightProduct>() {
                    @Override public FreightProduct call(final FreightProduct freightProduct) {
                        return freightProduct;
                    }
                }).doOnNext(new Action1<Map<String, FreightProduct>>() {
                    @Override public void call(final Map<String, FreightProduct> stringFreightProductMap) {
                        // Stored before the subscriber runs, so the selection handler reads the
                        // same map the adapter receives.
                        mPartnerFreightMap = stringFreightProductMap;
                    }
                })
                .subscribe(new Action1<Map<String, FreightProduct>>() {
                    @Override public void call(final Map<String, FreightProduct> stringFreightProductMap) {
                        mMarketplacePartnerOptionsListAdapter.setFreight(stringFreightProductMap);
                    }
                });
    }

    public void setMarketplaceHandlers(PaymentOptionsPresenter mPaymentPresenter,
            FreightResultView freightResultView, ProductPresenter productPresenter) {
        this.mPaymentPresenter = mPaymentPresenter;
        this.mFreightResultView = freightResultView;
        this.mProductPresenter = productPresenter;
    }

    public String getSelectedPartner() {
        // Returns the id of the partner the adapter reports as selected, and requires setProduct
        // to have created the adapter.
        return mMarketplacePartnerOptionsListAdapter.getSelectedPartner().getId();
    }
}
