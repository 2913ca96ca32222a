/*
 * A ScrollView that, on each scroll change, drives three effects from the new offset. It shifts a
 * header view at a reduced rate, fades a toolbar's title and background colors once the header is
 * mostly scrolled past, and slides a fixed item in when scrolling up and out when scrolling down.
 * Callers register the header, toolbar and fixed item through the setters; the header and
 * fixed-item effects skip their work while their view is unset. The toolbar fade listeners write
 * to mToolbar, so setToolbar has to come before the threshold is first crossed.
 * checkKeyboardVisible reports keyboard state, which holds back the fixed item's visibility
 * changes while the keyboard is open and restores the last requested state when it closes.
 */
package com.b2w.droidwork.customview.parallax;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ScrollView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class ParallaxScrollView extends ScrollView {
    /**
     * The default parallax factor, higher values means more latency to the parallaxed view when scrolling
     */
    private static final float DEFAULT_PARALLAX_FACTOR = 1.9f;
    /**
     * Minimum change in scroll offset between two scroll events for the fixed item to react inside
     * the sliding zone; smaller moves leave it as it is.
     */
    private static final int SCROLL_THRESHOLD = 2;
    /**
     * Added to scrollY as a raw number in animateToolbar's threshold test; unlike other sizes here
     * it is not passed through dimenInPixels.
     */
    private static final float DEFAULT_TOOLBAR_HEIGHT = 56;
    /**
     * Fraction of the header height that scrollY plus the toolbar height must pass for the toolbar
     * to turn opaque; with a 400 px header the switch is at 280.
     */
    private static final float DEFAULT_TOOLBAR_THRESHOLD = 0.7f;

    /**
     * The height of the action bar
     */
    private float mToolbarHeight = DEFAULT_TOOLBAR_HEIGHT;

    /**
     * The parallax factor
     */
    private float mParallaxFactor = DEFAULT_PARALLAX_FACTOR;

    /**
     * The threshold which controls when action bar changes background color
     */
    private float mToolbarThreshold = DEFAULT_TOOLBAR_THRESHOLD;

    private Context mContext;
    private ParallaxedView mParallaxedView;
    /**
     * mFixedViewOffset comes from setFixedItem and mFixedViewOffsetNormalizer is set below
     * Lollipop; both feed showingPoint in animateFixedItems.
     */
    private int mFixedViewOffset, mFixedViewOffsetNormalizer = 0;
    private Toolbar mToolbar;
    private View mFixedView;
    private int mParallaxHeight;
    private IdentifierUtils mIdentifierUtils;
    /**
     * mLastScrollY keeps the previous offset so animateFixedItems can tell the scroll direction;
     * mStatusBarHeight is fixed at 25 through dimenInPixels in init.
     */
    private int mScreenHeight, mLastScrollY, mStatusBarHeight;
    /**
     * Latest offset, kept so performAnimations() can replay all effects without a scroll event.
     */
    private int mScrollY;

    /**
     * Slide state of the fixed item: shown in the sliding zone, in the middle of sliding out, and
     * whether the last scroll moved toward the top.
     */
    private Boolean
            mIsFixedOnScreen = false,
            mFixedViewClosing = false,
            mIsGoingUp = false;

    /**
     * mToolbarVisible stops the color fade from restarting on every event; mVisibility is the last
     * requested fixed-item visibility, kept even while mKeyboardOpen holds it back.
     */
    private boolean
            mToolbarVisible = false,
            mVisibility = true,
            mKeyboardOpen = false;

    public ParallaxScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads parallax_factor from XML, falling back to 1.9, and caches the screen and status bar
     * heights used by animateFixedItems; attrs is null for the code-only constructor, so only the
     * default applies there.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);
        mParallaxFactor = typeArray.getFloat(R.styleable.ParallaxScroll_parallax_factor, DEFAULT_PARALLAX_FACTOR);
        typeArray.recycle();

        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(mContext);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        mScreenHeight = displayMetrics.heightPixels;
        mStatusBarHeight = DimensionUtils.dimenInPixels(mContext, 25);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Both offsets are stored before animating, because animateFixedItems reads mLastScrollY
        // to work out direction.
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollY = t;
        mLastScrollY = oldt;

        performAnimations(t);
    }

    /**
     * Runs the effects in a fixed order; the fixed item compares scrollY with mLastScrollY from
     * the last scroll event, so a manual call with a new value measures direction against that
     * older offset.
     */
    public void performAnimations(int scrollY) {
        animateParallax(scrollY);
        animateToolbar(scrollY);
        animateFixedItems(scrollY, mLastScrollY);
    }

    public void performAnimations() {
        performAnimations(mScrollY);
    }

    /**
     * Below the hide threshold minus 56 (through dimenInPixels), the header moves at scrollY / factor,
     * so scrollY = 190 with factor 1.9 gives an offset of 100. Past that point the offset becomes -scrollY.
     */
    private void animateParallax(int scrollY) {
        float parallaxFactor = mParallaxFactor;

        if (mParallaxedView != null) {
            if (scrollY > mParallaxedView.hideThreshold() - DimensionUtils.dimenInPixels(mContext, 56)) {
                mParallaxedView.setOffset(-(float)scrollY);
            } else {
                mParallaxedView.setOffset((scrollY / parallaxFactor));
            }

            mParallaxedView.animateNow();
        }
    }

    private void animateToolbar(int scrollY) {
        // Caches the header height the first time it is nonzero; while it is still zero, as before
        // layout, it is read again on each call.
        if (mParallaxHeight == 0 && mParallaxedView != null && mParallaxedView.view != null && mParallaxedView.view.get() != null) {
            mParallaxHeight = mParallaxedView.view.get().getHeight();
        }

        // Colors are looked up by resource name, and all four animators are built on every call,
        // but only two of them start, and only when the state flips.
        Integer initialColor = (Integer)mIdentifierUtils.getColorByIdentifier("color_transparent");
        Integer finalColor = (Integer)mIdentifierUtils.getColorByIdentifier("color_primary");
        Integer finalTitleColor = (Integer) mIdentifierUtils.getColorByIdentifier("white");

        ValueAnimator toolbarColorAnimationTitleIn = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, finalTitleColor);
        ValueAnimator toolbarColorAnimationTitleOut = ValueAnimator.ofObject(new ArgbEvaluator(), finalTitleColor, initialColor);

        ValueAnimator toolbarColorAnimationBgrIn = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, finalColor);
        ValueAnimator toolbarColorAnimationBgrOut = ValueAnimator.ofObject(new ArgbEvaluator(), finalColor, initialColor);

        // Example: a 400 px header with threshold 0.7 gives 280, so with the 56 offset the toolbar
        // turns opaque once scrollY exceeds 224 and fades back at 224 or below.
        if ((scrollY + mToolbarHeight) > (mParallaxHeight * mToolbarThreshold)) {
            // Only the crossing starts animations; scrolling on the same side leaves the toolbar
            // alone, so each fade runs once per crossing.
            if (!mToolbarVisible) {
                mToolbarVisible = true;

                ((BaseActionBarActivity)getContext()).showVisibleToolbarIcons();
                toolbarColorAnimationTitleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mToolbar.setTitleTextColor((Integer) animator.getAnimatedValue());
                    }
                });
                toolbarColorAnimationBgrIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mToolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });

                // Title and background fades start together and use the animators' default
                // duration.
                toolbarColorAnimationTitleIn.start();
                toolbarColorAnimationBgrIn.start();
            }
        } else {
            if (mToolbarVisible) {
                mToolbarVisible = false;

                ((BaseActionBarActivity)getContext()).showHiddenToolbarIcons();
                toolbarColorAnimationTitleOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mToolbar.setTitleTextColor((Integer) animator.getAnimatedValue());
                    }
                });
                toolbarColorAnimationBgrOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mToolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });

                toolbarColorAnimationTitleOut.start();
                toolbarColorAnimationBgrOut.start();
            }
        }
    }

    /**
     * Decides whether the fixed item slides in, slides out, stays hidden or rests in place. The
     * decision uses scrollY relative to showingPoint, the scroll direction, and whether the
     * content end has been reached.
     */
    private void animateFixedItems(int scrollY, int lastScrollY) {
        if (mFixedView != null) {
            // Largest offset the content allows; at or past it the sliding-zone branch changes
            // nothing.
            int scrollViewMeasuredHeight = getChildAt(0).getHeight() - getHeight();
            int viewHeight = mFixedView.getHeight();
            // Example: offset 2000, normalizer 0, item height 100, status bar 50 and screen 1800
            // give 2000 + 0 - 1800 + 100 + 50 = 350.
            int showingPoint = mFixedViewOffset + mFixedViewOffsetNormalizer - mScreenHeight + viewHeight + mStatusBarHeight;
            int translationYPosition = 0;

            ViewPropertyAnimator fixedViewPropertyAnimator = mFixedView.animate();

            // Below Lollipop the resting translation becomes 3 and the normalizer -3 through
            // dimenInPixels; showingPoint for this call is already computed, so the normalizer
            // counts from the next call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                translationYPosition = DimensionUtils.dimenInPixels(mContext, 3);
                mFixedViewOffsetNormalizer = - DimensionUtils.dimenInPixels(mContext, 3);
            }

            // Going up means the offset shrank since the last event; equal offsets count as not
            // going up.
            mIsGoingUp = lastScrollY > scrollY ? true : false;

            // Sliding zone: with showingPoint 350, screen 1800 and item height 100, it holds for
            // scrollY above 350 + 1700 = 2050.
            if (scrollY - showingPoint > mScreenHeight - viewHeight) {
                if (scrollY < scrollViewMeasuredHeight && Math.abs(scrollY - lastScrollY) >= SCROLL_THRESHOLD) {
                    // Scrolling up while hidden: place the item one height below its rest, then
                    // animate it back to the resting translation.
                    if (!mIsFixedOnScreen && mIsGoingUp) {
                        mIsFixedOnScreen = true;

                        setFixedViewVisibility(true);
                        mFixedView.setTranslationY(viewHeight);
                        fixedViewPropertyAnimator.translationY(translationYPosition);

                    } else if (mIsFixedOnScreen && !mIsGoingUp) {
                        // Scrolling down while shown: slide the item down by its height and hide
                        // it afterwards; withEndAction needs Jelly Bean, so earlier versions hide
                        // it at once.
                        mIsFixedOnScreen = false;
                        mFixedViewClosing = true;

                        setFixedViewVisibility(true);
                        fixedViewPropertyAnimator.translationY(viewHeight);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mFixedViewClosing = false;

                            setFixedViewVisibility(false);
                        } else {
                            fixedViewPropertyAnimator.withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mFixedViewClosing = false;

                                    setFixedViewVisibility(false);
                                }
                            });
                        }
                    } else if (!mFixedViewClosing && !mIsFixedOnScreen) {
                        // Neither shown nor closing: stop any running animation and keep the item
                        // hidden.
                        mFixedViewClosing = false;

                        fixedViewPropertyAnimator.cancel();
                        setFixedViewVisibility(false);
                    }
                }
            } else {
                // Outside the sliding zone the state is reset. The view stays in place while scrollY is
                // at or above showingPoint and is hidden once scrollY passes it.
                mIsFixedOnScreen = false;
                mFixedViewClosing = false;

                fixedViewPropertyAnimator.cancel();

                if (scrollY > showingPoint) {
                    setFixedViewVisibility(false);
                } else {
                    setFixedViewVisibility(true);
                    mFixedView.setTranslationY(translationYPosition);
                }
            }
        }
    }

    /**
     * Stores the request even while the keyboard is open so checkKeyboardVisible can restore it;
     * INVISIBLE keeps the item's layout space.
     */
    private void setFixedViewVisibility(boolean visible) {
        mVisibility = visible;

        if (!mKeyboardOpen && mFixedView != null) {
            if (mVisibility) {
                mFixedView.setVisibility(VISIBLE);
            } else {
                mFixedView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A null view is ignored and any earlier header stays; the wrapped view supplies both the
     * parallax target and the height animateToolbar compares against.
     */
    public void setParallaxedView(View view) {
        if (view != null) {
            mParallaxedView = new ParallaxedView(view);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * translationYPosition is stored as mFixedViewOffset, the base of showingPoint, and is not
     * applied to the view as a translation.
     */
    public void setFixedItem(View fixedView, int translationYPosition) {
        mFixedView = fixedView;
        mFixedViewOffset = translationYPosition;
    }

    /**
     * A gap of more than 15% of screenHeight below r.bottom counts as an open keyboard; for
     * example, screen 2000 and bottom 1400 give 600, which is above 300.
     */
    public void checkKeyboardVisible(Rect r, int screenHeight) {
        int heightDiff = screenHeight - (r.bottom);

        if (heightDiff > screenHeight*0.15) {
            // mKeyboardOpen is set only after hiding, because setFixedViewVisibility leaves the
            // view alone while it is true; mVisibility is put back so the state requested by
            // scrolling survives.
            boolean requestedVisibility = mVisibility;
            setFixedViewVisibility(false);
            mVisibility = requestedVisibility;

            mKeyboardOpen = true;
        } else {
            // On close the item is shown again only if it was last requested visible; a hidden
            // request stays hidden.
            if (mKeyboardOpen) {
                mKeyboardOpen = false;

                if (mVisibility) {
                    setFixedViewVisibility(true);
                }
            }
        }
    }
}
