/*
 * Builds a padded text view in code, wraps it in a ScrollView, and uses the product's name as the
 * activity title.
 */
package com.b2w.americanas.lasa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.model.offer.LasaProduct;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the description of the store product in the activity's "product" extra, under its name.
 * The description may hold HTML.
 */
public class LasaProductDescriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment take part in the menu callbacks, so onPrepareOptionsMenu below is
        // called.
        setHasOptionsMenu(true);

        // Cast directly, so the activity must be started with a LasaProduct under "product"; the
        // name and description are both read from it.
        LasaProduct product = (LasaProduct) getActivity().getIntent().getSerializableExtra("product");
        getActivity().setTitle(product.getName());

        int padding = (int) getResources().getDimension(R.dimen.padding_big);
        TextView descriptionView = new TextView(getActivity());
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        descriptionView.setTextColor(getResources().getColor(R.color.text_color_gray));
        descriptionView.setPadding(padding, padding, padding, padding);
        // defaultString turns a null description into "", so Html.fromHtml never gets null; tags
        // in the text are rendered as styled text, not shown.
        descriptionView.setText(Html.fromHtml(StringUtils.defaultString(product.getDescription())));

        ScrollView scrollView = new ScrollView(getActivity());
        // The ScrollView lets a long description scroll; this text view is its only child.
        scrollView.addView(descriptionView);
        return scrollView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search is hidden on the store screens.
        menu.findItem(R.id.action_search).setVisible(false);
    }
}
