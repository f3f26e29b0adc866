// Stand-in for the app's backend (cannot be had here): order lists, day sub-totals, detail, note, refund,
// refresh and the printed transaction flow — all computed from Data.orders for the caller's role.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrderRoutes {
    static final String[] STATUS = {"待支付", "支付成功", "已撤销", "已退款", "支付失败", "部分退款", "已关闭"};
    /** the list's status filter codes (支付成功 0, 支付失败 1, 待支付 2, 退款 3) -> order statuses */
    private static final String[] FILTER = {"1", "246", "0", "35"};

    static void register(Backend b) {
        Data d = b.data;
        b.onRoles(q -> {
            int status = q.num("status", -1);
            String number = q.str("orderNumber");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : window(d, q)) {
                if (status >= 0 && (status >= FILTER.length || !FILTER[status].contains(String.valueOf(o.status)))) continue;
                if (number != null && !number.isEmpty() && !o.orderNumber.contains(number)) continue;
                out.add(Backend.obj("id", o.id, "orderNumber", o.orderNumber, "orderAmount", Backend.money(o.amount),
                        "type", o.type, "status", o.status, "payTime", Backend.fmt(o.payTime)));
            }
            return Backend.pageOf("orderSearchDto", out, q);
        }, "/order/app/order-search", "/order/app/store-search", "/order/app/clerk-search");
        b.onRoles(q -> {
            double total = 0, refund = 0, discount = 0;
            Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
            for (Order o : scope(d, q)) {
                if (!paid(o) || q.num("type", -1) >= 0 && o.type != q.num("type", -1)) continue;
                if (in(o.payTime, from, to)) {
                    total += o.amount;
                    discount += o.discountAmount;
                }
                if (o.refundAmount > 0 && in(o.refundTime, from, to)) refund += o.refundAmount;
            }
            return Backend.obj("orderSubTotalDto", Backend.obj("startTime", q.str("startTime"), "endTime", q.str("endTime"),
                    "totalAmount", Backend.money(total), "refundAmount", Backend.money(refund),
                    "discountAmount", Backend.money(discount), "realPayAmount", Backend.money(total - discount)));
        }, "/order/app/sub-total", "/order/app/store-sub-total", "/order/app/clerk-sub-total");
        b.onRoles(q -> {
            Order o = find(d, q.user, "orderNumber", q.str("orderNumber"));
            Store s = d.store(o.storeId);
            Account a = d.account(o.userId);
            return Backend.obj("orderInfoDto", Backend.obj("id", o.id, "orderNumber", o.orderNumber, "note", o.note,
                    "orderAmount", Backend.money(o.amount).toString(), "status", o.status, "type", o.type, "channel", o.terminal,
                    "storeName", s == null ? null : s.storeName, "realname", a == null ? null : a.realname,
                    "payTime", Backend.fmt(o.payTime), "createTime", Backend.fmt(o.payTime),
                    "sumRefundAmount", Backend.money(o.refundAmount).toString(), "refundTime", o.refundTime == 0 ? null : Backend.fmt(o.refundTime),
                    "realPayAmount", Backend.money(o.amount - o.discountAmount), "discountAmount", Backend.money(o.discountAmount)));
        }, "/order/app/info", "/order/app/store-info", "/order/app/clerk-info");
        b.onRoles(q -> {
            Order o = find(d, q.user, "id", q.str("orderId"));
            String note = q.str("note") == null ? "" : q.str("note");
            if (note.length() > 20) throw new Fail("字数限制:20字");
            o.note = note;
            return null;
        }, "/order/app/edit-note", "/order/app/store-edit-note", "/order/app/clerk-edit-note");
        b.onRoles(q -> {
            Order o = find(d, q.user, "id", q.str("orderId"));
            double fee = q.num("refundFee", 0.0);
            if (!q.user.password.equals(q.str("password"))) throw new Fail("密码错误");
            if (o.status != 1 && o.status != 5) throw new Fail("该订单不可退款");
            if (fee <= 0 || Backend.money(fee).compareTo(Backend.money(o.amount - o.refundAmount)) > 0) throw new Fail("退款金额超出可退金额");
            o.refundAmount = Backend.money(o.refundAmount + fee).doubleValue();
            o.refundTime = System.currentTimeMillis();
            o.status = o.refundAmount >= o.amount ? 3 : 5;
            return null;
        }, "/order/app/order-refund", "/order/app/store-order-refund");
        // asks the channel again: a payment still waiting after 30 minutes is closed
        b.onRoles(q -> {
            Order o = find(d, q.user, "orderNumber", q.str("orderNumber"));
            if (o.status == 0 && System.currentTimeMillis() - o.payTime > 30 * 60000L) o.status = 6;
            return null;
        }, "/order/app/order-refresh", "/order/app/store-order-refresh");

        // the printed transaction flow of a time range (paid orders, with their refunds)
        b.onRoles(q -> {
            Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
            double amount = 0, wx = 0, ali = 0, refund = 0;
            int number = 0, wxN = 0, aliN = 0, refundN = 0;
            long first = System.currentTimeMillis();
            for (Order o : scope(d, q)) {
                if (!paid(o)) continue;
                if (in(o.payTime, from, to)) {
                    number++;
                    amount += o.amount;
                    first = Math.min(first, o.payTime);
                    if (o.type == 0) { wxN++; wx += o.amount; }
                    if (o.type == 1) { aliN++; ali += o.amount; }
                }
                if (o.refundAmount > 0 && in(o.refundTime, from, to)) { refundN++; refund += o.refundAmount; }
            }
            return Backend.obj("startTime", from == null ? first : from, "endTime", to == null ? System.currentTimeMillis() : to,
                    "number", number, "amount", Backend.money(amount), "wxNumber", wxN, "wxAmount", Backend.money(wx),
                    "aliNumber", aliN, "aliAmount", Backend.money(ali), "refundNumber", refundN, "refundAmount", Backend.money(refund));
        }, "/print/app/statistics", "/print/app/store-statistics", "/print/app/clerk-statistics");
        b.onRoles(q -> {
            Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : scope(d, q)) {
                if (paid(o) && in(o.payTime, from, to)) out.add(Backend.obj("orderAmount", Backend.money(o.amount), "payTime", o.payTime,
                        "refundAmount", Backend.money(o.refundAmount), "status", o.status, "type", o.type));
            }
            return Backend.pageOf("printSearchDto", out, q);
        }, "/print/app/search", "/print/app/store-search", "/print/app/clerk-search");
    }

    /** the caller's orders (merchant: storeId sent, -1 or absent = all stores), newest first */
    private static List<Order> scope(Data d, Req q) {
        return d.ordersOf(q.user, q.user.type == 0 ? q.num("storeId", -1) : -1);
    }

    /** the caller's orders of the startTime..endTime range and the pay type sent */
    private static List<Order> window(Data d, Req q) {
        Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
        int type = q.num("type", -1);
        List<Order> out = new ArrayList<>();
        for (Order o : scope(d, q)) if (in(o.payTime, from, to) && (type < 0 || o.type == type)) out.add(o);
        return out;
    }

    /** an order the caller sees, by "id" or "orderNumber" */
    static Order find(Data d, Account u, String by, String value) throws Fail {
        for (Order o : d.ordersOf(u, -1)) {
            if (by.equals("id") ? String.valueOf(o.id).equals(value) : o.orderNumber.equals(value)) return o;
        }
        throw new Fail("订单不存在");
    }

    private static boolean paid(Order o) {
        return o.status == 1 || o.status == 3 || o.status == 5;
    }

    private static boolean in(long t, Long from, Long to) {
        return (from == null || t >= from) && (to == null || t <= to);
    }
}
