/*
 * Slides a card asking the user to rate the app down from above the screen after a configured
 * delay. Construction inflates the layout and parks the card at y -540. When the
 * purchase_review_service feature is enabled and the application says a review should be
 * requested, it fills the texts from feature extras and starts a countdown whose finish animates
 * the card to y 0. The review button records the request, logs a positive result and opens the
 * store; the dismiss button postpones the review and logs a negative result; an upward swipe only
 * hides the card. The countdown is cancelled on detach and restarted on reattach.
 */
package com.b2w.droidwork.customview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.listener.SwipeGestureListener;
import com.b2w.droidwork.model.config.Feature;

import java.util.concurrent.TimeUnit;

public class PurchaseReviewCardView extends CardView implements SwipeGestureListener.Callback {

    /**
     * Pixel offsets for setY: the card rests above its top edge while hidden and at 0 when shown.
     */
    private static final float Y_START_POSITION = -540;
    private static final float Y_FINISH_POSITION = 0;

    private IdentifierUtils mIdentifierUtils;

    private FacebookUtils mFacebookUtils = new FacebookUtils();

    /**
     * Field initializers run after the CardView constructor and before the rest of this
     * constructor, so both features are set by the time initViews reads them.
     */
    private Feature mPurchaseReviewService = B2WApplication.getFeatureByService("purchase_review_service");

    private Feature mCustomerSupportServiceFeature = B2WApplication.getFeatureByService("customer_support_service");

    private CountDownTimer mTimer;

    private boolean mTimerCancelled;

    public PurchaseReviewCardView(Context context) {
        this(context, null);
    }

    public PurchaseReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        LayoutInflater.from(context).inflate(
                mIdentifierUtils.getLayoutByIdentifier("view_purchase_review_card"), this, true);
        initViews();
        setOnTouchListener(new SwipeGestureListener(context, this));
    }

    private void initViews() {
        // The extra is a delay in milliseconds, default 0, handed to CountDownTimer. It is parsed
        // even when the feature is off, and a non-numeric value throws NumberFormatException.
        Long startTime = Long.valueOf(mPurchaseReviewService.getExtra("purchase_review_start_timer", "0"));

        setY(Y_START_POSITION);

        // When this check fails, the card stays off-screen with the layout's own texts and no
        // click listeners.
        if (mPurchaseReviewService.isEnabled() && B2WApplication.shouldRequestReview()) {
            initTimer(startTime);

            TextView reviewTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("purchase_review_title"));
            TextView reviewText = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("purchase_review_text"));
            Button reviewButton = (Button) findViewById(mIdentifierUtils.getItemIdByIdentifier("purchase_review_button"));
            Button dismissButton = (Button) findViewById(mIdentifierUtils.getItemIdByIdentifier("purchase_review_dismiss_button"));

            reviewText.setText(mPurchaseReviewService.getExtra("purchase_review_text", ""));
            reviewTitle.setText(mPurchaseReviewService.getExtra("purchase_review_title", ""));
            reviewButton.setText(mPurchaseReviewService.getExtra("purchase_review_button_text", ""));
            dismissButton.setText(mPurchaseReviewService.getExtra("purchase_review_dismiss_button_text", ""));

            dismissButton.setOnClickListener(onDismissButtonClicked());
            reviewButton.setOnClickListener(onReviewCardClicked());
        }

    }


    private void initTimer(Long startTime) {
        // Ticks every second, but only onFinish acts. For a delay of 3000, the card starts sliding
        // in about three seconds after construction.
        mTimer = new CountDownTimer(startTime, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared before showing so that a later detach neither cancels nor restarts a
                // finished timer.
                mTimer = null;
                showAnimated();
            }
        };
        mTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTimerCancelled && mTimer != null) {
            mTimerCancelled = false;
            // CountDownTimer.start counts again from the full delay, so any time elapsed before
            // the detach is lost.
            mTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            // The flag marks that the timer was stopped by detaching and must restart on reattach.
            mTimerCancelled = true;
        }
    }

    private void showAnimated() {
        // to Allow Drawing Animation
        setVisibility(VISIBLE);
        animate().setInterpolator(new DecelerateInterpolator(.3f)).y(Y_FINISH_POSITION);
    }

    private void dismissAnimated() {
        // Slides the card back to y -540, and the end action hides it once the slide finishes.
        animate().setInterpolator(new DecelerateInterpolator(.3f)).y(Y_START_POSITION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // to Prevent from drawing animation
                setVisibility(View.GONE);
            }
        });
    }

    private OnClickListener onReviewCardClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = getContext().getPackageName();
                // Starts hiding the card and records the request before leaving for the store,
                // which uses the same rate URL and fallback as the customer support feature, with
                // the package name filling %s.
                dismissAnimated();
                B2WApplication.reviewRequested();
                mFacebookUtils.facebookLogPurchaseReview(getContext(), true);
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(mCustomerSupportServiceFeature
                                    .getExtra("url_google_play_rate", "%s"), appName))));
                } catch (ActivityNotFoundException e) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format(mCustomerSupportServiceFeature
                                    .getExtra("url_google_play_default", "%s"), appName))));
                }
            }
        };
    }

    private OnClickListener onDismissButtonClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated();
                B2WApplication.ignoreReviewNow();
                mFacebookUtils.facebookLogPurchaseReview(getContext(), false);
            }
        };
    }

    @Override
    public void onSwipeUp() {
        // Only hides the card, without recording a review or logging; a downward swipe is ignored.
        dismissAnimated();
    }

    @Override
    public void onSwipeDown() {
    }
}
