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
    /** Goods categories (GoodsCatesData shape: id, name, pId; pId 0 = first level) listed by goodsCates.htm. */
    public final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    /** Articles (RedWindInfo shape: id, title, descInfo; plus firstCateId, secondCateId), oldest first. */
    public final List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
    /** Favourite goods ids by user id, oldest first; the favourite add/remove endpoint (issue 6) writes it. */
    public final Map<Integer, List<Integer>> favourites = new HashMap<Integer, List<Integer>>();
    /** Recently viewed goods ids by user id, oldest first, each once; goodsDetail.htm adds through browse(). */
    public final Map<Integer, List<Integer>> browsed = new HashMap<Integer, List<Integer>>();

    /** Records that a user viewed a goods (moves it to the newest end of the user's history). */
    public void browse(int userId, int goodsId) {
        List<Integer> ids = browsed.get(userId);
        if (ids == null) {
            ids = new ArrayList<Integer>();
            browsed.put(userId, ids);
        }
        ids.remove(Integer.valueOf(goodsId));
        ids.add(goodsId);
    }

    // -- detail, cart, ordering, paying (issue 6) --

    // -- my orders (issue 7) --

    // -- the Me side (issue 8) --

    // -- the merchant side (issue 9) --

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
