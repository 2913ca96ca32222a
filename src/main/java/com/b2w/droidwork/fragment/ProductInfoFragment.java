/*
 * Shows a product's technical specifications as a list. The product is either passed as a
 * serialized argument or fetched by id from the catalog service, and loadData chooses which path
 * to take. setupView inflates the layout, builds the adapter from the spec list, installs the
 * content and shows it. Data loads on every resume, and screen analytics fire when the fragment
 * becomes visible with a product known.
 */
package com.b2w.droidwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.b2w.droidwork.adapter.ProductInfoAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.network.service.CatalogApiService;

import java.util.Arrays;

import rx.android.schedulers.AndroidSchedulers;

public class ProductInfoFragment extends CustomProgressFragment<ProductList> {

    private Product mProduct;
    private ProductInfoAdapter mAdapter;
    private CatalogApiService mCatalogApiService;
    private ListView mListView;
    private String mProductId;
    private Toolbar mToolbar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCatalogApiService = new CatalogApiService(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // A serialized "product" argument takes priority. Without it, "productId" is read and the
        // product is fetched later.
        if(bundle.containsKey("product")) {
            mProduct = (Product) bundle.getSerializable("product");
        } else {
            mProductId = bundle.getString("productId");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Requires mProduct to be non-null. The content view is rebuilt each time, and mListView is
     * set while it is built.
     */
    private void setupView() {
        mView = createContentView();

        mAdapter = new ProductInfoAdapter(getActivity(), mProduct.getSpecTecsList());

        mListView.setAdapter(mAdapter);

        setContentView(mView);
        setContentShown(true);
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_product_info"), null);

        mListView = (ListView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("product_info_list"));

        return mView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, before the superclass. Once a fetched product is stored in
        // mProduct, later resumes go straight to setupView without another request.
        loadData();
        super.onResume();
    }

    @Override
    public void loadData() {
        if (mProduct == null) {
            // The product id is wrapped in a one-element list, and the result is delivered to
            // onNext.
            mCatalogApiService.getProductsById(Arrays.asList(new String[]{mProductId}), false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindToLifecycle())
                    .subscribe(this);
        } else {
            setupView();
        }
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Tracking happens only when the product is already known, so visibility that arrives
        // before the fetch finishes records nothing.
        if (isVisibleToUser && mProduct != null) {
            AnalyticsHelper.getInstance(getActivity()).trackScreen(mIdentifierUtils.getStringByIdentifier("analytics_key_product_tech_spec"));
            AnalyticsHelper.getInstance(getActivity()).trackADBMobileScreen(mIdentifierUtils.getStringByIdentifier("omniture_key_product_spec_tec", mProduct.getProdId()), null);
        }
    }

    @Override
    public void onNext(ProductList productList) {
        // Only the first product returned is used. An empty list leaves the fragment unchanged.
        if (productList.hasProducts()) {
            mProduct = productList.getProductList().get(0);
            setupView();
            mAdapter = new ProductInfoAdapter(getActivity(), mProduct.getSpecTecsList());
            mListView.setAdapter(mAdapter);
            onCompleted();

        }
    }
}
