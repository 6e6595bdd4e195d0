package com.cyrelin.business.util;

public class TextUtil {

    /**
     * Counts a Chinese (or other non-ASCII) character as one word and an ASCII character as half,
     * rounded up: "你好ab" gives 3.
     */
    public static int getWordCount(String s) {
        int halves = 0;
        for (int i = 0; i < s.length(); i++) {
            halves += s.charAt(i) < 128 ? 1 : 2;
        }
        return (halves + 1) / 2;
    }
}
