/*
 * Shows a facet group: a title, a checkbox used only for department facets, and a list of item
 * rows that collapses to a few lines with an expandable footer. setFacet must be called before
 * setFacetItemViewList, because the latter casts mFacet to Facet and reads its items. Item rows
 * are supplied from outside and reparented into this view's container. The heights of the
 * collapsed and expanded states come from a fixed row height and are handed to
 * ExpandableFooterView.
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
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.expandable.ExpandableFooterView;
import com.b2w.droidwork.model.filter.Facet;
import com.b2w.droidwork.model.filter.FacetItem;

import java.util.List;

public class FacetView extends BaseFacetView {

    private static final int MAX_VISIBLE_ITEMS = 3;

    /**
     * Static, so the value set by the latest setFacetItemViewList call is shared by every
     * FacetView and read by both size methods.
     */
    private static int VISIBLE_LINES_COUNT = 0;

    /**
     * Shadows the base class field of the same name; this class reads only its own copy.
     */
    private Boolean mIsFacetDepto = false;

    private ExpandableFooterView mExpandableFooterView;

    private LinearLayout mFacetItemsLayout;

    private ProgressBar mProgressBar;

    public FacetView(Context context, Boolean facetDepto) {
        super(context);
        // 52 and 2 are converted to pixels by DimensionUtils; 52 serves as the height of each item
        // row when the container is sized.
        mCardHeightInPx = DimensionUtils.dimenInPixels(context, 52);
        mFooterMarginInPx = DimensionUtils.dimenInPixels(context, 2);
        setOrientation(VERTICAL);
        mIsFacetDepto = facetDepto;
        String layout = mIsFacetDepto ? "view_facet_depto" : "view_facet";
        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier(layout), this, true);

        setBackgroundResource(mIdentifierUtils.getDrawableIdByIdentifier("bg_facet_container"));
        setPadding(0, 0, 0, 16);
        mCheckBox = (CheckBox) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_selected"));
        mTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_title"));
        mExpandableFooterView = (ExpandableFooterView) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_items_see_more"));

        mFacetItemsLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_items_layout"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_progress_bar"));
        mFacetItemsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mFacetItemsLayout.setDividerDrawable(mIdentifierUtils.getDrawableByIdentifier("divider_vertical_filter"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        if (mProgressBar != null) {
            mCheckBox.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private int mCardHeightInPx = 0;
    private int mFooterMarginInPx = 0;

    /**
     * @return The sum of {@link #getContainerOriginalSize}, {@link #mFooterMarginInPx} and the height of the cards beyond {@link #VISIBLE_LINES_COUNT}
     */
    private int getContainerNewSize() {
        // Example with mCardHeightInPx 52, mFooterMarginInPx 2, 10 items and 3 visible lines: 156
        // + 2 + 52 × 7 = 522.
        return getContainerOriginalSize() + mFooterMarginInPx + mCardHeightInPx * (((Facet) mFacet).getFacetItemList().size() - VISIBLE_LINES_COUNT);
    }

    /**
     * @return The product of {@link #mCardHeightInPx} * {@link #VISIBLE_LINES_COUNT}
     */
    private int getContainerOriginalSize() {
        return mCardHeightInPx * VISIBLE_LINES_COUNT;
    }

    public void setFacet(Facet facet) {
        mFacet = facet;
        resetView();
        mTitle.setText(mFacet.getTitle());
        // Only department facets toggle as a whole; other groups hide the checkbox and act as
        // headers.
        if (mIsFacetDepto) {
            setOnClickListener(this);
            mCheckBox.setOnCheckedChangeListener(this);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    private void resetView() {
        // Restores wrap-content height and hides the footer, so a view rebound to a smaller facet
        // does not keep a previous collapsed height.
        mFacetItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mExpandableFooterView.setVisibility(View.GONE);
        mExpandableFooterView.resetView();
        mTitle.setSelected(mFacet.isSelected());
        if (mIsFacetDepto) {
            mCheckBox.setEnabled(mFacet.isEnabled());
            // The listener is detached while the checked state is set, so rebinding does not start
            // a reload, and is then attached again.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(mFacet.isSelected());
            mCheckBox.setOnCheckedChangeListener(this);
        }
    }

    public void setFacetItemViewList(List<FacetItemView> facetItemViewList) {
        Facet facet = (Facet) mFacet;

        mFacetItemsLayout.removeAllViews();

        // facetItemViewList must hold at least as many views as the facet has items; view i is
        // bound to item i.
        for (int i = 0; i < facet.getFacetItemList().size(); i++) {

            FacetItem facetItem = (FacetItem) facet.getFacetItemList().get(i);
            FacetItemView facetItemView = facetItemViewList.get(i);
            facetItemView.setFacetItem(facetItem);

            // A view can have only one parent, and addView throws for a child that is still
            // attached, so any row still attached elsewhere is removed first.
            LinearLayout parent = (LinearLayout) facetItemView.getParent();

            if (parent != null) {
                parent.removeView(facetItemView);
            }

            mFacetItemsLayout.addView(facetItemView);
        }

        // At least three lines stay visible, more when more items are selected; for example, 5
        // selected items give 5.
        VISIBLE_LINES_COUNT = Math.max(MAX_VISIBLE_ITEMS, facet.getSelectedFacets().size());

        // With 4 items and 3 visible lines, the container is clamped to 3 row heights and the
        // footer can expand it to the full size.
        if (facet.getFacetItemList().size() > VISIBLE_LINES_COUNT) {
            mFacetItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getContainerOriginalSize()));
            mExpandableFooterView.setVisibility(View.VISIBLE);
            mExpandableFooterView.setExpandableContainer(mFacetItemsLayout, getContainerOriginalSize(), getContainerNewSize());
        }
    }
}
