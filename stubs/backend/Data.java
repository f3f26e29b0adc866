// Stand-in for the app's backend (cannot be had here): its in-memory state, loaded from seed.json.
// Negative long times in seed.json are minutes before the load (so seeded orders fall on recent days).
package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
    public List<Merchant> merchants = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Store> stores = new ArrayList<>();
    public List<QrCode> qrcodes = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Province> provinces = new ArrayList<>();
    /** customer advices (feedback) */
    public List<Map<String, Object>> advices = new ArrayList<>();
    /** token -> account id */
    public Map<String, Integer> tokens = new HashMap<>();
    /** phone -> sms code */
    public Map<String, String> smsCodes = new HashMap<>();
    /** uploaded file name -> bytes */
    public Map<String, byte[]> uploads = new HashMap<>();
    /** phone -> time the sms code was sent */
    public Map<String, Long> smsTimes = new HashMap<>();
    /** pay-QR key -> the order it will make when paid */
    public Map<String, PayRoutes.Pending> payQrs = new HashMap<>();
    /** the version the update hosts announce ("v" + major.minor.patch) */
    public String appVersion = "v1.0.0";
    int socketCount;

    static Data load() {
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            Data d = Backend.GSON.fromJson(r, Data.class);
            long now = System.currentTimeMillis();
            for (Field f : Data.class.getFields()) {
                if (f.getType() != List.class) continue;
                for (Object o : (List<?>) f.get(d)) {
                    for (Field t : o.getClass().getFields()) {
                        if (t.getType() == long.class && t.getLong(o) < 0) t.setLong(o, now + t.getLong(o) * 60000L);
                    }
                }
            }
            return d;
        } catch (Exception e) {
            throw new RuntimeException("seed.json", e);
        }
    }

    /** max id in the list + 1 */
    static int nextId(List<?> list) {
        int max = 0;
        try {
            for (Object o : list) max = Math.max(max, o.getClass().getField("id").getInt(o));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return max + 1;
    }

    Account account(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    Account account(String username) {
        for (Account a : accounts) if (a.username.equals(username)) return a;
        return null;
    }

    Merchant merchant(int id) {
        for (Merchant m : merchants) if (m.id == id) return m;
        return null;
    }

    Store store(int id) {
        for (Store s : stores) if (s.id == id) return s;
        return null;
    }

    /** the orders the account sees: merchant all of its merchant (storeId < 0) or that store's, store account its
     *  store's, clerk its own; newest first */
    List<Order> ordersOf(Account u, int storeId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.merchantId != u.merchantId) continue;
            if (u.type == 0 ? storeId < 0 || o.storeId == storeId : u.type == 1 ? o.storeId == u.storeId : o.userId == u.id) out.add(o);
        }
        out.sort((a, b) -> Long.compare(b.payTime, a.payTime));
        return out;
    }
}
