package com.cyrelin.business.income.model;

import com.cyrelin.business.chat.model.BaseModel;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of the income history (IncomeNetWorker.fetchIncomes): total and the incomes of each month.
 * Amounts are in cents, times in seconds.
 */
public class IncomeCategoryEntity extends BaseModel {
    private CategoryEntity data;

    public CategoryEntity getData() {
        return data;
    }

    public void setData(CategoryEntity data) {
        this.data = data;
    }

    /**
     * The page: total income and one entry per month.
     */
    public static class CategoryEntity {
        private long totalIncome;
        private List<MonthIncome> monthIncomeDetails;

        public long getTotalIncome() {
            return totalIncome;
        }

        public void setTotalIncome(long totalIncome) {
            this.totalIncome = totalIncome;
        }

        public List<MonthIncome> getMonthIncomeDetails() {
            return monthIncomeDetails;
        }

        public void setMonthIncomeDetails(List<MonthIncome> monthIncomeDetails) {
            this.monthIncomeDetails = monthIncomeDetails;
        }
    }

    /**
     * One month: its total and its incomes.
     */
    public static class MonthIncome {
        private long monthIncome;
        private List<SingleIncome> incomeDetails;

        public long getMonthIncome() {
            return monthIncome;
        }

        public void setMonthIncome(long monthIncome) {
            this.monthIncome = monthIncome;
        }

        public List<SingleIncome> getIncomeDetails() {
            return incomeDetails;
        }

        public void setIncomeDetails(List<SingleIncome> incomeDetails) {
            this.incomeDetails = incomeDetails;
        }
    }

    /**
     * One income: consumeType 2 = call, 3 = flowers. sameDay is set by IncomeAdapter for display.
     */
    public static class SingleIncome implements Serializable {
        private long time;
        private int consumeType;
        private long startTime;
        private long endTime;
        private long duration;
        private long consume;
        private int flowers;
        private String nickname;
        private String avatar;
        private long uid;
        private String orderNo;
        private boolean sameDay;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getConsumeType() {
            return consumeType;
        }

        public void setConsumeType(int consumeType) {
            this.consumeType = consumeType;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getConsume() {
            return consume;
        }

        public void setConsume(long consume) {
            this.consume = consume;
        }

        public int getFlowers() {
            return flowers;
        }

        public void setFlowers(int flowers) {
            this.flowers = flowers;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public boolean isSameDay() {
            return sameDay;
        }

        public void setSameDay(boolean sameDay) {
            this.sameDay = sameDay;
        }
    }
}
