package com.b2w.droidwork.customview.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.animation.ResizeHeightAnimation;
import com.b2w.droidwork.constant.Animation;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;

/**
 * !!! IMPORTANT:
 * In the parent class (ViewGroup from widget) please override the method
 * onInterceptTouchEvent() and add this verification:
 * 
 * <code>
    boolean shouldIntercept = false;
    switch(ev.getAction()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            shouldIntercept = false;
            break;
        case MotionEvent.ACTION_MOVE:
            shouldIntercept = (ev.getDeviceId() > 1);
            break;
        default:
            shouldIntercept = super.onInterceptTouchEvent(ev);
            break;
    }
    return shouldIntercept;
 * </code>
 * 
 * @description Primary component that will be inflated and may be expandable,
 *              it's a base component with some defaults to use anywhere in the
 *              app.
 *              
 * @usage Direct: 
 * <code>
    public class MyCardView extends BaseExpandableCardView {
        public MyCardView (Context c, AttributeSet attr) {
            super(c, attr, R.layout.my_card_layout_resource);
            <span class="com-mark">// stuff</span>
        }
    }
    </code>
 * @use
 * in the xml 
 * <code>
    &lt;com.mystore.MyCardView 
        android:id="@+id/my_card_view"
        android:layout_width="match_parent"
        android:layout_height="match_parent" /&gt; 
    </code>
          
 * use as an inflated component,
 *      <code> 
 *      BaseExpandableCardView cardView = (BaseExpandableCardView) matchingLayout.findViewById(
 *          R.id...);
 *      </code>
 */
public abstract class BaseExpandableCardView extends BaseCardView {

    protected Context mContext;
    protected int mTouchSlop;

    /**
     * Index of this card within its parent; -1 until assigned.
     */
    protected int mCardPosition = -1;
    protected float mOriginalY = 0;
    protected int mContainerOriginalHeight = 0;
    protected int mContainerMaxHeight = 0;
    protected int mMaxYPosition = 0;
    protected boolean mIsOpened = false;
    protected int mCardHeightInPx = 0;
    protected int mParentScalingFactorInPx = 0;

    protected ViewGroup mParent;

    protected BaseExpandableCardView previous;
    protected BaseExpandableCardView next;

    protected ExternalOffer mExternalOffer;

    protected TextView mTitleView;

    public BaseExpandableCardView(Context c, AttributeSet attr,
            String layoutIdentifier) {
        super(c, attr, layoutIdentifier);

        mContext = c;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        // Every card gets the same height, and onMeasure forces it.
        mCardHeightInPx = DimensionUtils.dimenInPixels(c, 176);
        // The super constructor has already inflated the layout, so this counts the inflated
        // children; with 3 children it converts 84.
        mParentScalingFactorInPx = DimensionUtils.dimenInPixels(c,
            getChildCount() * 28);
    }

    public BaseExpandableCardView(Context c, AttributeSet attr,
            int layoutResource) {
        super(c, attr, layoutResource);

        mContext = c;
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        mCardHeightInPx = DimensionUtils.dimenInPixels(c, 176);
        mParentScalingFactorInPx = DimensionUtils.dimenInPixels(c,
            getChildCount() * 28);

    }

    /**
     * Slides the card by a relative amount, so calls must alternate open and close. Needs a prior
     * layout pass, since mParent and the start positions are set in onLayout. Example: position 2,
     * height 528 px, original Y 100: opening moves by +956 and grows the parent by 956; closing
     * moves by -956 and restores the parent's original height.
     */
    public void moveCard() {
        float yPos = mMaxYPosition - mOriginalY;
        // Starts from the parent's current height, not its original height.
        int barHeight = (int) (mParent.getHeight() + yPos);

        if (mIsOpened) {
            yPos = yPos * -1;
            barHeight = mContainerOriginalHeight;
        }

        ViewPropertyAnimator viewAnimator = this.animate();
        viewAnimator.translationYBy(yPos)
            .setDuration(Animation.DEFAULT_DURATION);

        // Only resize the container for the last card.
        if (isLastView()) {
            ResizeHeightAnimation animation = new ResizeHeightAnimation(mParent,
                barHeight);
            animation.setDuration(Animation.DEFAULT_DURATION);
            mParent.startAnimation(animation);
        }

        // Toggle flag
        mIsOpened = !mIsOpened;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height constraint and always measures at mCardHeightInPx.
        int heightSpec = MeasureSpec.makeMeasureSpec(mCardHeightInPx,
            MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // mParent is assigned only here, so isLastView() and moveCard() fail before the first
        // layout.
        mParent = (ViewGroup) getParent();

        // Captures the start positions once. If Y and the parent height are both 0, capture
        // repeats on the next layout.
        if (mOriginalY == 0 && mContainerOriginalHeight == 0) {
            mOriginalY = this.getY();
            mContainerOriginalHeight = mParent.getHeight();

            mContainerMaxHeight = mCardHeightInPx * mParent.getChildCount();
            // getHeight() already equals mCardHeightInPx because of onMeasure.
            mMaxYPosition = mCardPosition * getHeight();
        }
    }

    /**
     * @return the mOriginalY
     */
    public float getOriginalY() {
        return mOriginalY;
    }

    /**
     * @param mIsOpened
     *            the mIsOpened to set
     */
    public void setIsOpened(boolean mIsOpened) {
        // Changes only the flag, with no animation; the next moveCard() moves in the opposite
        // direction.
        this.mIsOpened = mIsOpened;
    }

    /**
     * @return Is last view in the collection
     */
    public boolean isLastView() {
        return mCardPosition + 1 == mParent.getChildCount();
    }

    /**
     * @return whether the card is opened
     */
    public Boolean isOpened() {
        return mIsOpened;
    }

    /**
     * @param previous
     *            the previous card to set
     */
    public void setPrevious(BaseExpandableCardView previous) {
        this.previous = previous;
    }

    /**
     * @param next
     *            the next card to set
     */
    public void setNext(BaseExpandableCardView next) {
        this.next = next;
    }

    public void setOffer(ExternalOffer offer) {
        mExternalOffer = offer;
    }
}
