// Stand-in for the app's backend (cannot be had here): fixed pay QR codes (二维码管理);
// /qrcode/app/... for the merchant, /qrcode/app/store-... for a store, and a store's code names.
package backend;

import java.util.ArrayList;
import java.util.List;

class QrCodeRoutes {
    static void register(final Backend b) {
        final Data d = b.data;
        Route search = q -> {
            int storeId = q.num("storeId", -1), userId = q.num("storeUserId", -1), enable = q.num("enable", -1);
            String name = q.str("qrcodeName");
            List<Object> out = new ArrayList<>();
            for (QrCode c : d.qrcodes) {
                if (!EmployeeRoutes.sees(q.user, c.merchantId, c.storeId, c.storeUserId)) continue;
                if (storeId != -1 && c.storeId != storeId || userId != -1 && c.storeUserId != userId) continue;
                if (enable != -1 && c.enable != enable) continue;
                if (name != null && !name.isEmpty() && !EmployeeRoutes.has(c.qrcodeName, name)) continue;
                Account a = d.account(c.storeUserId);
                out.add(Backend.obj("id", c.id, "qrcodeUrl", url(b, c), "qrcodeName", c.qrcodeName,
                        "amount", c.amount == null ? 0 : c.amount, "realname", a == null ? null : a.realname,
                        "enable", c.enable, "storeName", StoreRoutes.storeName(d, c.storeId)));
            }
            return Backend.pageOf("qrcodeSearchDto", out, q);
        };
        Route names = q -> {
            List<Object> out = new ArrayList<>();
            for (Account a : EmployeeRoutes.employees(d, q.user, q.num("storeId", -1))) {
                out.add(Backend.obj("storeUserId", a.id, "realname", a.realname));
            }
            return Backend.obj("storeUserRealnameDto", out.isEmpty() ? null : out);
        };
        Route enable = q -> {
            code(d, q, q.num("qrcodeId", 0)).enable = q.path.endsWith("disable") ? 1 : 0;
            return null;
        };
        Route info = q -> {
            QrCode c = code(d, q, q.num("id", 0));
            Account a = d.account(c.storeUserId);
            return Backend.obj("id", c.id, "qrcodeUrl", url(b, c), "qrcodeName", c.qrcodeName,
                    "amount", c.amount == null ? 0 : c.amount, "storeId", c.storeId, "storeName", StoreRoutes.storeName(d, c.storeId),
                    "realname", a == null ? null : a.realname, "streUserId", a == null ? null : a.id,
                    "detail", c.description, "enable", c.enable);
        };
        Route create = q -> {
            QrCode c = new QrCode();
            c.merchantId = q.user.merchantId;
            c.storeId = q.user.storeId;
            fill(d, q, c);
            if (c.storeId == 0) throw new Fail("请选择门店");
            c.id = Data.nextId(d.qrcodes);
            d.qrcodes.add(c);
            return null;
        };
        Route edit = q -> {
            fill(d, q, code(d, q, q.num("id", 0)));
            return null;
        };
        b.onRoles(search, "/qrcode/app/search", "/qrcode/app/store-search");
        b.onRoles(names, "/qrcode/app/search-user-realname", "/qrcode/app/store-search-user-realname");
        b.onRoles(enable, "/qrcode/app/enable", "/qrcode/app/store-enable");
        b.onRoles(enable, "/qrcode/app/disable", "/qrcode/app/store-disable");
        b.onRoles(info, "/qrcode/app/info", "/qrcode/app/store-info");
        b.onRoles(create, "/qrcode/app/create", "/qrcode/app/store-create");
        b.onRoles(edit, "/qrcode/app/edit", "/qrcode/app/store-edit");
        b.on("/store/app/search-qrcode-name", q -> {
            Store s = StoreRoutes.store(d, q, q.num("storeId", 0));
            List<Object> out = new ArrayList<>();
            for (QrCode c : d.qrcodes) if (c.storeId == s.id) out.add(Backend.obj("qrcodeId", c.id, "qrcodeName", c.qrcodeName));
            return Backend.obj("searchQrcodeNameDto", out.isEmpty() ? null : out);
        });
    }

    /**
     * copies the edit screen's form onto c: it always sends the whole code, so an absent employee,
     * amount or description means none; only the merchant chooses the store
     */
    private static void fill(Data d, Req q, QrCode c) throws Fail {
        int storeId = q.user.type == 0 && q.str("storeId") != null ? StoreRoutes.store(d, q, q.num("storeId", 0)).id : c.storeId;
        String name = q.str("qrcodeName") != null ? q.str("qrcodeName") : c.qrcodeName;
        if (EmployeeRoutes.empty(name)) throw new Fail("请填写二维码名称");
        Account a = q.str("storeUserId") == null ? null : EmployeeRoutes.employee(d, q, q.num("storeUserId", 0));
        if (a != null && a.storeId != storeId) throw new Fail("员工不属于该门店");
        double amount = q.num("amount", 0.0);
        c.storeId = storeId;
        c.qrcodeName = name;
        c.amount = amount > 0 ? amount : null;
        c.description = q.str("detail");
        c.enable = q.num("enable", c.enable);
        c.storeUserId = a == null ? 0 : a.id;
    }

    /** the code with this id that the caller sees, or Fail */
    static QrCode code(Data d, Req q, int id) throws Fail {
        QrCode c = code(d, id);
        if (c == null || !EmployeeRoutes.sees(q.user, c.merchantId, c.storeId, c.storeUserId)) throw new Fail("二维码不存在");
        return c;
    }

    static QrCode code(Data d, int id) {
        for (QrCode c : d.qrcodes) if (c.id == id) return c;
        return null;
    }

    /** what the code's image holds: its pay address on the stand-in */
    static String url(Backend b, QrCode c) {
        return b.url() + "/qrcode/pay?qrcodeId=" + c.id;
    }
}
