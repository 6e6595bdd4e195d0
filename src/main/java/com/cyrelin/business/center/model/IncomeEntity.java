/*
 * Wraps an income payload: the outer entity adds a single data field to whatever BaseModel holds.
 * The nested Income carries talk time, gift count and balance as plain long values that start at 0
 * and are set without checks.
 */
package com.cyrelin.business.center.model;

import com.cyrelin.business.chat.model.BaseModel;

public class IncomeEntity extends BaseModel {

    protected Income data;

    public Income getData() {
        return data;
    }

    public void setData(Income data) {
        this.data = data;
    }


    public static class Income{
        protected long talkTime;
        protected long giftCount;
        protected long balance;

        public long getTalkTime() {
            return talkTime;
        }

        public void setTalkTime(long talkTime) {
            this.talkTime = talkTime;
        }

        public long getGiftCount() {
            return giftCount;
        }

        public void setGiftCount(long giftCount) {
            this.giftCount = giftCount;
        }

        public long getBalance() {
            return balance;
        }

        public void setBalance(long balance) {
            this.balance = balance;
        }
    }
}
