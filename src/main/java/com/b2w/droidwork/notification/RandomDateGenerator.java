/*
 * Picks a random moment on today's date inside a time bracket. The constructor chooses one
 * "start;end" pair from a pipe-separated bracket string and turns both times into Dates for today.
 * generate() then returns the start plus a random whole number of seconds shorter than the span.
 */
package com.b2w.droidwork.notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RandomDateGenerator {

    /**
     * Used when the input holds fewer than three pipe-separated brackets, or when the chosen
     * bracket fails to parse.
     */
    private static final String DEFAULT_TIME_BRACKET = "17:30;18:30";
    private static final String DATE_PATTERN = "%s-%s-%s %s";

    /**
     * Both start as the construction time and keep that value if neither bracket parses.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();

    public RandomDateGenerator(final String timeBracketStr) {

        final Calendar now = Calendar.getInstance();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            setDates(splitBracket(timeBracketStr), now, simpleDateFormat);
        } catch (ParseException e) {
            // If parsing fails, the default bracket is used instead.
            e.printStackTrace();
            try {
                setDates(DEFAULT_TIME_BRACKET, now, simpleDateFormat);
            } catch (ParseException defaultException) {
                defaultException.printStackTrace();
            }
        }
    }

    /**
     * Reads a "start;end" bracket as two times on today's date.
     */
    private void setDates(final String timeBracket, final Calendar now, final SimpleDateFormat simpleDateFormat)
            throws ParseException {
        final String[] splitStartEndTime = timeBracket.split(";");
        // Calendar.MONTH is zero-based while the "MM" pattern expects 1-12
        final String formattedStartDateString = String.format(DATE_PATTERN,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                splitStartEndTime[0]);
        final String formattedEndDateString = String.format(DATE_PATTERN,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                splitStartEndTime[1]);
        startDate = simpleDateFormat.parse(formattedStartDateString);
        endDate = simpleDateFormat.parse(formattedEndDateString);
    }

    private String splitBracket(final String timeBracketStr){
        final String[] timeBracketArr = timeBracketStr.split("\\|");
        if (timeBracketArr.length < 3) {
            return DEFAULT_TIME_BRACKET;
        }
        // nextInt() may be negative, so the remainder lies in -2..2 and Math.abs maps it to 0..2.
        // Only the first three brackets can be picked: "08:00;09:00|12:00;13:00|17:30;18:30"
        // yields one of its three pairs.
        return timeBracketArr[Math.abs(new Random().nextInt() % 3)];
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date generate(){
        final long dayDiffL = (endDate.getTime() - startDate.getTime()) / 1000L;
        final Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // For 17:30 to 18:30 the span is 3600 seconds, so the offset is 0..3599 and the result
        // falls between 17:30:00 and 18:29:59. nextInt needs a positive bound, so the end must
        // come after the start.
        cal.add(Calendar.SECOND, new Random().nextInt((int) dayDiffL));
        return cal.getTime();
    }
}
