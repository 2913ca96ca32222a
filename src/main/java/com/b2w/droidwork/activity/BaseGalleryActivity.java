/*
 * Full-screen image pager whose action bar, system bars and page counter hide themselves: one
 * second after creation they hide, a photo tap brings them back, and they hide again two seconds
 * later. The counter shows the current page, counted from 1, and the total. Subclasses supply the
 * pager adapter; the screen shows no cart and no options menu.
 */
package com.b2w.droidwork.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.BaseViewPagerGalleryAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class BaseGalleryActivity extends BaseActionBarActivity {

    protected TextView mGalleryCountTextView;
    protected ViewPager mViewPager;
    private BaseViewPagerGalleryAdapter mAdapter;

    /**
     * Delay in millis before the first hide after the activity is created
     */
    private static final int START_HIDE_DELAY_MILLIS = 1000;

    /**
     * Delay in millis before hiding the controls again after they are shown
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 2000;

    /**
     * Built during construction on the main thread, so the hide runs there too.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    private int mCountStringRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IdentifierUtils identifierUtils = IdentifierUtils.getInstance(this);
        setContentView(identifierUtils.getLayoutByIdentifier("activity_gallery"));

        // The string takes two arguments: current page and page count.
        mCountStringRes = identifierUtils.getStringIdByIdentifier("gallery_count");

        mViewPager = (ViewPager) findViewById(identifierUtils.getItemIdByIdentifier("pager"));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // i starts at 0, so selecting the third of five pages formats 3 and 5.
                mGalleryCountTextView.setText(getString(mCountStringRes,
                        (i + 1),
                        mAdapter.getCount())
                );
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mGalleryCountTextView = (TextView) findViewById(identifierUtils.getItemIdByIdentifier("gallery_count"));

        mAdapter = createViewPagerAdapter();
        mAdapter.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v2) {
                show();
            }
        });

        // Sets the text for the starting page directly, numbered 1.
        mGalleryCountTextView.setText(getString(mCountStringRes, 1, mAdapter.getCount()));
        mViewPager.setAdapter(mAdapter);
    }

    private void show() {
        // setSystemUiVisibility exists only from Honeycomb; older devices just show the action bar
        // and counter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        getSupportActionBar().show();
        // Each tap restarts the two-second countdown, so the controls stay up while the user keeps
        // tapping.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);

        mGalleryCountTextView.setVisibility(View.VISIBLE);
    }

    private void hide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        getSupportActionBar().hide();

        // INVISIBLE keeps the counter's layout space, so nothing shifts when it reappears.
        mGalleryCountTextView.setVisibility(View.INVISIBLE);
    }

    private void delayedHide(int delayMillis) {
        // Clearing first keeps at most one hide pending: a tap during the first second replaces
        // the one-second hide with a two-second one.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created
        delayedHide(START_HIDE_DELAY_MILLIS);
    }

    @Override
    protected boolean hasCart() {
        // Tells the base activity this screen shows no cart.
        return false;
    }

    protected abstract BaseViewPagerGalleryAdapter createViewPagerAdapter();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

}
