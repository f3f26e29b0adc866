// Stand-in for the app's backend (cannot be had here): stores (门店管理, the store picker) and the
// province/city list. A merchant sees all of its stores, a store or clerk account only its own.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StoreRoutes {
    static void register(final Backend b) {
        final Data d = b.data;
        b.on("/store/app/search", q -> {
            String name = q.str("storeName");
            int city = q.num("city", -1), province = q.num("province", -1), enable = q.num("enable", -1);
            List<Object> out = new ArrayList<>();
            for (Store s : stores(d, q.user)) {
                if (name != null && !name.isEmpty() && !EmployeeRoutes.has(s.storeName, name)) continue;
                if (city != -1 && s.city != city || province != -1 && s.province != province) continue;
                if (enable != -1 && s.enable != enable) continue;
                out.add(Backend.obj("id", s.id, "storeName", s.storeName, "storeLogo", s.storeLogo,
                        "mobilePhone", EmployeeRoutes.nz(s.mobilePhone), "enable", s.enable, "storeNo", EmployeeRoutes.nz(s.storeNo)));
            }
            return Backend.pageOf("storeSearchDto", out, q);
        });
        b.on("/store/app/obtain-district", q -> {
            Map<Integer, Object> cities = new LinkedHashMap<>();
            for (Store s : stores(d, q.user)) {
                if (cities.containsKey(s.city)) continue;
                Province p = province(d, s.province);
                cities.put(s.city, Backend.obj("city", s.city, "province", s.province,
                        "cityName", cityName(d, s.province, s.city), "provinceName", p == null ? "" : p.name));
            }
            return Backend.obj("districtDto", cities.isEmpty() ? null : new ArrayList<>(cities.values()));
        });
        Route enable = q -> {
            store(d, q, q.num("storeId", 0)).enable = q.path.endsWith("disable") ? 1 : 0;
            return null;
        };
        b.on("/store/app/enable", enable);
        b.on("/store/app/disable", enable);
        b.on("/store/app/info", q -> {
            Store s = store(d, q, q.num("storeId", 0));
            Province p = province(d, s.province);
            QrCode c = QrCodeRoutes.code(d, s.qrcodeId);
            return Backend.obj("id", s.id, "storeNo", EmployeeRoutes.nz(s.storeNo), "storeName", s.storeName,
                    "mobilePhone", EmployeeRoutes.nz(s.mobilePhone), "province", s.province, "provinceName", p == null ? "" : p.name,
                    "city", s.city, "cityName", cityName(d, s.province, s.city), "address", EmployeeRoutes.nz(s.address),
                    "goodsDescription", EmployeeRoutes.nz(s.goodsDescription), "storeLogo", s.storeLogo, "enable", s.enable,
                    "qrcodeId", c == null ? null : c.id, "qrcodeName", c == null ? null : c.qrcodeName);
        });
        b.on("/store/app/create", q -> {
            if (q.user.type != 0) throw new Fail("无权限");
            Store s = new Store();
            s.merchantId = q.user.merchantId;
            fill(d, q, s);
            if (EmployeeRoutes.empty(s.storeName)) throw new Fail("门店名称不能为空");
            s.id = Data.nextId(d.stores);
            d.stores.add(s);
            return null;
        });
        b.on("/store/app/edit", q -> {
            fill(d, q, store(d, q, q.num("id", 0)));
            return null;
        });
        b.on("/store/app/city-store-name", q -> {
            String name = q.str("storeName");
            Map<String, List<Object>> byCity = new LinkedHashMap<>();
            for (Store s : stores(d, q.user)) {
                if (name != null && !name.isEmpty() && !EmployeeRoutes.has(s.storeName, name)) continue;
                String city = cityName(d, s.province, s.city);
                if (city.isEmpty()) city = "其他";
                if (!byCity.containsKey(city)) byCity.put(city, new ArrayList<>());
                byCity.get(city).add(Backend.obj("storeName", s.storeName, "city", city,
                        "mobilePhone", EmployeeRoutes.nz(s.mobilePhone), "storeId", s.id));
            }
            return byCity;
        });
        b.on("/cities/app/search-provinces-and-cities", q -> d.provinces);
    }

    /** copies the sent fields onto s (create / edit) */
    private static void fill(Data d, Req q, Store s) throws Fail {
        int province = q.num("province", s.province), city = q.num("city", s.city);
        if (province(d, province) == null || cityName(d, province, city).isEmpty()) throw new Fail("地址不正确");
        QrCode c = q.str("qrcodeId") == null ? null : QrCodeRoutes.code(d, q.num("qrcodeId", 0));
        if (q.str("qrcodeId") != null && (c == null || c.storeId != s.id)) throw new Fail("二维码不存在");
        if (q.str("storeName") != null) s.storeName = q.str("storeName");
        if (q.str("storeNo") != null) s.storeNo = q.str("storeNo");
        if (q.str("mobilePhone") != null) s.mobilePhone = q.str("mobilePhone");
        if (q.str("storeLogo") != null) s.storeLogo = q.str("storeLogo");
        if (q.str("goodsDescription") != null) s.goodsDescription = q.str("goodsDescription");
        if (q.str("address") != null) s.address = q.str("address");
        s.enable = q.num("enable", s.enable);
        s.province = province;
        s.city = city;
        if (c != null) s.qrcodeId = c.id;
    }

    /** the stores the caller sees */
    static List<Store> stores(Data d, Account u) {
        List<Store> out = new ArrayList<>();
        for (Store s : d.stores) if (s.merchantId == u.merchantId && (u.type == 0 || s.id == u.storeId)) out.add(s);
        return out;
    }

    /** the store with this id that the caller sees, or Fail */
    static Store store(Data d, Req q, int id) throws Fail {
        for (Store s : stores(d, q.user)) if (s.id == id) return s;
        throw new Fail("门店不存在");
    }

    static String storeName(Data d, int id) {
        Store s = d.store(id);
        return s == null ? "" : s.storeName;
    }

    static String storeLogo(Data d, int id) {
        Store s = d.store(id);
        return s == null || s.storeLogo == null ? "" : s.storeLogo;
    }

    static Province province(Data d, int id) {
        for (Province p : d.provinces) if (p.id == id) return p;
        return null;
    }

    static String cityName(Data d, int province, int city) {
        Province p = province(d, province);
        if (p != null) for (Province.City c : p.cities) if (c.id == city) return c.name;
        return "";
    }
}
