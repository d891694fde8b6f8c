/*
 * Part of the backend replacement (see BackendServer): goods detail, comments, favourites, a shop's page, placing
 * orders from the cart or the detail screen, paying them (balance, score, external part) and recharging the balance.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Values.account;
import static stubserver.Values.cents;
import static stubserver.Values.intOf;
import static stubserver.Values.money;
import static stubserver.Values.now;
import static stubserver.Values.text;
import static stubserver.Values.valueOf;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class DetailBuyEndpoints {

    private static final Gson GSON = new Gson();

    private DetailBuyEndpoints() {
    }

    static void register(BackendServer s) {
        // goodsDetail.htm (goodsId, userId if logged in) -> GoodDetailData {goods, customer, favourite, appraises}
        s.on("goodsDetail", call -> {
            Map<String, Object> g = call.store.goods(call.getInt("goodsId", 0));
            if (g == null) {
                return fail(1, "商品不存在");
            }
            Map<String, Object> merchant = call.store.user(intOf(g.get("merchantId")));
            Map<String, Object> detail = new LinkedHashMap<String, Object>();
            detail.put("goods", goodsView(g, merchant));
            detail.put("customer", merchant == null ? new LinkedHashMap<String, Object>() : Store.publicUser(merchant));
            detail.put("favourite", favourites(call.store, call.getInt("userId", 0)).contains(intOf(g.get("id"))));
            detail.put("appraises", Store.page(appraises(call.store, intOf(g.get("id"))), 1));
            if (call.store.user(call.getInt("userId", 0)) != null) {
                call.store.browse(call.getInt("userId", 0), intOf(g.get("id")));
            }
            return ok(detail);
        });
        // appraiseList.htm (goodsId, curPage) -> [AppariseData {user, content, createDate}]
        s.on("appraiseList", call -> ok(Store.page(appraises(call.store, call.getInt("goodsId", 0)),
                call.getInt("curPage", 1))));
        // favourite.htm / unfavourite.htm (goodsId, userId) -> code only
        s.on("favourite", call -> markFavourite(call, true));
        s.on("unfavourite", call -> markFavourite(call, false));
        // goodsFshop.htm (userId = the merchant, curPage) -> [GoodData] of that shop
        s.on("goodsFshop", call -> {
            int merchantId = call.getInt("userId", 0);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : call.store.goods) {
                if (intOf(g.get("merchantId")) == merchantId) {
                    list.add(goodsView(g, call.store.user(merchantId)));
                }
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });
        // uDetail.htm (the user with its account) is the Me side's (MyEndpoints).
        // scoreRule.htm -> SoreRule {consume}: 1 score point pays 1/consume yuan
        s.on("scoreRule", call -> {
            Map<String, Object> rule = new LinkedHashMap<String, Object>();
            rule.put("consume", call.store.scoreConsume);
            return ok(rule);
        });
        s.on("makeOrder", DetailBuyEndpoints::makeOrder);
        s.on("makeTransferFuturesOrder", DetailBuyEndpoints::makeTransferFuturesOrder);
        s.on("pay", DetailBuyEndpoints::pay);
        // addRechargeOrder.htm and buyVipScore.htm (recharging the balance) are the Me side's (MyEndpoints).
    }

    private static Object markFavourite(BackendServer.Call call, boolean on) {
        Map<String, Object> g = call.store.goods(call.getInt("goodsId", 0));
        if (g == null || call.store.user(call.getInt("userId", 0)) == null) {
            return fail(1, "收藏失败");
        }
        List<Integer> list = favourites(call.store, call.getInt("userId", 0));
        list.remove(Integer.valueOf(intOf(g.get("id"))));
        if (on) {
            list.add(intOf(g.get("id")));
        }
        call.store.favourites.put(call.getInt("userId", 0), list);
        return ok(null);
    }

    /**
     * makeOrder.htm (userId, ordersJson [{userId, goodsId, merchantId, cnt}], whereJson {mobile, contacts, address,
     * note}, price, goodsType) -> one sub-order (OrderData) per merchant, all under one order number, unpaid ("INIT").
     * Prices come from the catalogue; a futures order costs its investment amount.
     */
    @SuppressWarnings("unchecked")
    private static Object makeOrder(BackendServer.Call call) {
        Map<String, Object> user = call.store.user(call.getInt("userId", 0));
        if (user == null) {
            return fail(1, "请先登录");
        }
        List<Object> items;
        Map<String, Object> where;
        try {
            items = GSON.fromJson(lenient(call.get("ordersJson")), List.class);
            where = GSON.fromJson(lenient(call.get("whereJson")), Map.class);
        } catch (RuntimeException e) {
            return fail(1, "订单参数有误");
        }
        if (items == null || items.isEmpty() || where == null) {
            return fail(1, "订单参数有误");
        }
        int tourOrderId = call.store.newId();
        String orderNumber = "T" + System.currentTimeMillis() + tourOrderId;
        String now = now();
        Map<Integer, Map<String, Object>> byMerchant = new LinkedHashMap<Integer, Map<String, Object>>();
        for (Object o : items) {
            Map<String, Object> item = (Map<String, Object>) o;
            Map<String, Object> g = call.store.goods(intOf(item.get("goodsId")));
            int cnt = intOf(item.get("cnt"));
            if (g == null || cnt < 1) {
                return fail(1, "商品不存在或数量有误");
            }
            int merchantId = intOf(g.get("merchantId"));
            Map<String, Object> sub = byMerchant.get(merchantId);
            if (sub == null) {
                sub = new LinkedHashMap<String, Object>();
                int id = call.store.newId();
                sub.put("id", id);
                sub.put("subOrderNumber", orderNumber + "-" + id);
                sub.put("userId", user.get("id"));
                sub.put("merchantId", merchantId);
                sub.put("orderStatus", "INIT");
                sub.put("recUserName", text(where.get("contacts")));
                sub.put("recAddress", text(where.get("address")));
                sub.put("recMobile", text(where.get("mobile")));
                sub.put("note", text(where.get("note")));
                sub.put("appraiseStatus", 0);
                sub.put("freight", money(0));
                sub.put("tourOrderId", tourOrderId);
                sub.put("orderNumber", orderNumber);
                sub.put("createDate", now);
                sub.put("goodsType", g.get("goodsType") == null ? "ORDINARY" : g.get("goodsType"));
                sub.put("subOrderDetails", new ArrayList<Object>());
                sub.put("totalPrice", money(0));
                sub.put("goodsTotalPrice", money(0));
                byMerchant.put(merchantId, sub);
            }
            double unit = valueOf(g.get("price"));
            double total = cents("FUTURES".equals(g.get("goodsType")) && valueOf(g.get("investment_amount")) > 0
                    ? valueOf(g.get("investment_amount")) : unit * cnt);
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            line.put("id", call.store.newId());
            line.put("goodsId", intOf(g.get("id")));
            line.put("userId", intOf(user.get("id")));
            line.put("merchantId", merchantId);
            line.put("goodsCount", cnt);
            line.put("goodsName", g.get("goodsName"));
            line.put("desInfo", g.get("desInfo"));
            line.put("unitPrice", money(unit));
            line.put("price", money(unit));
            line.put("totalPrice", money(total));
            line.put("scoreUpper", money(valueOf(g.get("scoreUpper")) * cnt));
            line.put("goodsImg", pictures(g));
            line.put("thumbnail", pictures(g).isEmpty() ? "" : pictures(g).get(0));
            ((List<Object>) sub.get("subOrderDetails")).add(line);
            double sum = cents(valueOf(sub.get("totalPrice")) + total);
            sub.put("totalPrice", money(sum));
            sub.put("goodsTotalPrice", money(sum));
        }
        List<Map<String, Object>> made = new ArrayList<Map<String, Object>>(byMerchant.values());
        for (Map<String, Object> sub : made) {
            // the freight of the merchant's table row whose range holds the order's goods count
            int count = 0;
            for (Map<String, Object> line : (List<Map<String, Object>>) sub.get("subOrderDetails")) {
                count += intOf(line.get("goodsCount"));
            }
            for (Map<String, Object> f : MerchantEndpoints.freights(call.store, intOf(sub.get("merchantId")))) {
                if (valueOf(f.get("min")) <= count && count <= valueOf(f.get("max"))) {
                    sub.put("freight", money(valueOf(f.get("amount"))));
                }
            }
        }
        call.store.orders.addAll(made);
        return ok(made);
    }

    /**
     * makeTransferFuturesOrder.htm (orderId = the seller's order, userId, transferPrice, goodsType) -> {id (the new
     * order's tourOrderId), orderNumber}: an unpaid order of the buyer for the transferred futures at its price.
     */
    @SuppressWarnings("unchecked")
    private static Object makeTransferFuturesOrder(BackendServer.Call call) {
        Map<String, Object> user = call.store.user(call.getInt("userId", 0));
        int from = call.getInt("orderId", 0);
        double price = call.getDouble("transferPrice", -1);
        Map<String, Object> original = null;
        for (Map<String, Object> o : call.store.orders) {
            if (intOf(o.get("tourOrderId")) == from || intOf(o.get("id")) == from) {
                original = o;
            }
        }
        if (user == null || original == null || price < 0) {
            return fail(1, "转让订单不存在");
        }
        if (intOf(original.get("userId")) == intOf(user.get("id"))) {
            return fail(1, "不能购买自己转让的商品");
        }
        Map<String, Object> sub = GSON.fromJson(GSON.toJson(original), Map.class);
        int tourOrderId = call.store.newId();
        int id = call.store.newId();
        String orderNumber = "T" + System.currentTimeMillis() + tourOrderId;
        sub.put("id", id);
        sub.put("tourOrderId", tourOrderId);
        sub.put("orderNumber", orderNumber);
        sub.put("subOrderNumber", orderNumber + "-" + id);
        sub.put("userId", user.get("id"));
        sub.put("orderStatus", "INIT");
        sub.put("futuresStatus", "NORMAL");
        sub.put("goodsType", call.get("goodsType") == null ? original.get("goodsType") : call.get("goodsType"));
        sub.put("totalPrice", money(price));
        sub.put("goodsTotalPrice", money(price));
        sub.put("transferOf", from);
        sub.put("sellerId", original.get("userId"));
        sub.put("createDate", now());
        call.store.orders.add(sub);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("id", tourOrderId);
        answer.put("orderNumber", orderNumber);
        return ok(answer);
    }

    /**
     * pay.htm (userId, orderId = tourOrderId, subOrderId optional, status, score, accout = balance part, extPrice =
     * part paid outside, outOrderNumber): checks the parts cover the unpaid sub-orders, takes the score (leaving a
     * score record) and the balance part from the user and marks the sub-orders "PAID" with how they were paid
     * ("scoreType"). A transferred futures credits its seller the price; a futures or free-wine order makes its
     * revenue record.
     */
    private static Object pay(BackendServer.Call call) {
        Map<String, Object> user = call.store.user(call.getInt("userId", 0));
        if (user == null) {
            return fail(1, "请先登录");
        }
        int tourOrderId = call.getInt("orderId", 0);
        int subOrderId = call.getInt("subOrderId", 0);
        List<Map<String, Object>> unpaid = new ArrayList<Map<String, Object>>();
        double due = 0;
        for (Map<String, Object> o : call.store.orders) {
            if (intOf(o.get("tourOrderId")) == tourOrderId && intOf(o.get("userId")) == intOf(user.get("id"))
                    && (subOrderId == 0 || intOf(o.get("id")) == subOrderId) && "INIT".equals(o.get("orderStatus"))) {
                unpaid.add(o);
                due = cents(due + valueOf(o.get("totalPrice")) + valueOf(o.get("freight")));
            }
        }
        if (unpaid.isEmpty()) {
            return fail(1, "订单不存在或已支付");
        }
        double score = call.getDouble("score", 0);
        double fromBalance = call.getDouble("accout", 0);
        double outside = call.getDouble("extPrice", 0);
        double scoreMoney = cents(score / call.store.scoreConsume);
        double userScore = user.get("score") == null ? 0 : ((Number) user.get("score")).doubleValue();
        if (score < 0 || score > userScore) {
            return fail(1, "积分不足");
        }
        if (fromBalance < 0 || fromBalance > balance(user)) {
            return fail(1, "余额不足");
        }
        if (outside < 0 || fromBalance + outside + scoreMoney + 0.005 < due) {
            return fail(1, "支付金额不足");
        }
        user.put("score", userScore - score);
        setBalance(user, balance(user) - fromBalance);
        if (score > 0) {
            MyEndpoints.addScoreRec(call.store, intOf(user.get("id")), "COMMON", 0, 0, score, null);
            Map<String, Object> rec = call.store.scoreRecs.get(call.store.scoreRecs.size() - 1);
            if (unpaid.size() == 1) {
                rec.put("subTourOrder", unpaid.get(0));
            } else {
                rec.put("tourOrder", Collections.singletonMap("subOrders", unpaid));
            }
        }
        for (Map<String, Object> o : unpaid) {
            o.put("orderStatus", "PAID");
            o.put("scoreType", outside > 0 ? "THREEPAY" : fromBalance > 0 ? "BALANCE" : "SCORE");
            Map<String, Object> seller = call.store.user(intOf(o.get("sellerId")));
            if (seller != null) {
                setBalance(seller, balance(seller) + valueOf(o.get("totalPrice")));
            }
            if ("FUTURES".equals(o.get("goodsType")) || "REBATE".equals(o.get("goodsType"))) {
                call.store.earnings.add(earning(call.store, o));
            }
        }
        return ok(null);
    }

    // ---- helpers ----

    /** The revenue record (InfoList) of a paid futures or free-wine order: its goods' rate on the amount paid. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> earning(Store store, Map<String, Object> o) {
        Map<String, Object> g = store.goods(((List<Map<String, Object>>) o.get("subOrderDetails")).get(0)
                .get("goodsId"));
        g = g == null ? new LinkedHashMap<String, Object>() : g;
        boolean futures = "FUTURES".equals(o.get("goodsType"));
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("orderId", String.valueOf(o.get("tourOrderId")));
        e.put("incomeUserId", String.valueOf(o.get("userId")));
        e.put("amount", money(valueOf(o.get("totalPrice")) * valueOf(g.get(futures ? "fixed" : "return_ratio"))));
        e.put("goodsType", o.get("goodsType"));
        e.put("income_status", o.get("goodsType"));
        e.put("fixed", String.valueOf(valueOf(g.get("fixed"))));
        e.put("returnRatio", valueOf(g.get("return_ratio")));
        e.put("term", (long) valueOf(g.get("term")));
        e.put("createDate", now());
        return e;
    }

    private static String lenient(String json) {
        if (json == null) {
            return null;
        }
        JsonElement e = JsonParser.parseReader(new JsonReader(new StringReader(json)));
        return e.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<String> pictures(Map<String, Object> g) {
        Object p = g.get("goodsPicArray");
        return p instanceof List ? (List<String>) p : new ArrayList<String>();
    }

    /** The goods as the detail and list screens read them: the values they can't do without filled in. */
    private static Map<String, Object> goodsView(Map<String, Object> g, Map<String, Object> merchant) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(g);
        v.put("goodsPicArray", pictures(g));
        if (!(g.get("goodsDetailsArray") instanceof List)) {
            v.put("goodsDetailsArray", new ArrayList<String>());
        }
        if (v.get("goodsType") == null) {
            v.put("goodsType", "ORDINARY");
        }
        v.put("price", money(valueOf(g.get("price"))));
        v.put("prePrice", money(g.get("prePrice") == null ? valueOf(g.get("price")) : valueOf(g.get("prePrice"))));
        if (v.get("userName") == null) {
            v.put("userName", merchant == null ? "" : merchant.get("userName"));
        }
        if (v.get("shopAddress") == null) {
            v.put("shopAddress", merchant == null || merchant.get("shopAddress") == null ? "" : merchant.get("shopAddress"));
        }
        return v;
    }

    private static List<Map<String, Object>> appraises(Store store, int goodsId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.appraises) {
            if (intOf(a.get("goodsId")) == goodsId) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                Map<String, Object> u = store.user(intOf(a.get("userId")));
                row.put("user", u == null ? new LinkedHashMap<String, Object>() : Store.publicUser(u));
                row.put("content", a.get("content"));
                row.put("createDate", a.get("createDate"));
                list.add(0, row);
            }
        }
        return list;
    }

    private static List<Integer> favourites(Store store, int userId) {
        List<Integer> list = store.favourites.get(userId);
        return list == null ? new ArrayList<Integer>() : list;
    }

    /** The user's balance. */
    static double balance(Map<String, Object> user) {
        return valueOf(account(user).get("balance"));
    }

    static void setBalance(Map<String, Object> user, double balance) {
        account(user).put("balance", money(balance));
    }
}
