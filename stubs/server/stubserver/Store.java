/*
 * Part of the backend replacement (see BackendServer): the in-memory state every endpoint works on.
 * Records are kept as JSON-shaped maps named as the app's dao fields, so each endpoint answers them as they are.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Uploaded pictures by the relative path the app stores and later prefixes with a context root. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Users (UserData shape) by id; "password" is kept beside the fields the app reads. */
    public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<Integer, Map<String, Object>>();
    /**
     * The goods catalogue that merchants fill: GoodData-shaped maps (field names as in dao/GoodData.java), plus
     * "merchantId" (the merchant user's id) and whatever filters the lists need (type, city, category).
     */
    public final List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
    /**
     * Orders (sub-orders), OrderData-shaped maps (field names as in dao/OrderData.java), with "userId" and
     * "merchantId"; "orderStatus" moves through the states the app shows.
     */
    public final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

    // -- accounts (issue 4) --

    // -- browsing (issue 5) --

    // -- detail, cart, ordering, paying (issue 6) --

    // -- my orders (issue 7) --

    // -- the Me side (issue 8) --

    // -- the merchant side (issue 9) --
    /** Merchants' freight rules: Freight-shaped maps (id, min, max, amount {value}) plus "marchantId". */
    public final List<Map<String, Object>> freights = new ArrayList<Map<String, Object>>();
    /**
     * Withdrawal requests: MyAccountData-shaped maps (amount {value}, createDate, approvalStatus 0 = 申请中) plus
     * "userId", "type" (0 Alipay, 1 bank card), "accountName", "bankCardNum", "bankName", "registBank".
     */
    public final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
    /**
     * Local deliveries handed to a driver when a merchant ships by local driver: DriverlogisticsData-shaped
     * maps (createDate, subOrderNumber, orderStatus, subOrder {recUserName, recMobile, recAddress}) plus
     * "driverId" (the driver user's id), "driverName", "driverMobile", "subOrderId", "merchantId".
     */
    public final List<Map<String, Object>> deliveries = new ArrayList<Map<String, Object>>();

    // -- driver, leader/guide (issue 10) --

    private int nextId = 1;

    public int newId() {
        return nextId++;
    }

    /** Adds a user: tourUserType 1 customer, 6 merchant, 7 driver, 2-5 leader/guide roles. */
    public Map<String, Object> addUser(String userName, String password, int tourUserType) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        int id = newId();
        u.put("id", id);
        u.put("userName", userName);
        u.put("userNumber", userName);
        u.put("password", password);
        u.put("tourUserType", tourUserType);
        u.put("userType", tourUserType == 6 ? "MARCHANT" : "TOUR");
        u.put("realName", "");
        u.put("fullInfo", 0);
        u.put("vip", 0);
        u.put("score", 0.0);
        u.put("sn", "SN" + id);
        u.put("logoUrl", "");
        users.put(id, u);
        return u;
    }

    public Map<String, Object> user(int id) {
        return users.get(id);
    }

    public Map<String, Object> userByName(String userName) {
        for (Map<String, Object> u : users.values()) {
            if (userName != null && userName.equals(u.get("userName"))) {
                return u;
            }
        }
        return null;
    }

    /** The user as the app reads it (UserData): every field but the password. */
    public static Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(u);
        copy.remove("password");
        return copy;
    }

    /** One page (curPage from 1, 10 a page) of a list. */
    public static <T> List<T> page(List<T> all, int curPage) {
        int from = Math.max(0, (curPage - 1) * 10);
        return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size())));
    }
}
