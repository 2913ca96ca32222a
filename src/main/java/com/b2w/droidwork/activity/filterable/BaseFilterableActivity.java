/*
 * Base for list screens with a sort spinner and a right-side filter drawer. onCreate calls the
 * subclass's init() first, then wires the views it assigned: the filter label toggles the drawer,
 * and the spinner gets getSortAdapter() or is hidden. The menu inflates menu_filter with search,
 * and mIconVisible controls both the search item and the cart view. Any options item resets them
 * to visible and fully opaque. setFragment swaps content by layout identifier, and the back key
 * closes an open drawer before leaving.
 */
package com.b2w.droidwork.activity.filterable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.customview.FilterDrawerLayout;
import com.b2w.droidwork.model.enums.sort.ISortParams;

public abstract class BaseFilterableActivity extends BaseActionBarActivity {

    protected Boolean mIconVisible = true;

    protected Boolean mHasBackButton = true;

    protected IdentifierUtils mIdentifierUtils;

    protected FilterDrawerLayout mFilterDrawerLayout;
    protected FrameLayout mFilterFrameLayout;
    protected TextView mFilter;

    protected Spinner mSortParamsSpinner;

    protected Drawable mSearchIconDrawable;

    protected FragmentManager mFragmentManager;

    /**
     * Defaults to 0; this class only stores and returns it through the accessors below.
     */
    protected Integer mLastFilterPosition = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getSupportFragmentManager();
        mIdentifierUtils = IdentifierUtils.getInstance(BaseFilterableActivity.this);

        // Inicializa subclasses
        init();

        // init() has already run, so subclasses must assign mFilter, mFilterDrawerLayout and
        // mSortParamsSpinner there; a null mFilter skips the drawer wiring.
        if (mFilter != null) {
            mFilter.setOnClickListener(onFilterClicked());
            // Locked closed so a swipe cannot open the drawer; the filter label's click opens and
            // closes it in code.
            mFilterDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // A null adapter hides the spinner; otherwise getSortAdapter() is called a second time,
        // and that second result is the adapter actually set.
        if (getSortAdapter() == null) {
            mSortParamsSpinner.setVisibility(View.GONE);
        } else {
            mSortParamsSpinner.setAdapter(getSortAdapter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarColor();
    }

    protected abstract ISortParams getSelectedSort();

    protected abstract SpinnerAdapter getSortAdapter();

    protected abstract void init();

    public abstract void loadFiltered(String filter);

    private View.OnClickListener onFilterClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (mFilterDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mFilterDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mFilterDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(mIdentifierUtils.getMenuByIdentifier("menu_filter"), menu);
        setupSearchView(menu);
        return true;
    }

    @Override
    protected void setSearchViewColor(final Menu menu) {
        if (mSearchView != null) {
            mSearchView.tintSearchView(mToolbarTextColor);
            MenuItem searchItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search"));
            // SRC_ATOP tints the icon's opaque pixels with the toolbar text colour and keeps its
            // shape.
            searchItem.getIcon().setColorFilter(mToolbarTextColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search"));

        if (searchItem != null) {
            // The icon drawable is kept so that resetIcons can restore its alpha later.
            mSearchIconDrawable = searchItem.getIcon();
            searchItem.setVisible(mIconVisible);

            // The cart view follows the same flag as the search item, and this only happens when
            // the menu has a search item.
            if (mIconVisible) {
                mCartMenuView.setVisibility(View.VISIBLE);
            } else {
                mCartMenuView.setVisibility(View.GONE);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item selection sets the icons back to visible and opaque before the base
        // class handles it.
        resetIcons();
        return super.onOptionsItemSelected(item);
    }

    protected void setFragment(final String layoutIdentifier, final Fragment fragment) {
        mFragmentManager.beginTransaction()
                .replace(mIdentifierUtils.getItemIdByIdentifier(layoutIdentifier), fragment)
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commitAllowingStateLoss();
    }

    protected void resetIcons() {
        mIconVisible = true;
        if (mCartMenuView != null) {
            mCartMenuView.setAlpha(1f);
        }
        if (mSearchIconDrawable != null) {
            // Drawable alpha runs from 0 to 255 while view alpha runs from 0 to 1, so both values
            // mean fully opaque.
            mSearchIconDrawable.setAlpha(255);
        }
    }

    @Override
    public void onBackPressed() {
        // Needs mFilterDrawerLayout set by init(); an open drawer takes the back press so the
        // screen stays.
        if (mFilterDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mFilterDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    public Integer getLastFilterPosition() {
        return mLastFilterPosition;
    }

    public void setLastFilterPosition(final Integer lastFilterPosition) {
        mLastFilterPosition = lastFilterPosition;
    }

}
