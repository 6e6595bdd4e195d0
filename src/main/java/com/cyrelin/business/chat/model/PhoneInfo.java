/*
 * Plain holder for an account balance and a talk time kept in seconds.
 */
package com.cyrelin.business.chat.model;

public class PhoneInfo {
    //账户余额
    long balance;
    //通过时间 秒
    long talktime;

    public long getTalktime() {
        return talktime;
    }

    /**
     * Integer division truncates, so 119 seconds gives 1 minute.
     */
    public long getTalktimeMinute() {
        return talktime / 60;
    }

    public void setTalktime(long talktime) {
        this.talktime = talktime;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }
}
