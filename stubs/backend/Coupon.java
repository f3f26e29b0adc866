// Stand-in for the app's backend (cannot be had here): a coupon that a store redeems (卡券核销).
package backend;

import java.util.ArrayList;
import java.util.List;

public class Coupon {
    public int id;
    public int merchantId;
    /** the number on the coupon (digits, at most 12) */
    public String code;
    public String title;
    public String description;
    /** 1 default, 2 gift, 3 discount, 4 cash (reduce/least cost), 5 deal */
    public int codeType;
    public String defaultDetail;
    public String gift;
    /** percent off, codeType 3 */
    public int discount;
    /** fen, codeType 4 */
    public int reduceCost;
    public int leastCost;
    public String dealDetail;
    /** 0 = can be used with other discounts */
    public int canUseWithOtherDiscount;
    public long beginTime;
    public long endTime;
    public List<TimeInfo> timeInfoLists = new ArrayList<>();
    public boolean consumed;
    public long consumeTime;
    public int consumeUserId;
    public int consumeStoreId;
    public String consumeNote;

    /** a weekday ("MONDAY".."SUNDAY") and its hours ("HH:mm") */
    public static class TimeInfo {
        public String timeType;
        public String startTime;
        public String endTime;
    }
}
