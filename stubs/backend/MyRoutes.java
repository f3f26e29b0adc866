// Stand-in for the app's backend (cannot be had here): own profile, upload, password, feedback, notices, update files.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MyRoutes {
    static void register(Backend b) {
        Data d = b.data;
        b.onRoles(q -> {
            Account a = q.user;
            if (notEmpty(q.str("realname"))) a.realname = q.str("realname");
            if (notEmpty(q.str("mobilePhone"))) a.mobilePhone = q.str("mobilePhone");
            if (a.type != 0 && notEmpty(q.str("sex"))) a.sex = q.num("sex", a.sex);
            String p = q.str("portrait");
            if (notEmpty(p)) a.portraitUrl = p.startsWith("http") ? p : b.url() + "/upload/" + p;
            return null;
        }, "/main/app/edit-my-details", "/main/app/store-edit-my-details", "/main/app/clerk-edit-my-details");
        b.on("/main/app/upload-file", q -> {
            byte[] bytes = q.files.get("file");
            if (bytes == null) throw new Fail("请选择文件");
            String name = String.valueOf(q.str("file"));
            int dot = name.lastIndexOf('.');
            name = "f" + (d.uploads.size() + 1) + (dot < 0 ? "" : name.substring(dot).toLowerCase());
            d.uploads.put(name, bytes);
            String link = b.url() + "/upload/" + name;
            return Backend.obj("link", link, "previewLink", link);
        });
        b.open("/upload/", q -> {
            byte[] bytes = d.uploads.get(q.path.substring("/upload/".length()));
            if (bytes == null) throw new Fail("文件不存在");
            String p = q.path.toLowerCase();
            return new Raw(bytes, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        });
        b.on("/main/app/edit-password", q -> {
            String pwd = q.str("newPassword");
            if (!q.user.password.equals(q.str("wornPassword"))) throw new Fail("原始密码错误");
            if (pwd == null || !pwd.equals(q.str("verifyPassword"))) throw new Fail("新密码与确认密码不一致");
            if (!pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) throw new Fail("请输入合法密码");
            q.user.password = pwd;
            return null;
        });
        b.on("/advice/app/customer-advice", q -> {
            if (!notEmpty(q.str("content"))) throw new Fail("留言内容不能为空");
            d.advices.add(Backend.obj("id", d.advices.size() + 1, "userId", q.user.id, "title", q.str("title"),
                    "content", q.str("content"), "createTime", System.currentTimeMillis()));
            return null;
        });

        // notices: trade notices are the account's payments and refunds, system notices come from Data.notices
        b.onRoles(q -> {
            List<Map<String, Object>> trade = trade(d, q.user);
            Notice n = latest(d);
            Map<String, Object> t = trade.isEmpty() ? null : trade.get(0);
            return Backend.obj("systemTime", n == null ? null : n.releaseTime, "systemTitle", n == null ? null : n.title,
                    "tradeTime", t == null ? null : t.get("payTime"), "tradeAmount", t == null ? null : t.get("amount"),
                    "tradeStatus", t == null ? null : t.get("status"));
        }, "/notice/app/first-notice", "/notice/app/store-first-notice", "/notice/app/clerk-first-notice");
        b.onRoles(q -> Backend.pageOf("noticeDto", trade(d, q.user), q),
                "/notice/app/trade-notice", "/notice/app/store-trade-notice", "/notice/app/clerk-trade-notice");
        b.on("/notice/app/system-notice", q -> {
            List<Notice> list = new ArrayList<>(d.notices);
            list.sort((x, y) -> Long.compare(y.releaseTime, x.releaseTime));
            return Backend.pageOf("systemNoticeDto", list, q);
        });

        // the two update hosts (About, and the auto-updater)
        for (String dir : new String[]{"/android/", "/install/android/"}) {
            b.open(dir + "version.json", q -> new Raw(Backend.GSON.toJson(Backend.obj("version", d.appVersion)).getBytes(StandardCharsets.UTF_8), "application/json"));
            b.open(dir + "app-release.apk", q -> new Raw(("haipay " + d.appVersion).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
        }
    }

    /** the account's payments (status 1) and refunds (status 0), newest first */
    private static List<Map<String, Object>> trade(Data d, Account u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : d.ordersOf(u, -1)) {
            if (o.status != 1 && o.status != 3 && o.status != 5) continue;
            if (o.refundAmount > 0) out.add(notice(o, 0, o.refundTime, o.refundAmount));
            out.add(notice(o, 1, o.payTime, o.amount));
        }
        out.sort((x, y) -> Long.compare((Long) y.get("payTime"), (Long) x.get("payTime")));
        return out;
    }

    private static Map<String, Object> notice(Order o, int status, long time, double amount) {
        return Backend.obj("payTime", time, "status", status, "type", o.type, "orderNumber", o.orderNumber,
                "amount", Backend.money(amount), "note", o.note == null ? "" : o.note);
    }

    private static Notice latest(Data d) {
        Notice n = null;
        for (Notice x : d.notices) if (n == null || x.releaseTime > n.releaseTime) n = x;
        return n;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
