package com.cyrelin.business.util;

import java.util.ArrayList;

/**
 * Lists for the birthday picker and the constellation of a birthday. Months and days are plain
 * numbers, since the birthday is stored as "month-day" and parsed back.
 */
public class DateUtil {

    private static final int[] DAYS_OF_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /** "1" to "12". */
    public static ArrayList<String> getMonths() {
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(String.valueOf(i));
        }
        return months;
    }

    /** For each month, "1" to its last day (February has 29). */
    public static ArrayList<ArrayList<String>> getDaysEverymonth() {
        ArrayList<ArrayList<String>> days = new ArrayList<>();
        for (int count : DAYS_OF_MONTH) {
            ArrayList<String> month = new ArrayList<>();
            for (int d = 1; d <= count; d++) {
                month.add(String.valueOf(d));
            }
            days.add(month);
        }
        return days;
    }

    /**
     * 由月日得到星座，月从1开始，例如 4月15日 为 白羊座。
     */
    public static String date2Constellation(int month, int day) {
        // The sign a month starts with, and the first day of the next sign in that month.
        final String[] constellations = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
                "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        final int[] edgeDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        if (month < 1 || month > 12) {
            return "";
        }
        return day < edgeDays[month - 1] ? constellations[month - 1] : constellations[month];
    }
}
