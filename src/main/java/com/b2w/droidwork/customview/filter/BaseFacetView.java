/*
 * Base for filter rows that toggle a facet. A click on the row flips the CheckBox, and the
 * checkbox change reloads the results with the facet's params and records an analytics event.
 * Subclasses must assign mTitle, mCheckBox and mFacet before either listener fires, because the
 * handlers use these fields without null checks.
 */
package com.b2w.droidwork.customview.filter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.filterable.BaseFilterableActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.model.filter.IFacet;

public abstract class BaseFacetView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected Boolean mIsFacetDepto = false;

    protected IFacet mFacet;

    protected TextView mTitle;

    protected CheckBox mCheckBox;

    protected IdentifierUtils mIdentifierUtils;

    protected BaseFacetView(Context context) {
        super(context, null);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
    }

    public String getTitle() {
        // Returns an empty string until a subclass has bound mTitle.
        return mTitle == null ? "" : mTitle.getText().toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mTitle.setSelected(isChecked);

        ((BaseFilterableActivity)getContext()).loadFiltered(mFacet.getParams());

        AnalyticsHelper.getInstance(getContext()).trackADBMobileFacetFilter(mFacet.getTitle(), mFacet.getParams());
    }

    @Override
    public void onClick(View view) {
        // Only toggles the CheckBox; the reload happens in onCheckedChanged, which fires when the
        // checked state changes.
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

}
