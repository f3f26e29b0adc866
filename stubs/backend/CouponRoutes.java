// Stand-in for the app's backend (cannot be had here): coupon redemption (卡券核销) — look a code up, redeem it
// once, list the redeemed ones of a time range (merchant: all, store: its store's, clerk: its own).
package backend;

import java.util.ArrayList;
import java.util.List;

class CouponRoutes {
    static void register(final Backend b) {
        final Data d = b.data;
        b.onRoles(q -> {
            Long from = Backend.parseTime(q.str("startTime"), false), to = Backend.parseTime(q.str("endTime"), true);
            String name = q.str("name");
            List<Coupon> found = new ArrayList<>();
            for (Coupon c : d.coupons) {
                if (!c.consumed || !EmployeeRoutes.sees(q.user, c.merchantId, c.consumeStoreId, c.consumeUserId)) continue;
                if (from != null && c.consumeTime < from || to != null && c.consumeTime > to) continue;
                if (name != null && !name.isEmpty() && !EmployeeRoutes.has(c.title, name)) continue;
                found.add(c);
            }
            found.sort((x, y) -> Long.compare(y.consumeTime, x.consumeTime));
            List<Object> out = new ArrayList<>();
            for (Coupon c : found) out.add(Backend.obj("createTime", c.consumeTime, "title", c.title, "discountNumber", c.code));
            return Backend.pageOf("cancelListDto", out, q);
        }, "/card/app/cancel-code-list", "/card/app/store-cancel-code-list", "/card/app/clerk-cancel-code-list");
        b.onRoles(q -> {
            Coupon c = coupon(d, q);
            return Backend.obj("canConsume", c.consumed ? 1 : 0, "title", c.title, "description", c.description,
                    "beginTime", Backend.fmt(c.beginTime), "endTime", Backend.fmt(c.endTime),
                    "cancelTime", c.consumed ? Backend.fmt(c.consumeTime) : null,
                    "canUseWithOtherDiscount", c.canUseWithOtherDiscount, "codeType", c.codeType,
                    "defaultDetail", c.codeType == 1 ? c.defaultDetail : null, "gift", c.codeType == 2 ? c.gift : null,
                    "discount", c.codeType == 3 ? c.discount : null, "reduceCost", c.codeType == 4 ? c.reduceCost : null,
                    "leastCost", c.codeType == 4 ? c.leastCost : null, "dealDetail", c.codeType == 5 ? c.dealDetail : null,
                    "timeInfoLists", c.timeInfoLists.isEmpty() ? null : c.timeInfoLists);
        }, "/card/app/search-card", "/card/app/store-search-card", "/card/app/clerk-search-card");
        b.onRoles(q -> {
            Coupon c = coupon(d, q);
            if (c.consumed) throw new Fail("该券已核销");
            c.consumed = true;
            c.consumeTime = System.currentTimeMillis();
            c.consumeUserId = q.user.id;
            c.consumeStoreId = q.user.storeId;
            c.consumeNote = q.str("note") == null ? "" : q.str("note");
            return Backend.obj("code", c.code, "cancelTime", Backend.fmt(c.consumeTime));
        }, "/card/app/cancel-card", "/card/app/store-cancel-card", "/card/app/clerk-cancel-card");
    }

    /** the caller's merchant's coupon with the code sent, or Fail */
    private static Coupon coupon(Data d, Req q) throws Fail {
        for (Coupon c : d.coupons) if (c.merchantId == q.user.merchantId && c.code.equals(q.str("code"))) return c;
        throw new Fail("卡券不存在");
    }
}
