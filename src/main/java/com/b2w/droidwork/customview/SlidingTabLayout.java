/*
 * Keeps a horizontally scrollable row of tab labels in step with a ViewPager. setViewPager builds
 * one TextView per adapter page into the inner TabStrip and registers a PageChangeListener. Pager
 * callbacks then go two ways: TabStrip.onViewPagerPageChanged stores the position and fraction
 * that onDraw uses, and scrollToTab moves this view. The pager reference is shared by the tab
 * click listeners, the page listener and onAttachedToWindow. Tabs are built only in setViewPager,
 * so later adapter changes show up only after another call.
 */
package com.b2w.droidwork.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager, with an indicator under the selected tab that follows
 * the pager while it scrolls. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator color of the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on each draw with the selected position, and during a scroll with the next
         * position as well.
         */
        int getIndicatorColor(int position);
    }

    /**
     * These dip and sp values are scaled by display density where they are used; 24 dp is the
     * margin kept to the left of a tab that is scrolled to.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    /**
     * Opaque colour used when no TabColorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final TabStrip mTabStrip;
    /**
     * Title offset in pixels, fixed at construction.
     */
    private final int mTitleOffset;
    private ViewPager mViewPager;
    private PageChangeListener mPageChangeListener;
    /**
     * Read only while tabs are built, so changing it has no effect until setViewPager runs again.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when the tabs are narrower than this view.
        setFillViewport(true);

        // Example: at density 2.0 the offset is 48 px; the cast drops fractional pixels.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mTabColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Gives every tab the same share of the width. Call before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Builds one tab per page, titled with the adapter's page title, and follows the pager from
     * then on. The pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs and the previous pager's listener are dropped first, so a second call
        // neither duplicates tabs nor leaves the old pager driving this view.
        mTabStrip.removeAllViews();
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // Passing null only clears the strip and detaches.
        if (viewPager != null) {
            mPageChangeListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView();
            tabView.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Width 0 with weight 1 makes the LinearLayout split the width equally; without
                // the flag each tab wraps its text.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(params);
            }
            // Copied into a final local so that each click listener captures its own index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks the current page's tab before any page event arrives.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
    }

    private TextView createTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);

        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background for touch feedback when the theme defines one;
        // otherwise the tab has no background.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId);
        }

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Aligns the row with the current page on attach; if no tab exists yet, scrollToTab
        // returns at once.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab, moved by the offset in pixels, sits one title offset from the left
     * edge (the first tab stays at the edge).
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        // Covers calls made before the tabs are built and positions past the last tab.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Example: a tab at left 400 with offset 0 and a title offset of 48 gives scrollX 352; the
        // first tab at rest gives 0, so it stays flush with the edge.
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= mTitleOffset;
        }
        // HorizontalScrollView clamps the target to its scroll range, so a negative value ends at
        // 0.
        scrollTo(targetScrollX, 0);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state the pager reported; onPageSelected reads it.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no tab, such as pages added after the tabs were built.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Example: an offset of 0.5 on a 300 px tab adds 150 px, so the row scrolls halfway
            // toward the next tab while the page is dragged.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A tap moves the pager without scroll callbacks, so the indicator is placed here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Every tab is reset, so only the new page's tab stays selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    /**
     * Holds the tabs and draws the indicator under the selected one, blended toward the next tab
     * while the pager is between pages.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * One Paint is reused on every draw.
         */
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        private TabColorizer mTabColorizer;
        private int mSelectedPosition;
        /**
         * Fraction from 0 to 1 of the way toward the next tab, as onPageScrolled gives it.
         */
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int getIndicatorColor(int position) {
            return mTabColorizer != null ? mTabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn when there are no tabs or the stored position is past the last tab.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = getIndicatorColor(mSelectedPosition);

            // Interpolates only during a scroll and only when a next tab exists; the last tab's
            // indicator uses its own bounds.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                int nextColor = getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // At offset 0 this gives the current colour, and it nears the next colour as
                    // the offset reaches 1.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Example: offset 0.25 with the current left at 0 and the next left at 200 gives a
                // left of 50; the right edge moves the same way.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mIndicatorPaint.setColor(color);
            // The bar runs along the strip's bottom edge, at the scaled indicator thickness.
            canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mIndicatorPaint);
        }

        /**
         * Mixes two colors: a ratio of 1 gives the first, 0 the second.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Example: ratio 0.25 with red 255 in color1 and 0 in color2 gives 63.75, which
            // becomes 63.
            float inverseRatio = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            // Alpha is not blended: Color.rgb always returns an opaque colour.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
