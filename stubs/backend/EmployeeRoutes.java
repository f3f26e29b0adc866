// Stand-in for the app's backend (cannot be had here): employees (员工管理). Employees are the store
// accounts (type 1 店长, 2 店员) of the merchant; /user/app/... for the merchant, /user/app/store-... for a store.
package backend;

import java.util.ArrayList;
import java.util.List;

class EmployeeRoutes {
    static void register(final Backend b) {
        final Data d = b.data;
        Route search = q -> {
            int storeId = q.num("storeId", -1);
            int type = q.num("type", -1);
            int status = q.num("status", -1);
            String text = q.str("search");
            List<Object> out = new ArrayList<>();
            for (Account a : employees(d, q.user, storeId)) {
                if (type != -1 && a.type != type) continue;
                if (status != -1 && a.enable != status) continue;
                if (text != null && !text.isEmpty() && !(has(a.realname, text) || has(a.mobilePhone, text) || has(a.username, text))) continue;
                out.add(Backend.obj("id", a.id, "realname", a.realname, "mobilePhone", phone(a.mobilePhone),
                        "storeName", StoreRoutes.storeName(d, a.storeId), "type", a.type, "enable", a.enable,
                        "portrait", a.portraitUrl));
            }
            return Backend.pageOf("userSearchDto", out, q);
        };
        Route enable = q -> {
            employee(d, q, q.num("storeUserId", 0)).enable = q.path.endsWith("disable") ? 1 : 0;
            return null;
        };
        Route info = q -> {
            Account a = employee(d, q, q.num("id", 0));
            return Backend.obj("userStoreUserInfoDto", Backend.obj("id", a.id, "enable", a.enable, "sex", a.sex,
                    "storeId", a.storeId, "type", a.type, "mobilePhone", phone(a.mobilePhone), "portrait", a.portraitUrl,
                    "realname", a.realname, "storeName", StoreRoutes.storeName(d, a.storeId), "username", a.username));
        };
        Route edit = q -> {
            Account a = employee(d, q, q.num("id", 0));
            fill(d, q, a);
            return null;
        };
        Route create = q -> {
            if (empty(q.str("username")) || empty(q.str("password"))) throw new Fail("账号和密码不能为空");
            Account a = new Account();
            a.merchantId = q.user.merchantId;
            a.storeId = q.user.storeId;
            a.type = 2;
            fill(d, q, a);
            if (a.storeId == 0) throw new Fail("请选择门店");
            a.id = Data.nextId(d.accounts);
            a.createTime = System.currentTimeMillis();
            d.accounts.add(a);
            return null;
        };
        Route password = q -> {
            Account a = employee(d, q, q.num("id", 0));
            if (empty(q.str("password"))) throw new Fail("密码不能为空");
            a.password = q.str("password");
            return null;
        };
        b.onRoles(search, "/user/app/search", "/user/app/store-search");
        b.onRoles(enable, "/user/app/enable", "/user/app/store-enable");
        b.onRoles(enable, "/user/app/disable", "/user/app/store-disable");
        b.onRoles(info, "/user/app/info", "/user/app/store-info");
        b.onRoles(edit, "/user/app/edit", "/user/app/store-edit");
        b.onRoles(create, "/user/app/create", "/user/app/store-create");
        b.onRoles(password, "/user/app/edit-password", "/user/app/store-edit-password");
    }

    /** copies the sent fields onto a (edit / create); the store is the merchant's choice only */
    private static void fill(Data d, Req q, Account a) throws Fail {
        String username = q.str("username");
        if (!empty(username) && !username.equals(a.username) && d.account(username) != null) throw new Fail("账号已存在");
        int type = q.num("type", a.type);
        if (type != 1 && type != 2) throw new Fail("职位不正确");
        int storeId = q.user.type == 0 && q.str("storeId") != null ? StoreRoutes.store(d, q, q.num("storeId", 0)).id : a.storeId;
        if (!empty(username)) a.username = username;
        if (a.password == null) a.password = q.str("password");
        if (q.str("realname") != null) a.realname = q.str("realname");
        if (q.str("mobilePhone") != null) a.mobilePhone = q.str("mobilePhone");
        a.sex = q.num("sex", a.sex);
        a.enable = q.num("enable", a.enable);
        a.type = type;
        a.storeId = storeId;
        if (q.str("portrait") != null) a.portraitUrl = q.str("portrait");
    }

    /** the employee with this id that the caller may manage, or Fail */
    static Account employee(Data d, Req q, int id) throws Fail {
        Account a = d.account(id);
        if (a == null || a.type == 0 || !sees(q.user, a.merchantId, a.storeId, a.id)) throw new Fail("员工不存在");
        return a;
    }

    /** employees the caller sees; storeId -1 (or absent) = all of them */
    static List<Account> employees(Data d, Account u, int storeId) {
        List<Account> out = new ArrayList<>();
        for (Account a : d.accounts) {
            if (a.type != 0 && sees(u, a.merchantId, a.storeId, a.id) && (storeId == -1 || a.storeId == storeId)) out.add(a);
        }
        return out;
    }

    /** role scoping: the merchant sees all of its merchant, a store its store, a clerk only its own records */
    static boolean sees(Account u, int merchantId, int storeId, int userId) {
        if (u.merchantId != merchantId) return false;
        if (u.type == 0) return true;
        return u.type == 1 ? u.storeId == storeId : u.id == userId;
    }

    /** the phone as a number (the app reads it with getLong), null when it is not one */
    static Long phone(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean has(String s, String part) {
        return s != null && s.contains(part);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
