/*
 * Part of the backend replacement (see BackendServer): the customer's orders after purchase (my orders):
 * the order lists by status, cancel, confirm receipt, appraise, return or exchange with its waybill, the merchant's
 * or promoter's handling of a return, and the invoice request.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import static stubserver.Values.intOf;
import static stubserver.Values.money;
import static stubserver.Values.now;
import static stubserver.Values.sameId;
import static stubserver.Values.valueOf;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.reply;

final class MyOrdersEndpoints {

    /** myOrder.htm "type": 1 待付款, 2 待发货, 3 待收货, 4 已收货; 0 (or any other) all. */
    private static final String[] TYPE_STATUS = {null, "INIT", "PAID", "SEND", "SUCCESS"};

    private MyOrdersEndpoints() {
    }

    static void register(BackendServer s) {
        // myOrder.htm?type=<0..4> (userId or merchantId, curPage, goodsType) -> OrderDataResult: the orders of this
        // customer (or of this merchant), newest first, of the asked state; cancelled orders are no longer listed.
        s.on("redwine/myOrder", call -> {
            String userId = call.get("userId");
            String merchantId = call.get("merchantId");
            boolean byUser = userId != null && !userId.isEmpty();
            int owner = byUser ? call.getInt("userId", -1) : call.getInt("merchantId", -1);
            if (call.store.user(owner) == null) {
                return fail(1, "用户不存在");
            }
            int type = call.getInt("type", 0);
            String status = type > 0 && type < TYPE_STATUS.length ? TYPE_STATUS[type] : null;
            String goodsType = call.get("goodsType") == null ? "ORDINARY" : call.get("goodsType");
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (int i = call.store.orders.size() - 1; i >= 0; i--) {
                Map<String, Object> o = call.store.orders.get(i);
                Object orderGoodsType = o.get("goodsType") == null ? "ORDINARY" : o.get("goodsType");
                if (sameId(o.get(byUser ? "userId" : "merchantId"), owner) && goodsType.equals(orderGoodsType)
                        && !"CANCEL".equals(o.get("orderStatus"))
                        && (status == null || status.equals(o.get("orderStatus")))) {
                    mine.add(asShown(call.store, o));
                }
            }
            return ok(Store.page(mine, call.getInt("curPage", 1)));
        });

        // refundOrders.htm (userId or merchantId, curPage) -> OrderDataResult: one row per return or exchange the
        // customer asked for (or the merchant was asked for), newest first: id (the refund order's), its number,
        // state and amount, and the goods it is about.
        s.on("refundOrders", call -> {
            String userId = call.get("userId");
            boolean byUser = userId != null && !userId.isEmpty();
            int owner = byUser ? call.getInt("userId", -1) : call.getInt("merchantId", -1);
            if (call.store.user(owner) == null) {
                return fail(1, "用户不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = call.store.refundOrders.size() - 1; i >= 0; i--) {
                Map<String, Object> r = call.store.refundOrders.get(i);
                if (!sameId(r.get(byUser ? "userId" : "merchantId"), owner)) {
                    continue;
                }
                Map<String, Object> order = call.store.order(r.get("subOrderId"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("id", r.get("id"));
                row.put("refundOrderNumber", r.get("refundOrderNumber"));
                row.put("subOrderNumber", order.get("subOrderNumber"));
                row.put("orderNumber", order.get("orderNumber"));
                row.put("tourOrderId", order.get("tourOrderId"));
                row.put("orderStatus", order.get("orderStatus"));
                row.put("refundStatus", r.get("refundStatus"));
                row.put("appraiseStatus", order.get("appraiseStatus"));
                row.put("totalPrice", r.get("totalPrice"));
                row.put("note", r.get("note"));
                row.put("createDate", r.get("createDate"));
                List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> d : details(order)) {
                    if (sameId(d.get("id"), ((Number) r.get("subOrderDetailId")).intValue())) {
                        details.add(detailAsShown(call.store, d));
                    }
                }
                row.put("subOrderDetails", details);
                rows.add(row);
            }
            return ok(Store.page(rows, call.getInt("curPage", 1)));
        });

        // delMyOrder.htm (orderId = the sub-order's id, userId): the customer cancels an unpaid order.
        s.on("delMyOrder", call -> {
            Map<String, Object> o = call.store.order(call.get("orderId"));
            if (o == null || !sameId(o.get("userId"), call.getInt("userId", -1))) {
                return fail(1, "订单不存在");
            }
            if (!"INIT".equals(o.get("orderStatus"))) {
                return fail(1, "只能取消未付款的订单");
            }
            o.put("orderStatus", "CANCEL");
            return ok(null);
        });

        // received.htm (subOrderId, userId): the customer confirms receipt of a sent order; it then waits for his
        // appraisal, and its income (as the merchant's bills count it) goes to the merchant's balance.
        s.on("received", call -> {
            Map<String, Object> o = call.store.order(call.get("subOrderId"));
            if (o == null || !sameId(o.get("userId"), call.getInt("userId", -1))) {
                return fail(1, "订单不存在");
            }
            if (!"SEND".equals(o.get("orderStatus"))) {
                return fail(1, "订单未发货");
            }
            o.put("orderStatus", "SUCCESS");
            o.put("appraiseStatus", 0);
            Map<String, Object> merchant = call.store.user(intOf(o.get("merchantId")));
            DetailBuyEndpoints.setBalance(merchant, DetailBuyEndpoints.balance(merchant) + MerchantEndpoints.income(o));
            return ok(null);
        });

        // appraise.htm (userId, raiseJson [{subOrderDetailId, evaluation}], point): the customer appraises the
        // goods of a received order; each appraisal is kept for the goods' comments and the order is appraised.
        s.on("appraise", call -> {
            Map<String, Object> user = call.store.user(call.getInt("userId", -1));
            if (user == null) {
                return fail(1, "用户不存在");
            }
            List<Map<String, Object>> items;
            try {
                items = new Gson().fromJson(call.get("raiseJson"),
                        new TypeToken<List<Map<String, Object>>>() { }.getType());
            } catch (RuntimeException e) {
                items = null;
            }
            if (items == null || items.isEmpty()) {
                return fail(1, "请输入评价内容");
            }
            List<Map<String, Object>> appraisals = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> appraised = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> item : items) {
                Object detailId = item.get("subOrderDetailId");
                String content = item.get("evaluation") == null ? "" : String.valueOf(item.get("evaluation")).trim();
                Map<String, Object> order = null;
                Map<String, Object> detail = null;
                for (Map<String, Object> o : call.store.orders) {
                    for (Map<String, Object> d : details(o)) {
                        if (detailId instanceof Number && sameId(d.get("id"), ((Number) detailId).intValue())) {
                            order = o;
                            detail = d;
                        }
                    }
                }
                if (detail == null || !sameId(order.get("userId"), call.getInt("userId", -1))) {
                    return fail(1, "订单不存在");
                }
                if (!"SUCCESS".equals(order.get("orderStatus")) || sameId(order.get("appraiseStatus"), 1)) {
                    return fail(1, "该订单不能评价");
                }
                if (content.isEmpty()) {
                    return fail(1, "请输入评价内容");
                }
                Map<String, Object> a = new LinkedHashMap<String, Object>();
                a.put("userId", user.get("id"));
                a.put("content", content);
                a.put("createDate", now());
                a.put("goodsId", detail.get("goodsId"));
                a.put("subOrderDetailId", detail.get("id"));
                a.put("point", call.getDouble("point", 5));
                appraisals.add(a);
                appraised.add(order);
            }
            call.store.appraises.addAll(appraisals);
            for (Map<String, Object> o : appraised) {
                o.put("appraiseStatus", 1);
            }
            return ok(null);
        });

        // refund.htm (userId, reasion, subOrderDetailId, type 0 return / 1 exchange, expressageID = type): the
        // customer asks to return or exchange goods of a received order; the merchant then handles it.
        s.on("refund", call -> {
            int userId = call.getInt("userId", -1);
            int detailId = call.getInt("subOrderDetailId", -1);
            String reason = call.get("reasion") == null ? "" : call.get("reasion").trim();
            int type = call.getInt("type", -1);
            Map<String, Object> order = null;
            Map<String, Object> detail = null;
            for (Map<String, Object> o : call.store.orders) {
                for (Map<String, Object> d : details(o)) {
                    if (sameId(d.get("id"), detailId)) {
                        order = o;
                        detail = d;
                    }
                }
            }
            if (detail == null || !sameId(order.get("userId"), userId)) {
                return fail(1, "订单不存在");
            }
            if (type != 0 && type != 1) {
                return fail(1, "请选择退换货方式");
            }
            if (reason.isEmpty()) {
                return fail(1, "请输入退货原因");
            }
            if (!"SUCCESS".equals(order.get("orderStatus"))
                    || !"INIT".equals(detail.get("refundStatus") == null ? "INIT" : detail.get("refundStatus"))) {
                return fail(1, "该商品不能退换货");
            }
            int id = call.store.newId();
            Map<String, Object> amount = money(type == 0
                    ? valueOf(detail.get("unitPrice")) * count(detail.get("goodsCount")) : 0);
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("id", id);
            r.put("note", reason);
            r.put("logisticsCompany", "");
            r.put("logisticsNumber", "");
            r.put("totalPrice", amount);
            r.put("refundOrderNumber", "R" + (100000 + id));
            r.put("refundStatus", "REFUND_APPLY");
            r.put("type", type);
            r.put("subOrderId", order.get("id"));
            r.put("subOrderDetailId", detail.get("id"));
            r.put("userId", order.get("userId"));
            r.put("merchantId", order.get("merchantId"));
            r.put("createDate", now());
            call.store.refundOrders.add(r);
            detail.put("refundStatus", "REFUND_APPLY");
            return ok(null);
        });

        // refundStatus.htm (refundOrderId, refundStatus "2" agree / "1" refuse or goods not right / "0" goods
        // back): the merchant or promoter handles a return or exchange; a returned order's refund goes back to the
        // buyer's balance.
        s.on("refundStatus", call -> {
            Map<String, Object> r = refundOrder(call.store, call.getInt("refundOrderId", -1));
            if (r == null) {
                return fail(1, "退换货订单不存在");
            }
            String now = String.valueOf(r.get("refundStatus"));
            String answer = call.get("refundStatus");
            String next;
            if ("2".equals(answer) && "REFUND_APPLY".equals(now)) {
                next = "REFUND";
            } else if ("1".equals(answer) && ("REFUND_APPLY".equals(now) || "REFUND".equals(now))) {
                next = "REFUND_FALSE";
            } else if ("0".equals(answer) && "REFUND".equals(now)) {
                next = "REFUNDED";
            } else {
                return fail(1, "该退换货订单不能这样处理");
            }
            r.put("refundStatus", next);
            if ("REFUNDED".equals(next)) {
                Map<String, Object> buyer = call.store.user(intOf(r.get("userId")));
                DetailBuyEndpoints.setBalance(buyer, DetailBuyEndpoints.balance(buyer) + valueOf(r.get("totalPrice")));
            }
            for (Map<String, Object> d : details(call.store.order(r.get("subOrderId")))) {
                if (sameId(d.get("id"), ((Number) r.get("subOrderDetailId")).intValue())) {
                    d.put("refundStatus", next);
                }
            }
            return ok(null);
        });

        // inExprIDByRefund.htm (id = the refund order's, expressageID = waybill number, logisticsCompany, userId):
        // the customer sends the goods back once the merchant agreed, and tells the waybill.
        s.on("inExprIDByRefund", call -> {
            Map<String, Object> r = refundOrder(call.store, call.getInt("id", -1));
            if (r == null || !sameId(r.get("userId"), call.getInt("userId", -1))) {
                return fail(1, "退换货订单不存在");
            }
            String number = call.get("expressageID") == null ? "" : call.get("expressageID").trim();
            String company = call.get("logisticsCompany") == null ? "" : call.get("logisticsCompany").trim();
            if (number.isEmpty() || company.isEmpty()) {
                return fail(1, "请输入完整信息");
            }
            if (!"REFUND".equals(r.get("refundStatus"))) {
                return fail(1, "商家尚未同意退换货");
            }
            r.put("logisticsCompany", company);
            r.put("logisticsNumber", number);
            return reply(0, "提交成功", null);
        });

        // applyInvoice.htm (userId, id = the paid order's id, as the consumption log gives it, rise, address): the
        // customer asks for an invoice of a paid order; it is then "0" (applied) until the shop issues it.
        s.on("applyInvoice", call -> {
            int userId = call.getInt("userId", -1);
            String id = call.get("id") == null ? "" : call.get("id").trim();
            String rise = call.get("rise") == null ? "" : call.get("rise").trim();
            String address = call.get("address") == null ? "" : call.get("address").trim();
            if (call.store.user(userId) == null) {
                return fail(1, "用户不存在");
            }
            if (rise.isEmpty() || address.isEmpty()) {
                return fail(1, "请输入完整信息");
            }
            Map<String, Object> o = call.store.order(id);
            if (o == null || !sameId(o.get("userId"), userId) || "INIT".equals(o.get("orderStatus"))
                    || "CANCEL".equals(o.get("orderStatus"))) {
                return fail(1, "订单不存在或未付款");
            }
            for (Map<String, Object> i : call.store.invoices) {
                if (id.equals(i.get("id"))) {
                    return fail(1, "已申请");
                }
            }
            Map<String, Object> invoice = new LinkedHashMap<String, Object>();
            invoice.put("id", id);
            invoice.put("userId", userId);
            invoice.put("rise", rise);
            invoice.put("address", address);
            invoice.put("approvalStatus", "0");
            invoice.put("createDate", now());
            call.store.invoices.add(invoice);
            return ok(null);
        });
    }

    /** The order as the lists show it: its goods with their refund state and return or exchange requests. */
    private static Map<String, Object> asShown(Store store, Map<String, Object> o) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(o);
        if (copy.get("appraiseStatus") == null) {
            copy.put("appraiseStatus", 0);
        }
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : details(o)) {
            details.add(detailAsShown(store, d));
        }
        copy.put("subOrderDetails", details);
        return copy;
    }

    private static Map<String, Object> detailAsShown(Store store, Map<String, Object> d) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(d);
        if (copy.get("refundStatus") == null) {
            copy.put("refundStatus", "INIT");
        }
        List<Map<String, Object>> refunds = new ArrayList<Map<String, Object>>();
        for (int i = store.refundOrders.size() - 1; i >= 0; i--) {
            Map<String, Object> r = store.refundOrders.get(i);
            if (sameId(d.get("id"), ((Number) r.get("subOrderDetailId")).intValue())) {
                refunds.add(r);
            }
        }
        copy.put("refundOrder", refunds);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> details(Map<String, Object> order) {
        Object details = order == null ? null : order.get("subOrderDetails");
        return details instanceof List ? (List<Map<String, Object>>) details : new ArrayList<Map<String, Object>>();
    }

    private static Map<String, Object> refundOrder(Store store, int id) {
        for (Map<String, Object> r : store.refundOrders) {
            if (sameId(r.get("id"), id)) {
                return r;
            }
        }
        return null;
    }

    private static int count(Object n) {
        return n instanceof Number ? ((Number) n).intValue() : 1;
    }

}
