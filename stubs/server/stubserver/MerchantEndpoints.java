/*
 * Part of the backend replacement (see BackendServer): the merchant side. A merchant's goods
 * (Store.goods), the orders of the merchant's shop (Store.orders), shipping them (by local driver: Store.deliveries,
 * read by the driver's list; or by logistics), freight rules (Store.freights), registration details, bills and the
 * list of withdrawal requests (Store.withdraws; no money service is called).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Values.account;
import static stubserver.Values.cents;
import static stubserver.Values.empty;
import static stubserver.Values.intOf;
import static stubserver.Values.money;
import static stubserver.Values.now;
import static stubserver.Values.sameId;
import static stubserver.Values.valueOf;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class MerchantEndpoints {

    private MerchantEndpoints() {
    }

    static List<String> split(String paths) {
        List<String> list = new ArrayList<String>();
        if (!empty(paths)) {
            for (String p : paths.split(",")) {
                if (!p.trim().isEmpty()) {
                    list.add(p.trim());
                }
            }
        }
        return list;
    }

    static Map<String, Object> merchant(BackendServer.Call call, String key) {
        Map<String, Object> u = call.store.user(call.getInt(key, -1));
        return u != null && sameId(u.get("tourUserType"), 6) ? u : null;
    }

    /**
     * True when the order is on the caller's bills (userId, userType): a merchant's (6) own sale, or for a leader or
     * guide an order of a customer he brought (a user whose "inviteID" is his invitation code "sn").
     */
    private static boolean onBill(BackendServer.Call call, Map<String, Object> o) {
        Map<String, Object> me = call.store.user(call.getInt("userId", -1));
        Map<String, Object> buyer = call.store.user(intOf(o.get("userId")));
        if ("6".equals(call.get("userType"))) {
            return sameId(o.get("merchantId"), call.getInt("userId", -1));
        }
        return me != null && buyer != null && me.get("sn") != null && me.get("sn").equals(buyer.get("inviteID"));
    }

    static void register(final BackendServer s) {
        // -- registration details (D3), apply to join (D4) --

        // updateCInfo.htm id, realName, shopAddress, chief, shopType, remark, longitude, latitude, apply, logoUrl,
        // mobile, busLicenseUrl, registCertificateUrl, businessPlaceUrl, commitAgreeUrl -> UserResult with the
        // whole updated user (the app keeps it as the logged-in user). The application then waits for an
        // administrator ("applyStatus" 0).
        s.on("updateCInfo", call -> {
            Map<String, Object> u = call.store.user(call.getInt("id", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            for (String key : Arrays.asList("realName", "shopAddress", "chief", "remark", "logoUrl", "busLicenseUrl",
                    "registCertificateUrl", "businessPlaceUrl", "commitAgreeUrl", "shopType")) {
                if (empty(call.get(key)) && !key.endsWith("Url")) {
                    return fail(2, "请输入完整信息");
                }
                u.put(key, call.get(key) == null ? "" : call.get(key));
            }
            u.put("longitude", call.getDouble("longitude", 0));
            u.put("latitude", call.getDouble("latitude", 0));
            u.put("fullInfo", 1); // the profile is complete
            if ("apply".equals(call.get("apply"))) {
                u.put("applyStatus", 0);
            }
            return ok(Store.publicUser(u));
        });

        // -- goods (D6, D7); the list (goodsFshop.htm) is the shop page's, in DetailBuyEndpoints --

        // delGoods.htm userId, goodsId -> MyResult: the merchant takes one of his goods off the shop.
        s.on("delGoods", call -> {
            int merchant = call.getInt("userId", -1);
            for (Iterator<Map<String, Object>> it = call.store.goods.iterator(); it.hasNext();) {
                Map<String, Object> g = it.next();
                if (sameId(g.get("id"), call.getInt("goodsId", -1)) && sameId(g.get("merchantId"), merchant)) {
                    it.remove();
                    return ok(null);
                }
            }
            return fail(1, "商品不存在");
        });

        // addGoods.htm (AddGoodsFragment) userId, [goodsId when editing], categories, city, goodsName, desInfo,
        // prePrice, price, goodsPics/goodsDetails (comma-joined picture paths), goodsParams, scoreUpper -> MyResult.
        // The goods are kept GoodData-shaped as ordinary goods of the merchant's shop, so the shop lists show them.
        s.on("addGoods", call -> {
            Map<String, Object> merchant = merchant(call, "userId");
            if (merchant == null) {
                return fail(1, "您还不是商家");
            }
            if (empty(call.get("goodsName")) || empty(call.get("price")) || split(call.get("goodsPics")).isEmpty()) {
                return fail(2, "请输入完整信息");
            }
            Map<String, Object> g = null;
            if (!empty(call.get("goodsId"))) {
                g = call.store.goods(call.getInt("goodsId", -1));
                if (g == null || !sameId(g.get("merchantId"), (Integer) merchant.get("id"))) {
                    return fail(3, "商品不存在");
                }
            } else {
                g = new LinkedHashMap<String, Object>();
                int id = call.store.newId();
                g.put("id", id);
                g.put("goodsId", id);
                g.put("goodsType", "ORDINARY");
                g.put("merchantId", merchant.get("id"));
                g.put("createDate", now());
                g.put("newPoint", 0.0);
                call.store.goods.add(g);
            }
            List<String> pics = split(call.get("goodsPics"));
            g.put("merchantName", merchant.get("realName"));
            g.put("merchantUserName", merchant.get("userName"));
            g.put("shopAddress", merchant.get("shopAddress"));
            g.put("longitude", merchant.containsKey("longitude") ? merchant.get("longitude") : 0.0);
            g.put("latitude", merchant.containsKey("latitude") ? merchant.get("latitude") : 0.0);
            g.put("firstCateId", call.getInt("firstCateId", 0));
            g.put("firstCateName", call.get("firstCateName") == null ? "" : call.get("firstCateName"));
            g.put("secondCateId", call.getInt("secondCateId", 0));
            g.put("secondCateName", call.get("secondCateName") == null ? "" : call.get("secondCateName"));
            g.put("city", call.get("city"));
            g.put("goodsName", call.get("goodsName"));
            g.put("desInfo", call.get("desInfo"));
            g.put("goodsInfo", call.get("desInfo"));
            g.put("price", money(call.getDouble("price", 0)));
            g.put("prePrice", money(call.getDouble("prePrice", 0)));
            g.put("scoreUpper", money(call.getDouble("scoreUpper", 0)));
            g.put("goodsPics", call.get("goodsPics"));
            g.put("goodsPicArray", pics);
            g.put("thumbnail", pics.get(0));
            g.put("goodsDetails", call.get("goodsDetails") == null ? "" : call.get("goodsDetails"));
            g.put("goodsDetailsArray", split(call.get("goodsDetails")));
            g.put("goodsParams", call.get("goodsParams") == null ? "" : call.get("goodsParams"));
            return ok(null);
        });

        // -- orders (D8, D9, D10) --

        // myOrder.htm?type=2|3 merchantId, curPage, goodsType: the shop's orders to ship (PAID) or shipped
        // (SEND). The buyer side's own order lists use the same endpoint without a merchantId; they go on to the
        // endpoint that side registered.
        final BackendServer.Endpoint otherOrders = s.endpoint("shop/myOrder");
        s.on("shop/myOrder", call -> {
            if (empty(call.get("merchantId"))) {
                BackendServer.Endpoint other = otherOrders != null ? otherOrders : s.endpoint("myOrder");
                return other != null ? other.handle(call) : fail(404, "no such endpoint: myOrder");
            }
            int merchant = call.getInt("merchantId", -1);
            String status = call.getInt("type", 0) == 3 ? "SEND" : "PAID";
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : call.store.orders) {
                if (sameId(o.get("merchantId"), merchant) && status.equals(o.get("orderStatus"))) {
                    list.add(0, o);
                }
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // send.htm subOrderId, type (1 local driver: driverName, driverMobile; 2 logistics: logisticsCompany,
        // logisticsNo), userId (the merchant) -> MyResult. The paid order becomes SEND with its logistics; a local
        // delivery is handed to the driver whose phone number was given (it then shows on the driver's list).
        s.on("send", call -> {
            Map<String, Object> o = call.store.order(call.getInt("subOrderId", -1));
            if (o == null || !sameId(o.get("merchantId"), call.getInt("userId", -1))) {
                return fail(1, "订单不存在");
            }
            if (!"PAID".equals(o.get("orderStatus"))) {
                return fail(2, "该订单不是待发货订单");
            }
            Map<String, Object> logistics = new LinkedHashMap<String, Object>();
            if (call.getInt("type", 0) == 1) {
                Map<String, Object> driver = null;
                for (Map<String, Object> u : call.store.users.values()) {
                    if (sameId(u.get("tourUserType"), 7) && (call.get("driverMobile").equals(u.get("userName"))
                            || call.get("driverMobile").equals(u.get("userNumber")))) {
                        driver = u;
                    }
                }
                if (driver == null) {
                    return fail(3, "该手机号不是司机");
                }
                logistics.put("logisticsType", "LOCAL");
                logistics.put("driverId", String.valueOf(driver.get("id")));
                logistics.put("driverMobile", call.get("driverMobile"));
                Map<String, Object> subOrder = new LinkedHashMap<String, Object>();
                subOrder.put("recUserName", o.get("recUserName"));
                subOrder.put("recMobile", o.get("recMobile"));
                subOrder.put("recAddress", o.get("recAddress"));
                Map<String, Object> delivery = new LinkedHashMap<String, Object>();
                delivery.put("createDate", now());
                delivery.put("subOrderNumber", o.get("subOrderNumber"));
                delivery.put("subOrder", subOrder);
                delivery.put("driverId", driver.get("id"));
                delivery.put("driverName", call.get("driverName"));
                delivery.put("driverMobile", call.get("driverMobile"));
                delivery.put("subOrderId", o.get("id"));
                delivery.put("merchantId", o.get("merchantId"));
                call.store.deliveries.add(delivery);
            } else {
                if (empty(call.get("logisticsCompany")) || empty(call.get("logisticsNo"))) {
                    return fail(4, "请输入完整信息");
                }
                logistics.put("logisticsType", "EXPRESS");
                logistics.put("logisticsPartment", call.get("logisticsCompany"));
                logistics.put("logisticsNumber", call.get("logisticsNo"));
            }
            o.put("logistics", logistics);
            o.put("orderStatus", "SEND");
            return BackendServer.reply(0, "发货成功", null);
        });

        // -- bills (D12, D13) --

        // CompOrderStat.htm?comp=0|1| userId, userType (6 for a merchant, 4 or 5 for a leader or guide or their
        // manager), curPage -> BillResult: the merchant's income from his orders; for a leader or guide, the orders
        // of the customers he brought (users whose "inviteID" is his invitation code "sn") at their amounts (the
        // replacement keeps no commission rule). Paid, sent or confirmed ones are on the way (wdzTotal, comp=0),
        // completed ones (SUCCESS) have arrived (ydzTotal, comp=1); tcTotal is both.
        s.on("Shengzhuli/CompOrderStat", call -> {
            double coming = 0;
            double arrived = 0;
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : call.store.orders) {
                Object status = o.get("orderStatus");
                boolean done = "SUCCESS".equals(status);
                Map<String, Object> buyer = call.store.user(intOf(o.get("userId")));
                if (!onBill(call, o) || !(done || "PAID".equals(status) || "SEND".equals(status) || "CONFIRM".equals(status))) {
                    continue;
                }
                if (done) {
                    arrived += income(o);
                } else {
                    coming += income(o);
                }
                if (empty(call.get("comp")) || call.getInt("comp", -1) == (done ? 1 : 0)) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("id", o.get("id"));
                    row.put("extAmount", income(o));
                    row.put("logoUrl", buyer == null ? "" : buyer.get("logoUrl"));
                    row.put("realName", buyer == null ? "" : buyer.get("realName"));
                    row.put("createTime", o.get("createDate"));
                    rows.add(0, row);
                }
            }
            Map<String, Object> bill = new LinkedHashMap<String, Object>();
            bill.put("wdzTotal", cents(coming));
            bill.put("ydzTotal", cents(arrived));
            bill.put("tcTotal", cents(coming + arrived));
            bill.put("list", Store.page(rows, call.getInt("curPage", 1)));
            return ok(bill);
        });

        // viewSubOrderInfo.htm userId, userType, subOrderId -> BillDetailResult {subOrder}: one order of the
        // caller's bills. The replacement keeps no commission rule, so extract/planExtract/syAmount are empty.
        s.on("viewSubOrderInfo", call -> {
            Map<String, Object> o = call.store.order(call.getInt("subOrderId", -1));
            if (o == null || !onBill(call, o)) {
                return fail(1, "订单不存在");
            }
            Map<String, Object> detail = new LinkedHashMap<String, Object>();
            detail.put("subOrder", o);
            return ok(detail);
        });

        // -- account and withdrawals (D14, D15, D16); the balance shown (uDetail.htm) and the request itself
        // (redwine/withdraw.htm) are the Me side's, in MyEndpoints --

        // withdrawList.htm (merchant side, /Shengzhuli/) userId, curPage -> MyAccountResult {balance, list}: the
        // withdrawable balance and the withdrawal requests (the Me side's withdraws, which withdraw.htm adds and
        // the app sends from here too), newest first, as MyAccountData: approvalStatus 0 while "INIT" (申请中),
        // else the record's approvalStatus when an administrator has set one.
        s.on("Shengzhuli/withdrawList", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> w : call.store.withdraws) {
                if (sameId(w.get("userId"), (Integer) u.get("id")) && w.get("amount") != null) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("amount", money(valueOf(w.get("amount"))));
                    row.put("createDate", w.get("createDate"));
                    row.put("approvalStatus", w.get("approvalStatus") instanceof Number ? w.get("approvalStatus")
                            : "INIT".equals(w.get("status")) ? 0 : -2);
                    mine.add(0, row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("balance", valueOf(account(u).get("balance")));
            data.put("list", Store.page(mine, call.getInt("curPage", 1)));
            return ok(data);
        });

        // -- freight table (D11) --

        // getFreightList.htm marchantId -> FreightResult: the merchant's freight rules.
        s.on("getFreightList", call -> ok(freights(call.store, call.getInt("marchantId", -1))));

        // batchAddFreight.htm marchantId, freightJsonStr [{id?, marchantId, min, max, amount}] -> FreightResult:
        // rows with an id are updated, rows without one are added; answers the merchant's whole table.
        s.on("batchAddFreight", call -> {
            int merchant = call.getInt("marchantId", -1);
            if (call.store.user(merchant) == null) {
                return fail(1, "商家不存在");
            }
            List<Map<String, Object>> rows = new Gson().fromJson(call.get("freightJsonStr"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            for (Map<String, Object> row : rows) {
                Map<String, Object> f = null;
                if (row.get("id") != null) {
                    for (Map<String, Object> each : freights(call.store, merchant)) {
                        if (sameId(each.get("id"), intOf(row.get("id")))) {
                            f = each;
                        }
                    }
                    if (f == null) {
                        return fail(2, "运费设置不存在");
                    }
                } else {
                    f = new LinkedHashMap<String, Object>();
                    f.put("id", call.store.newId());
                    f.put("marchantId", merchant);
                    call.store.freights.add(f);
                }
                f.put("min", ((Number) row.get("min")).intValue());
                f.put("max", ((Number) row.get("max")).intValue());
                f.put("amount", money(((Number) row.get("amount")).doubleValue()));
            }
            return ok(freights(call.store, merchant));
        });

        // delFreight.htm id -> MyResult.
        s.on("delFreight", call -> {
            for (Iterator<Map<String, Object>> it = call.store.freights.iterator(); it.hasNext();) {
                if (sameId(it.next().get("id"), call.getInt("id", -1))) {
                    it.remove();
                    return ok(null);
                }
            }
            return fail(1, "运费设置不存在");
        });
    }

    /** What a merchant earns with an order: its goods and its freight. */
    static double income(Map<String, Object> order) {
        return cents(valueOf(order.get("totalPrice")) + valueOf(order.get("freight")));
    }

    static List<Map<String, Object>> freights(Store store, int merchant) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : store.freights) {
            if (sameId(f.get("marchantId"), merchant)) {
                list.add(f);
            }
        }
        return list;
    }
}
