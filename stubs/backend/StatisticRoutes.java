// Stand-in for the app's backend (cannot be had here): statistics (统计, 对账), computed from the paid orders
// the caller sees (merchant: the storeId sent, -1 = all stores; store: its store; clerk: its own orders).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StatisticRoutes {
    /** order terminal (1..6) -> the reply's channel key */
    private static final String[] CHANNEL = {"api", "pc", "app", "app", "api", "qrcode", "laCara"};

    static void register(final Backend b) {
        final Data d = b.data;
        b.onRoles(q -> {
            long from = day(q.str("time"));
            Map<String, Object> out = totals(orders(d, q), from, from + 86400000L - 1, false);
            out.put("day", q.str("time"));
            return out;
        }, "/statistics/app/basic-statistics", "/statistics/app/store-basic-statistics", "/statistics/app/clerk-basic-statistics");
        b.onRoles(q -> {
            List<Order> orders = orders(d, q);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            List<Object> out = new ArrayList<>();
            for (int i = Math.max(q.num("time", 6), 1) - 1; i >= 0; i--) {
                Calendar c = today();
                c.add(Calendar.DAY_OF_MONTH, -i);
                long from = c.getTimeInMillis();
                c.add(Calendar.DAY_OF_MONTH, 1);
                out.add(Backend.obj("day", f.format(new Date(from)), "totalIncome", income(orders, from, c.getTimeInMillis() - 1)));
            }
            return out;
        }, "/statistics/app/overview", "/statistics/app/store-overview", "/statistics/app/clerk-overview");
        b.onRoles(q -> {
            Calendar c = today();
            if ("week".equals(q.str("ranking"))) {
                c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            } else if ("month".equals(q.str("ranking"))) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
            boolean stores = q.user.type == 0 && q.num("type", 0) == 1;
            Map<Integer, double[]> sums = new LinkedHashMap<>();
            for (Order o : orders(d, q)) {
                if (!paid(o) || o.payTime < c.getTimeInMillis()) continue;
                int key = stores ? o.storeId : o.userId;
                if (!sums.containsKey(key)) sums.put(key, new double[1]);
                sums.get(key)[0] += o.amount;
            }
            List<Map.Entry<Integer, double[]>> ranked = new ArrayList<>(sums.entrySet());
            ranked.sort((x, y) -> Double.compare(y.getValue()[0], x.getValue()[0]));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, double[]> e : ranked) {
                Account a = stores ? null : d.account(e.getKey());
                int storeId = stores ? e.getKey() : a == null ? 0 : a.storeId;
                out.add(Backend.obj("storeLogo", StoreRoutes.storeLogo(d, storeId), "storeName", StoreRoutes.storeName(d, storeId),
                        "storeUserLogo", a == null ? "" : EmployeeRoutes.nz(a.portraitUrl),
                        "storeUserName", a == null ? "" : EmployeeRoutes.nz(a.realname), "totalIncome", Backend.money(e.getValue()[0])));
            }
            int[] p = q.page();
            int from = Math.min((p[0] - 1) * p[1], out.size());
            return out.subList(from, Math.min(from + p[1], out.size()));
        }, "/statistics/app/ranking", "/statistics/app/store-ranking");
        b.onRoles(q -> {
            Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
            if (from == null || to == null) throw new Fail("请选择时间");
            List<Order> orders = orders(d, q);
            int userId = q.user.type == 2 ? -1 : q.num("storeUserId", -1);
            if (userId != -1) orders.removeIf(o -> o.userId != userId);
            return totals(orders, from, to, true);
        }, "/statistics/app/check-account", "/statistics/app/store-check-account", "/statistics/app/clerk-check-account");
        b.onRoles(q -> {
            List<Object> out = new ArrayList<>();
            for (Account a : EmployeeRoutes.employees(d, q.user, q.num("storeId", -1))) {
                out.add(Backend.obj("storeUserId", a.id, "realname", a.realname));
            }
            return Backend.obj("storeUserRealnameDto", out.isEmpty() ? null : out);
        }, "/statistics/app/search-user-realname", "/statistics/app/store-search-user-realname");
    }

    /**
     * sums of the orders paid in from..to, by pay type and by channel, and the refunds made in it;
     * account = the check-account form (counts per channel, discounts), else the day form
     */
    private static Map<String, Object> totals(List<Order> orders, long from, long to, boolean account) {
        Map<String, double[]> sum = new LinkedHashMap<>();
        for (String k : new String[]{"total", "refund", "discount", "weixin", "alipay", "bankCard", "app", "qrcode", "api", "pc", "laCara"}) {
            sum.put(k, new double[2]);
        }
        for (Order o : orders) {
            if (!paid(o)) continue;
            if (o.payTime >= from && o.payTime <= to) {
                add(sum, "total", o.amount);
                add(sum, "discount", o.discountAmount);
                add(sum, o.type == 0 ? "weixin" : o.type == 1 ? "alipay" : "bankCard", o.amount);
                add(sum, CHANNEL[o.terminal >= 0 && o.terminal < CHANNEL.length ? o.terminal : 0], o.amount);
            }
            if (o.refundAmount > 0 && o.refundTime >= from && o.refundTime <= to) add(sum, "refund", o.refundAmount);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (account) {
            for (String k : new String[]{"app", "qrcode", "api", "pc", "laCara"}) {
                out.put(k, Backend.money(sum.get(k)[0]));
                out.put(k + "Number", (int) sum.get(k)[1]);
            }
            out.put("totalIncome", Backend.money(sum.get("total")[0]));
            out.put("totalOrdersNumber", (int) sum.get("total")[1]);
            out.put("totalDiscount", Backend.money(sum.get("discount")[0]));
            out.put("totalRealPay", Backend.money(sum.get("total")[0] - sum.get("discount")[0]));
            out.put("totalrefund", Backend.money(sum.get("refund")[0]));
            out.put("totalrefundNumber", (int) sum.get("refund")[1]);
        } else {
            for (String k : new String[]{"weixin", "alipay", "bankCard", "app", "qrcode", "api", "pc", "laCara"}) {
                out.put(k, Backend.money(sum.get(k)[0]));
            }
            out.put("totalIncome", Backend.money(sum.get("total")[0]));
            out.put("totalOrders", (int) sum.get("total")[1]);
            out.put("totalrefund", Backend.money(sum.get("refund")[0]));
        }
        return out;
    }

    private static void add(Map<String, double[]> sum, String k, double v) {
        sum.get(k)[0] += v;
        sum.get(k)[1]++;
    }

    private static Object income(List<Order> orders, long from, long to) {
        double total = 0;
        for (Order o : orders) if (paid(o) && o.payTime >= from && o.payTime <= to) total += o.amount;
        return Backend.money(total);
    }

    /** the caller's orders; the merchant's storeId -1 (or absent) = all stores */
    private static List<Order> orders(Data d, Req q) {
        return d.ordersOf(q.user, q.user.type == 0 ? q.num("storeId", -1) : -1);
    }

    private static boolean paid(Order o) {
        return o.status == 1 || o.status == 3 || o.status == 5;
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** "yyyy-MM-dd" -> its start, or Fail */
    private static long day(String s) throws Fail {
        Long t = s == null || s.length() != 10 ? null : Backend.parseTime(s, false);
        if (t == null) throw new Fail("日期格式不正确");
        return t;
    }
}
