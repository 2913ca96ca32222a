/*
 * Renders one selectable value inside a facet group: its title or star rating, its result count
 * and a checkbox. setFacetItem binds the data; for enabled items it wires row clicks and checkbox
 * changes into BaseFacetView's reload flow, while disabled items hide the checkbox and count and
 * are set disabled. After a change in checked state, the checkbox is swapped for a progress
 * spinner.
 */
package com.b2w.droidwork.customview.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.model.filter.FacetItem;

public class FacetItemView extends BaseFacetView {

    private ProgressBar mProgressBar;

    private RatingBar mRatingBar;

    private TextView mTotalCount;

    public FacetItemView(Context context, Boolean facetDepto) {
        super(context);
        mIsFacetDepto = facetDepto;
        setOrientation(HORIZONTAL);

        // Department facets use their own layout; both layouts must contain every id looked up
        // below.
        String layout = mIsFacetDepto ? "view_facet_item_depto" : "view_facet_item";
        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier(layout), this, true);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.getMaxHeight(getContext())));

        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_progress_bar"));
        mCheckBox = (CheckBox) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_item_selected"));
        mTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_item_title"));
        mRatingBar = (RatingBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_rating"));
        mTotalCount = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_item_count"));
    }

    public void setFacetItem(FacetItem facetItem) {
        mFacet = facetItem;

        // A rating facet shows stars instead of text, except a zero rating, which falls back to
        // the title. The title is made INVISIBLE rather than GONE so the row keeps its size.
        if (facetItem.isRatingFacet() && !facetItem.isZeroRatingFacet()) {
            mTitle.setVisibility(View.INVISIBLE);
            mRatingBar.setVisibility(View.VISIBLE);
            mRatingBar.setRating(facetItem.getRatingValue());
        } else {
            mTitle.setText(facetItem.getTitle());
        }

        mTotalCount.setText(String.valueOf(facetItem.getCount()));

        // The checked state is set before the listener is attached, so binding an item that is
        // already selected does not start a reload.
        if (facetItem.isEnabled()) {
            mTitle.setSelected(facetItem.isSelected());
            mCheckBox.setChecked(facetItem.isSelected());
            // a click anywhere on the row toggles the CheckBox, whose change listener then loads the filtered results
            setOnClickListener(this);
            mCheckBox.setOnCheckedChangeListener(this);
        } else {
            mCheckBox.setVisibility(View.INVISIBLE);
            mTotalCount.setVisibility(View.INVISIBLE);
            mTitle.setEnabled(false);
            this.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The swap happens after the base class has started the filtered load.
        super.onCheckedChanged(buttonView, isChecked);
        mCheckBox.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
