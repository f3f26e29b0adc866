// Stand-in for the app's backend (cannot be had here): login, profile, role functions, logout, forgotten password.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class SessionRoutes {
    /** the app's function tiles: code, name, module url, and which account types (0 merchant, 1 store, 2 clerk) have it */
    private static final Object[][] FUNCTIONS = {
            {"10101", "统计", "/statistics/app/basic-statistics", "012"},
            {"10201", "门店管理", "/store/app/search", "0"},
            {"10301", "员工管理", "/user/app/search", "01"},
            {"10401", "二维码管理", "/qrcode/app/search", "01"},
            {"11302", "扫码退款", "/order/app/info", "012"},
            {"10501", "卡券核销", "/card/app/cancel-code-list", "012"},
    };
    private static final String PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        Data d = b.data;
        b.open("/main/app/login", q -> {
            Account a = d.account(String.valueOf(q.str("username")));
            if (a == null || !a.password.equals(q.str("password"))) throw new Fail("用户名或密码错误");
            if (a.enable == 1) throw new Fail("账号已被禁用");
            String token = UUID.randomUUID().toString().replace("-", "");
            d.tokens.put(token, a.id);
            return token;
        });
        b.open("/main/logout", q -> {
            if (q.token != null) d.tokens.remove(q.token);
            return null;
        });
        b.on("/main/componentList", q -> functions(q.user, "url"));
        b.on("/main/app/search-role-function", q -> functions(q.user, "name"));
        b.on("/main/app/search-my-details", q -> {
            Account a = q.user;
            Store s = d.store(a.storeId);
            return Backend.obj("mainSearchMyDetailsDto", Backend.obj("id", a.id, "username", a.username,
                    "realname", a.realname, "type", a.type, "merchantName", d.merchant(a.merchantId).name,
                    "storeName", s == null ? null : s.storeName, "mobilePhone", a.mobilePhone, "sex", a.sex,
                    "portraitUrl", a.portraitUrl, "editUsernameCount", a.editUsernameCount));
        });

        // forgotten password: account -> bound phone -> sms code -> new password
        b.open("/main/forget-pwd/name-check", q -> account(d, q).mobilePhone);
        b.open("/main/forget-pwd/phone-check", q -> {
            Account a = account(d, q);
            String phone = q.str("phone");
            if (!a.mobilePhone.equals(phone)) throw new Fail("手机号与账号不匹配");
            Long sent = d.smsTimes.get(phone);
            if (sent != null && System.currentTimeMillis() - sent < 60000) throw new Fail("获取验证码太频繁请稍后获取");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            d.smsCodes.put(phone, code);
            d.smsTimes.put(phone, System.currentTimeMillis());
            // The verification code is printed to standard output here instead of being sent to
            // the phone as a text message; the flow's code-check and password steps then compare
            // the code that the client sends against the code stored in smsCodes.
            System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
            return null;
        });
        b.open("/main/forget-pwd/code-check", q -> {
            checkCode(d, q);
            return null;
        });
        b.open("/main/forget-pwd/alter-paw", q -> {
            Account a = account(d, q);
            if (!a.mobilePhone.equals(q.str("phone"))) throw new Fail("手机号与账号不匹配");
            checkCode(d, q);
            String pwd = q.str("newPassword");
            if (pwd == null || !pwd.equals(q.str("verifyPassword")) || !pwd.matches(PASSWORD)) throw new Fail("密码不合法");
            a.password = pwd;
            d.smsCodes.remove(a.mobilePhone);
            return null;
        });
    }

    /** the account's functions as [{code, <key>: name or url}] */
    private static List<Map<String, Object>> functions(Account a, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] f : FUNCTIONS) {
            if (((String) f[3]).contains(String.valueOf(a.type))) out.add(Backend.obj("code", f[0], key, key.equals("name") ? f[1] : f[2]));
        }
        return out;
    }

    private static Account account(Data d, Req q) throws Fail {
        Account a = d.account(String.valueOf(q.str("username")));
        if (a == null) throw new Fail("账号不存在");
        return a;
    }

    private static void checkCode(Data d, Req q) throws Fail {
        String code = d.smsCodes.get(String.valueOf(q.str("phone")));
        if (code == null || !code.equals(q.str("code"))) throw new Fail("验证码错误");
    }
}
