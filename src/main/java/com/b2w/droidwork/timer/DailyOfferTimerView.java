/*
 * Shows a countdown of hours, minutes and seconds until the next local midnight. The constructor
 * inflates the layout and finds the three text views by resource identifier. It then builds a
 * one-second-tick CountDownTimer whose length is fixed at that moment. Counting begins only when
 * start() is called, and ends when the view is detached from the window.
 */
package com.b2w.droidwork.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;

import java.util.concurrent.TimeUnit;

public class DailyOfferTimerView extends LinearLayout {

    /**
     * Zero-pads each unit to two digits, so 5 shows as 05.
     */
    private static final String DIGIT_FORMAT = "%02d";

    private TextView mHourView;
    private TextView mMinuteView;
    private TextView mSecondsView;

    private CountDownTimer mCountDownTimer;

    public DailyOfferTimerView(Context context) {
        super(context);
        IdentifierUtils identifierUtils = IdentifierUtils.getInstance(context);

        LayoutInflater.from(context).inflate(identifierUtils.getLayoutByIdentifier("view_offer_timer"), this, true);

        mHourView = (TextView) findViewById(identifierUtils.getItemIdByIdentifier("timer_hours_view"));
        mMinuteView = (TextView) findViewById(identifierUtils.getItemIdByIdentifier("timer_minutes_view"));
        mSecondsView = (TextView) findViewById(identifierUtils.getItemIdByIdentifier("timer_seconds_view"));

        mCountDownTimer = new CountDownTimer(millisUntilMidnight(), 1000) {

            // Each unit is the total in that unit minus the larger units it contains. Example:
            // 5,385,000 ms gives 1 hour, 89 − 60 = 29 minutes and 5385 − 5340 = 45 seconds, shown
            // as 01:29:45.
            public void onTick(long millisUntilFinished) {
                mHourView.setText(String.format(DIGIT_FORMAT, TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                mMinuteView.setText(String.format(DIGIT_FORMAT, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                       TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                mSecondsView.setText(String.format(DIGIT_FORMAT, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // Only the seconds are rewritten; hours and minutes keep their values from the last
            // tick.
            public void onFinish() {
                mSecondsView.setText(String.format(DIGIT_FORMAT, 00));
            }
        };
    }

    private long millisUntilMidnight() {
        Time now = new Time();
        now.setToNow();

        Time endOfDayTime = new Time();
        // Midnight is built as 00:00:00 on the day after today in the same month and year.
        endOfDayTime.set(0, 0, 0, now.monthDay + 1, now.month, now.year);

        return endOfDayTime.toMillis(true) - now.toMillis(true);
    }

    public void start() {
        mCountDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks from updating views that are no longer on screen.
        mCountDownTimer.cancel();
        super.onDetachedFromWindow();
    }
}
