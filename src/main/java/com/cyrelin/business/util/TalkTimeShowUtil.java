package com.cyrelin.business.util;

public class TalkTimeShowUtil {

    /**
     * A call length in seconds as text, e.g. 65 gives "1分5秒" and 3725 gives "1小时2分5秒".
     */
    public static String getTalkTimeStr(long seconds) {
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (hour > 0 || minute > 0) {
            sb.append(minute).append("分");
        }
        sb.append(second).append("秒");
        return sb.toString();
    }
}
