// Stand-in for the app's backend (cannot be had here): collecting money — scanned pay codes, pay-QR codes paid
// over the websocket, and Lakala card-payment order numbers.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoWSD;

class PayRoutes {
    /** a shown pay-QR code: the socket that waits and the order it makes when paid */
    static class Pending {
        String socketId;
        Order order;
    }

    static void register(Backend b) {
        Data d = b.data;
        // the customer's pay code was scanned: authCode starts with 1 (WeChat) or 2 (Alipay)
        b.on("/pay/wx-pay", q -> {
            String code = q.str("authCode");
            int payType = q.num("payType", -1);
            if (code == null || !code.matches("\\d+") || code.charAt(0) != (payType == 0 ? '1' : '2')) throw new Fail("付款码无效");
            Order o = order(d, q, payType);
            o.status = 1;
            add(d, o);
            return receipt(d, o);
        });
        b.on("/pay/create-pay-qrcode", q -> {
            String socketId = q.str("id");
            if (socketId == null || !b.sockets.containsKey(socketId)) throw new Fail("连接已断开");
            Pending p = new Pending();
            p.socketId = socketId;
            p.order = order(d, q, 0);
            p.order.terminal = 5;
            for (Iterator<Pending> it = d.payQrs.values().iterator(); it.hasNext(); ) {
                if (it.next().socketId.equals(socketId)) it.remove();
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            d.payQrs.put(key, p);
            return Backend.obj("payQrcodeUrl", b.url() + "/pay/qr/" + key);
        });
        // the customer opened the pay-QR URL and pays (payType 0 WeChat by default, 1 Alipay)
        b.open("/pay/qr/", q -> {
            Pending p = d.payQrs.remove(q.path.substring("/pay/qr/".length()));
            if (p == null) return html("二维码已失效");
            Order o = p.order;
            o.type = q.num("payType", 0) == 1 ? 1 : 0;
            o.status = 1;
            o.payTime = System.currentTimeMillis();
            add(d, o);
            NanoWSD.WebSocket ws = b.sockets.get(p.socketId);
            if (ws != null) {
                try {
                    ws.send(Backend.envelope(receipt(d, o), null));
                } catch (IOException e) {
                    b.sockets.remove(p.socketId);
                }
            }
            return html("支付成功 ¥" + Backend.money(o.amount));
        });
        // a Lakala POS payment is about to start: a waiting bank-card order
        b.on("/pay/lacara/create", q -> {
            Order o = order(d, q, 2);
            o.terminal = 6;
            add(d, o);
            return o.orderNumber;
        });
        // the Lakala app's answer: the bank-card order it names by order_no is paid
        b.on("/pay/lacara/update", q -> {
            OrderRoutes.find(d, q.user, "orderNumber", q.str("order_no")).status = 1;
            return null;
        });
    }

    /** a new unpaid order of totalFee collected by the caller */
    private static Order order(Data d, Req q, int type) throws Fail {
        double fee = q.num("totalFee", 0.0);
        if (fee <= 0 || fee > 99999.99) throw new Fail("金额不合法");
        Order o = new Order();
        o.merchantId = q.user.merchantId;
        o.storeId = q.user.storeId;
        o.userId = q.user.id;
        o.amount = Backend.money(fee).doubleValue();
        o.type = type;
        o.terminal = q.num("channel", 2);
        o.note = "";
        o.payTime = System.currentTimeMillis();
        return o;
    }

    private static void add(Data d, Order o) {
        o.id = Data.nextId(d.orders);
        o.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.payTime)) + String.format("%05d", o.id % 100000);
        d.orders.add(o);
    }

    /** the order as ReceiveSuccess reads it */
    static Map<String, Object> receipt(Data d, Order o) {
        Store s = d.store(o.storeId);
        Account a = d.account(o.userId);
        return Backend.obj("orderNumber", o.orderNumber, "orderAmount", Backend.money(o.amount).toString(),
                "orderType", o.type == 0 ? "微信" : o.type == 1 ? "支付宝" : "银行卡",
                "statusText", OrderRoutes.STATUS[o.status], "payTime", o.payTime, "merchantName", d.merchant(o.merchantId).name,
                "storeName", s == null ? null : s.storeName, "realname", a == null ? null : a.realname, "note", o.note,
                "realPayAmount", Backend.money(o.amount - o.discountAmount), "discountAmount", Backend.money(o.discountAmount),
                "channel", o.terminal);
    }

    private static Raw html(String text) {
        return new Raw(("<html><head><meta charset=\"utf-8\"></head><body><h2>" + text + "</h2></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }
}
