/*
 * Builds a dialog whose pager shows one child page per payment option of a product, with tabs
 * above it. newInstance stores the product in the arguments, onCreate reads it back, and
 * onCreateView builds the pager and tabs from it, so the argument must be set before the fragment
 * is created. The adapter gets the product and the child fragment manager, and the tab colorizer
 * gets this fragment.
 */
package com.b2w.droidwork.fragment.product;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.product.paymentoption.PaymentOptionPagerAdapter;
import com.b2w.droidwork.customview.SlidingTabLayout;
import com.b2w.droidwork.model.product.Product;

/**
 * Full-screen installment table of a product: one tab per payment option, the brand card first.
 */
public class PaymentOptionDialogFragment extends DialogFragment {

    IdentifierUtils mIdentifierUtils;
    private Product mProduct;

    public static PaymentOptionDialogFragment newInstance(Product product) {
        PaymentOptionDialogFragment fragment = new PaymentOptionDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so a fragment the system re-creates still
        // finds the product.
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentifierUtils = IdentifierUtils.getInstance(getActivity());
        // This cast depends on newInstance having stored a Product under the same key.
        mProduct = (Product) getArguments().getSerializable("product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_payment_option_dialog"), container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("payment_option_pager"));
        // The pages are nested inside this dialog, so they belong to the child fragment manager.
        viewPager.setAdapter(new PaymentOptionPagerAdapter(getActivity(), getChildFragmentManager(), mProduct));

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(mIdentifierUtils.getItemIdByIdentifier("payment_option_tabs"));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new PaymentOptionTabColorizer(this));
        slidingTabLayout.setViewPager(viewPager);

        return view;
    }
}
