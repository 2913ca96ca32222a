/*
 * Shows a card that invites the user to favorite the product ahead of Black Friday, with a
 * countdown of the days left until the start date held in the "black_friday_favorite" feature.
 * Every constructor inflates the layout, wires the add button and fills the two countdown texts;
 * the texts are hidden when the feature is disabled or the date is blank or cannot be parsed as
 * dd/MM/yyyy. A click on the add button reports to the host activity, then reads its favorite
 * state to choose the layout. switchEventFavoriteViewState sets that layout directly. The context
 * must be a BaseProductActivity, because both click handling and state reads cast it.
 */
package com.b2w.droidwork.customview.product.events;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ParseException;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseProductActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class BlackFridayFavoriteView extends CardView {

    private IdentifierUtils mIdentifierUtils;

    private RelativeLayout mAlreadyAddedView;
    private RelativeLayout mNotAddedView;

    /**
     * Field initializers run after the super constructor and before initViews, so the feature is
     * already loaded when the countdown is computed.
     */
    private Feature mBlackFridayFavoriteFeature = B2WApplication.getFeatureByService("black_friday_favorite");

    public BlackFridayFavoriteView(Context context) {
        super(context);
        initViews();
    }

    public BlackFridayFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BlackFridayFavoriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(
                        IdentifierUtils.getInstance(getContext())
                                .getLayoutByIdentifier("view_black_friday_favorite"),
                        this,
                        true);
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());

        // Only one of these two layouts is visible at a time; the changeViewTo methods swap them.
        mAlreadyAddedView = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("already_added_view"));
        mNotAddedView = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("not_added_view"));

        TextView mAddButton = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("add_button"));
        mAddButton.setOnClickListener(getAddToFavoriteOnClickListener());

        initCountDownTexts();
    }

    private void initCountDownTexts() {
        String daysUntilBlackFriday = getDaysUntilBlackFriday();

        TextView mCountDown1  = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("black_friday_countdown_text"));
        TextView mCountDown2 = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("black_friday_countdown_text_2"));

        // An empty string is the signal for feature disabled, date missing or date malformed, and
        // hides both texts.
        if (StringUtils.isNotBlank(daysUntilBlackFriday)) {
            // The day count picks the plural form and fills the placeholder. A date already past
            // still yields a count of zero or below, which is shown.
            String countDownString = mIdentifierUtils.getQuantityStringIdByIdentifier(
                    "black_friday_favorite_days_until_event",
                    Integer.valueOf(daysUntilBlackFriday),
                    daysUntilBlackFriday
            );
            mCountDown1.setText(countDownString);
            mCountDown2.setText(countDownString);
        } else {
            mCountDown1.setVisibility(GONE);
            mCountDown2.setVisibility(GONE);
        }
    }

    private String getDaysUntilBlackFriday() {
        if (mBlackFridayFavoriteFeature.isEnabled()) {
            String eventDateAsString = mBlackFridayFavoriteFeature.getExtra("black_friday_start_date", "");
            if (StringUtils.isNotBlank(eventDateAsString)) {
                Date bfDate = parseDate(eventDateAsString);
                // parseDate returns null when the configured date is malformed
                if (bfDate == null) {
                    return "";
                }

                // The parsed date is midnight local time and toDays truncates: for a start of
                // 27/11 00:00 with now at 25/11 18:00, the difference is 30 hours, so the text
                // shows 1.
                final long diff = bfDate.getTime() - new Date().getTime();
                return String.valueOf(TimeUnit.MILLISECONDS.toDays(diff));
            }
        }

        return "";
    }

    @NonNull
    private View.OnClickListener getAddToFavoriteOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnFavoriteItemClicked();
            }
        };
    }

    /**
     * Reads isFavorite only after reporting the click, so the layout chosen follows whatever state
     * the activity holds after handling it.
     */
    public void callOnFavoriteItemClicked() {
        ((BaseProductActivity)getContext()).onFavoriteItemClicked(true);

        if (((BaseProductActivity)getContext()).isFavorite())
            changeViewToAlreadyAddedLayout();
        else
            changeViewToNotAddedLayout();
    }

    /**
     * The Boolean is unboxed, so a null argument throws a NullPointerException.
     */
    public void switchEventFavoriteViewState(Boolean isFavorite) {
        if (isFavorite)
            changeViewToAlreadyAddedLayout();
        else
            changeViewToNotAddedLayout();
    }

    private void changeViewToAlreadyAddedLayout() {

        mNotAddedView.setVisibility(View.GONE);
        mAlreadyAddedView.setVisibility(View.VISIBLE);

        // The background drawable is reassigned on every call before being started. The cast below
        // holds only if that resource is an AnimationDrawable.
        mAlreadyAddedView.setBackgroundResource(R.drawable.black_friday_bg_transition);
        AnimationDrawable frameAnimation = (AnimationDrawable) mAlreadyAddedView.getBackground();
        // Makes the second countdown text visible even if initCountDownTexts hid it.
        findViewById(R.id.black_friday_countdown_text_2).setVisibility(View.VISIBLE);
        frameAnimation.start();
    }
    private void changeViewToNotAddedLayout() {
        mAlreadyAddedView.setVisibility(View.GONE);
        mNotAddedView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null for a blank string or a parse failure; callers treat null as no event date.
     * SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll over
     * rather than fail.
     */
    private Date parseDate(String date) {
        final String BLACK_FRIDAY_DATE_FORMAT = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(BLACK_FRIDAY_DATE_FORMAT);

        Date lastSeen = null;
        if (StringUtils.isNotBlank(date)) {
            try {
                lastSeen = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                Log.e("BLACKFRIDAYFAVORITE", "Erro ao tentar fazer o parse da data", e);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return lastSeen;
    }
}
