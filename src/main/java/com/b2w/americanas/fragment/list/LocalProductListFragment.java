/*
 * Shows the product list a highlight item already holds, so no request is made. newInstance stores
 * the item in the arguments, onCreateView reads it back, and loadData either attaches a grid
 * adapter over its products or swaps in the empty view. In both cases the content is then shown.
 */
package com.b2w.americanas.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.adapter.LocalProductGridListAdapter;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.HighlightItem;
import com.b2w.droidwork.model.product.ProductList;

/**
 * Two-column grid of the products a highlight item already carries, so nothing is requested.
 */
public class LocalProductListFragment extends BaseListFragment<ProductList> {

    private static final String HIGHLIGHT_ITEM = "highlightItem";

    private HighlightItem mHighlightItem;

    public static LocalProductListFragment newInstance(HighlightItem highlightItem) {
        LocalProductListFragment fragment = new LocalProductListFragment();
        Bundle args = new Bundle();
        // The item goes in as a Serializable, so it is kept with the arguments when the fragment
        // is recreated.
        args.putSerializable(HIGHLIGHT_ITEM, highlightItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadData dereferences this field, so it has to be read before loadData runs.
        mHighlightItem = (HighlightItem) getArguments().getSerializable(HIGHLIGHT_ITEM);
        return view;
    }

    @Override
    public View getEmptyViewResource() {
        // mListView is passed only to supply layout params; attachToRoot false leaves the
        // attaching to setContentView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_product, mListView, false);
        ((TextView) view.findViewById(R.id.textView)).setText(R.string.message_no_product_category);
        return view;
    }

    /**
     * Runs on every start; the adapter is set only once.
     */
    @Override
    public void loadData() {
        if (mHighlightItem.hasProductList()) {
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(new LocalProductGridListAdapter(getActivity(), mHighlightItem.getProductList()));
            }
        } else {
            setContentView(getEmptyViewResource());
        }
        // Reached on both branches, so the loading state ends whether the products or the empty
        // message are shown.
        setContentShown(true);
    }
}
