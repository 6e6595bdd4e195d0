package com.cyrelin.business.util;

public class MoneyShowUtil {

    /**
     * Amounts are kept in fen; shows yuan with two decimals, e.g. 1234 gives "12.34".
     */
    public static String getMoneyStr(long fen) {
        String sign = fen < 0 ? "-" : "";
        long abs = Math.abs(fen);
        return sign + (abs / 100) + "." + String.format("%02d", abs % 100);
    }
}
