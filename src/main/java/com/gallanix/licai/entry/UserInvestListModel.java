/*
 * Holds a response envelope (an int code, a message and a list of investment records) and lets
 * those records be sorted and shown by creation month. The sort and the display getter both parse
 * gmtCreate with the pattern "yyyy/MM" and do not cache the result. When parsing fails, each
 * prints the stack trace and falls back: the comparison returns 0 and the formatter returns an
 * empty string. The record is a non-static inner class, so each instance needs an enclosing
 * UserInvestListModel.
 */
package com.gallanix.licai.entry;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserInvestListModel {

    private int code;
    private String msg;
    private List<UserAssetsListModel> data;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<UserAssetsListModel> getData() {
        return data;
    }

    public void setData(List<UserAssetsListModel> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UserInvestListModel{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Implements raw Comparable, so compareTo takes Object and casts it; comparing with any other
     * type throws ClassCastException.
     */
    public class UserAssetsListModel implements Comparable {
        private String id;
        private double earnings;
        private String endProfit;// 返利时间
        private String gmtCreate;
        private String name;
        private double annualizedRates;
        private int period;
        private double buyAmount;

        @Override
        public int compareTo(@NonNull Object another) {
            return compareGmtCreate((UserAssetsListModel) another);
        }

        public double getEarnings() {
            return earnings;
        }

        public void setEarnings(double earnings) {
            this.earnings = earnings;
        }

        public String getEndProfit() {
            return endProfit;
        }

        public void setEndProfit(String endProfit) {
            this.endProfit = endProfit;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }

        /**
         * Reparses gmtCreate as year/month and rewrites it with Chinese year and month suffixes. A
         * four-digit year and two-digit month separated by a slash become year, 年, month, 月.
         * Parsing reads only from the start of the string, so trailing text such as a day is
         * ignored.
         */
        public String getFormatGmtCreate() {
            String strtime = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
            SimpleDateFormat fdf = new SimpleDateFormat("yyyy年MM月");
            try {
                // If parsing throws, strtime keeps its initial value and that value is returned.
                strtime = fdf.format(sdf.parse(gmtCreate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return strtime;
        }

        public void setGmtCreate(String gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getAnnualizedRates() {
            return annualizedRates;
        }

        public void setAnnualizedRates(double annualizedRates) {
            this.annualizedRates = annualizedRates;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public double getBuyAmount() {
            return buyAmount;
        }

        public void setBuyAmount(double buyAmount) {
            this.buyAmount = buyAmount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "UserAssetsListModel{" +
                    "id='" + id + '\'' +
                    ", earnings=" + earnings +
                    ", endProfit='" + endProfit + '\'' +
                    ", gmtCreate='" + gmtCreate + '\'' +
                    ", name='" + name + '\'' +
                    ", annualizedRates=" + annualizedRates +
                    ", period=" + period +
                    ", buyAmount=" + buyAmount +
                    '}';
        }

        // Newer creation months sort first.
        public int compareGmtCreate(@NonNull UserAssetsListModel another) {
            // Both dates are parsed with the same pattern, so only year and month take part in the
            // ordering.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
            try {
                // The other record is parsed first and compared against this one, which reverses
                // natural order. If this month is earlier than the other, date11 is greater, 1 is
                // returned, and this record sorts after it.
                Date date11 = sdf.parse(another.getGmtCreate());
                Date date22 = sdf.parse(getGmtCreate());
                // Comparing the millisecond values explicitly keeps the result within -1..1
                // without narrowing a long difference to int.
                if (date11.getTime() > date22.getTime()) {
                    return 1;
                } else if (date11.getTime() < date22.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (ParseException e) {
                // A record whose date does not parse compares as equal to anything.
                e.printStackTrace();
            }
            return 0;
        }
    }
}
