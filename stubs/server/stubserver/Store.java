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

    // -- accounts --
    /** The SMS code last issued for each phone (serCode.htm), until setpwd/forgetPswd uses it. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    final java.util.Random random = new java.util.Random();

    // -- browsing --
    /**
     * Goods categories (GoodsCatesData shape: id, name, pId; pId 0 = first level) listed by goodsCates.htm, loaded
     * at the start from stubs/server/categories.txt.
     */
    public final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    /** Articles (RedWindInfo shape: id, title, descInfo; plus firstCateId, secondCateId), oldest first. */
    public final List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
    /** Favourite goods ids by user id, oldest first; favourite.htm / unfavourite.htm write it. */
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

    // -- detail, cart, ordering, paying --
    /**
     * Comments on goods: "goodsId", "userId", "content", "createDate" (read as AppariseData); appraise.htm adds
     * "subOrderDetailId" and "point".
     */
    public final List<Map<String, Object>> appraises = new ArrayList<Map<String, Object>>();
    /** The score rule: one score point pays 1/scoreConsume yuan. */
    public int scoreConsume = 100;

    // -- my orders --
    /**
     * Returns and exchanges customers asked for (refund.htm): RefundOrder-shaped maps (id, note = the reason,
     * logisticsCompany, logisticsNumber, totalPrice {value}: the refund, 0 for an exchange) with "refundOrderNumber",
     * "refundStatus" (REFUND_APPLY -> REFUND -> REFUNDED, or REFUND_FALSE), "type" (0 return, 1 exchange),
     * "subOrderId", "subOrderDetailId", "userId", "merchantId", "createDate". The goods' own refundStatus in the
     * order follows it.
     */
    public final List<Map<String, Object>> refundOrders = new ArrayList<Map<String, Object>>();
    /**
     * Invoice requests (applyInvoice.htm): "id" (the paid order's id, as the consumption log's Order.id),
     * "userId", "rise", "address", "approvalStatus" ("0" applied; "2" = may apply is the absence of a request).
     */
    public final List<Map<String, Object>> invoices = new ArrayList<Map<String, Object>>();

    // -- the Me side --
    /** Messages (MessageData shape) + "userId" (0: public, else the receiver) and "readBy" (ids of readers). */
    public final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    /** Score records (ScoreRecList shape) + "userId" and "scoreType" (COMMON or VIP). */
    public final List<Map<String, Object>> scoreRecs = new ArrayList<Map<String, Object>>();
    /** Requirements (Requirements shape). */
    public final List<Map<String, Object>> requirements = new ArrayList<Map<String, Object>>();
    /** Withdrawals and VIP recharge orders (MenyLogList shape) + "userId" (and accountName, bankName...). */
    public final List<Map<String, Object>> withdraws = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> rechargeOrders = new ArrayList<Map<String, Object>>();
    /** Lottery prizes (PrizeData shape) + "winRate" (0..1, the chance a draw wins it). */
    public final List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
    /** VIP applications as sent (vipApply.htm), the latest per user. */
    public final Map<Integer, Map<String, String>> vipApplies = new LinkedHashMap<Integer, Map<String, String>>();
    /**
     * Income records of futures and rebates (InfoList shape: incomeUserId, amount, goodsType, income_status...), made
     * by pay.htm when a futures or free-wine order is paid.
     */
    public final List<Map<String, Object>> earnings = new ArrayList<Map<String, Object>>();

    // -- the merchant side --
    /** Merchants' freight rules: Freight-shaped maps (id, min, max, amount {value}) plus "marchantId". */
    public final List<Map<String, Object>> freights = new ArrayList<Map<String, Object>>();
    // (Withdrawal requests are the Me side's withdraws above, made by the same withdraw.htm.)
    // (Shipping by local driver adds to the driver side's deliveries below, with "driverName", "driverMobile",
    // "subOrderId" and "merchantId" beside its fields.)

    // -- driver, leader/guide --
    /**
     * Deliveries handed to local drivers: DriverlogisticsData-shaped maps (createDate, subOrderNumber, subOrder
     * {recUserName, recMobile, recAddress}; the orderStatus is read from the order) with "driverId", the driver
     * user's id, and "subOrderId", the order's id.
     */
    public final List<Map<String, Object>> deliveries = new ArrayList<Map<String, Object>>();
    /** Feedback sent by leaders and guides: "userId", "content", "createDate". */
    public final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();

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
        u.put("createDate", Values.now());
        users.put(id, u);
        return u;
    }

    public Map<String, Object> user(int id) {
        return users.get(id);
    }

    /** The goods with this id (a number or a string), or null. */
    public Map<String, Object> goods(Object id) {
        for (Map<String, Object> g : goods) {
            if (Values.sameId(g.get("id"), id)) {
                return g;
            }
        }
        return null;
    }

    /** The (sub-)order with this id (a number or a string), or null. */
    public Map<String, Object> order(Object id) {
        for (Map<String, Object> o : orders) {
            if (Values.sameId(o.get("id"), id)) {
                return o;
            }
        }
        return null;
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
