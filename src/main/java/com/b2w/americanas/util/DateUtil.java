/*
 * Converts date strings between server and display formats through shared static SimpleDateFormat
 * instances, and counts whole days between two dates.
 */
package com.b2w.americanas.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static SimpleDateFormat mInDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat mOutDate = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    private static SimpleDateFormat mOutDateCalendar = new SimpleDateFormat("dd/MM");

    /**
     * The trailing Z is matched as a literal character, so parsing uses the default time zone.
     */
    private static SimpleDateFormat mInDateStore = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    // register date formats
    private static SimpleDateFormat registerInDate = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat registerOutDate = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Converte o formato de data string do módulo de cadastro
     */
    public static String formatRegisterDate(String birthDate) throws Exception {
        // For example, "1990-05-17" becomes "17/05/1990". Text that does not match the input
        // pattern throws ParseException.
        Date inDate = registerInDate.parse(birthDate);
        return registerOutDate.format(inDate);
    }

    public static Date fromString(String date) throws Exception {
        return mInDate.parse(date);
    }

    public static String formatDate(Date date) {
        return mOutDate.format(date);
    }

    public static String formatDateCalendar(Date date) {
        return mOutDateCalendar.format(date);
    }

    public static Date fromOpeningStoreDate(String date) throws Exception {
        return mInDateStore.parse(date);
    }

    public static int daysBetween(Date inicialDate, Date finalDate) {
        long diff = finalDate.getTime() - inicialDate.getTime();
        // Integer division truncates toward zero. A 36-hour gap (129600000 ms) gives 1, and a
        // finalDate earlier than inicialDate gives a negative count.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }
}
