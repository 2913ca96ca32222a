/*
 * A footer bar that, when tapped, animates a separate container view between a collapsed and an
 * expanded height while rotating an indicator image, and reports each toggle to an optional
 * listener. The container and both heights come from setExpandableContainer, and until it is
 * called, clicks do nothing. mIsExpanded is the only record of the current state. Each click picks
 * its target height and rotation direction from it, flips it, starts both animations, then calls
 * onExpand or onCollapse to match the new value. resetView reads the same flag to snap the
 * indicator back.
 */
package com.b2w.droidwork.customview.expandable;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.animation.ResizeHeightAnimation;
import com.b2w.droidwork.constant.Animation;

public class ExpandableFooterView extends RelativeLayout {

    private View mExpandableContainer;

    private ImageView mExpandIndicatorView;

    /**
     * Target height handed to ResizeHeightAnimation on expand. Both sizes start at 0 and only take
     * real values through setExpandableContainer.
     */
    private Integer mExpandedSize = 0;

    private Integer mCollapsedSize = 0;

    /**
     * True once a click has started an expand and not yet a collapse. It is flipped on every click
     * that has a container, before the animations finish.
     */
    private Boolean mIsExpanded = false;

    private IdentifierUtils mIdentifierUtils;

    private ExpandableFooterViewInterface mInterface;

    /**
     * Callback notified after each toggle. onExpand and onCollapse fire as soon as the animations
     * are started, not when they end.
     */
    public interface ExpandableFooterViewInterface {
        void onExpand();

        void onCollapse();
    }

    public ExpandableFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout and the indicator id are looked up by string name. Inflation must happen
        // before findViewById can find the indicator.
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        LayoutInflater.from(context).inflate(mIdentifierUtils.getLayoutByIdentifier(
                "view_expandable_footer"), this, true);

        mExpandIndicatorView = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("facet_items_expand_image"));

        setOnClickListener(onFooterClicked());
    }

    public void setExpandableContainer(final View expandableContainer,
                                       final Integer collapsedSize,
                                       final Integer expandedSize) {

        mExpandableContainer = expandableContainer;
        mCollapsedSize = collapsedSize;
        mExpandedSize = expandedSize;
        // The flag is reset to collapsed without animating anything, so the next click always
        // resizes toward expandedSize, whatever height the new container has now.
        mIsExpanded = false;
    }

    private View.OnClickListener onFooterClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a container the click is ignored entirely: no animation, no state change
                // and no callback.
                if (mExpandableContainer != null) {
                    ResizeHeightAnimation resizeHeightAnimation;
                    RotateAnimation rotateAnimation;

                    if (!mIsExpanded) {
                        resizeHeightAnimation = new ResizeHeightAnimation(
                                mExpandableContainer, mExpandedSize);

                        rotateAnimation = new RotateAnimation(Animation.ROTATE_START_DEGREES.floatValue(),
                                Animation.ROTATE_END_DEGREES.floatValue(), RotateAnimation.RELATIVE_TO_SELF,
                                Animation.HALF_AXIS.floatValue(), RotateAnimation.RELATIVE_TO_SELF,
                                Animation.HALF_AXIS.floatValue());
                    } else {
                        resizeHeightAnimation = new ResizeHeightAnimation(
                                mExpandableContainer, mCollapsedSize);

                        rotateAnimation = new RotateAnimation(Animation.ROTATE_END_DEGREES.floatValue(),
                                Animation.ROTATE_START_DEGREES.floatValue(), RotateAnimation.RELATIVE_TO_SELF,
                                Animation.HALF_AXIS.floatValue(), RotateAnimation.RELATIVE_TO_SELF,
                                Animation.HALF_AXIS.floatValue());
                    }

                    // Flipped here, after the direction was chosen above, so the callback block
                    // below sees the new state.
                    mIsExpanded = !mIsExpanded;

                    // Fill-after keeps the indicator at its final angle once the rotation ends.
                    // Without it the image would jump back to its unrotated position.
                    rotateAnimation.setFillEnabled(true);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setDuration(Animation.DEFAULT_DURATION);

                    resizeHeightAnimation.setDuration(Animation.DEFAULT_DURATION);
                    resizeHeightAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                            // setHasTransientState exists only from API 16, so older devices skip
                            // it. While it is set, the framework is asked to keep this view, for
                            // example in list adapters, until the resize ends.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                setHasTransientState(true);
                            }
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                setHasTransientState(false);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }
                    });

                    mExpandIndicatorView.startAnimation(rotateAnimation);
                    mExpandableContainer.startAnimation(resizeHeightAnimation);

                    if (mInterface != null) {
                        if (mIsExpanded) {
                            mInterface.onExpand();
                        } else {
                            mInterface.onCollapse();
                        }
                    }
                }
            }
        };
    }

    /**
     * Snaps the indicator back with a one-millisecond reverse rotation, but only while the footer
     * is collapsed. When it is expanded, this does nothing.
     */
    public void resetView() {
        if (!mIsExpanded) {
            RotateAnimation rotateAnimation = new RotateAnimation(
                    Animation.ROTATE_END_DEGREES.floatValue(), Animation.ROTATE_START_DEGREES.floatValue(),
                    RotateAnimation.RELATIVE_TO_SELF, Animation.HALF_AXIS.floatValue(),
                    RotateAnimation.RELATIVE_TO_SELF, Animation.HALF_AXIS.floatValue());
            rotateAnimation.setDuration(1);
            mExpandIndicatorView.startAnimation(rotateAnimation);
        }
    }

    public void setInterface(final ExpandableFooterViewInterface footerInterface) {
        mInterface = footerInterface;
    }
}
