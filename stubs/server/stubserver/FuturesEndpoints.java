/*
 * Part of the backend replacement (see BackendServer): the futures lists: the transfer market
 * (futures offered for transfer), the user's own futures, free-wine (REBATE) orders and the user's bought orders
 * with their income type, all answered by the general myOrder.htm as a Goods result (a list of GoodsInfoList).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Values.empty;
import static stubserver.Values.intOf;
import static stubserver.Values.sameId;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class FuturesEndpoints {

    private FuturesEndpoints() {
    }

    static void register(BackendServer s) {
        // myOrder.htm (shop/ without merchantId, appserver/, ...) {curPage, userId, goodsType, futuresStatus, type}
        // -> Goods: the bought (paid) orders, newest first, ten a page, of this user (when userId is sent), of the
        // goods type and the futures state sent. futuresStatus=TRANSFER without userId is the transfer market:
        // every paid futures order offered for transfer. An order whose transfer another user bought is sold and
        // no list shows it. ("type" is "2" from every screen that sends it; the lists show each state of a bought
        // order, so it selects nothing.)
        s.on("myOrder", call -> {
            String userId = call.get("userId");
            boolean byUser = userId != null && !userId.isEmpty();
            if (byUser ? call.store.user(call.getInt("userId", -1)) == null : empty(call.get("futuresStatus"))) {
                return fail(1, "请先登录");
            }
            String goodsType = call.get("goodsType");
            String futuresStatus = call.get("futuresStatus");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = call.store.orders.size() - 1; i >= 0; i--) {
                Map<String, Object> o = call.store.orders.get(i);
                Object orderGoodsType = o.get("goodsType") == null ? "ORDINARY" : o.get("goodsType");
                if ((byUser && !sameId(o.get("userId"), call.getInt("userId", -1)))
                        || "INIT".equals(o.get("orderStatus")) || "CANCEL".equals(o.get("orderStatus"))
                        || (!empty(goodsType) && !goodsType.equals(orderGoodsType))
                        || (!empty(futuresStatus) && !futuresStatus.equals(futuresStatus(o)))) {
                    continue;
                }
                if (sold(call.store, o) || "TRANSFER".equals(futuresStatus) && !"PAID".equals(o.get("orderStatus"))) {
                    continue;
                }
                rows.add(row(call.store, o));
            }
            return ok(Store.page(rows, call.getInt("curPage", 1)));
        });
    }

    private static String futuresStatus(Map<String, Object> o) {
        return o.get("futuresStatus") == null ? "NORMAL" : o.get("futuresStatus").toString();
    }

    /** Whether another user has bought and paid this order's transfer (makeTransferFuturesOrder's "transferOf"). */
    private static boolean sold(Store store, Map<String, Object> offer) {
        for (Map<String, Object> o : store.orders) {
            if (o.get("transferOf") != null && !"INIT".equals(o.get("orderStatus")) && !"CANCEL".equals(o.get("orderStatus"))
                    && (sameId(o.get("transferOf"), offer.get("tourOrderId"))
                    || sameId(o.get("transferOf"), offer.get("id")))) {
                return true;
            }
        }
        return false;
    }

    /** The order as the lists read it (GoodsInfoList), its goods lines as SubOrderDetails. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(Store store, Map<String, Object> o) {
        String goodsType = o.get("goodsType") == null ? "ORDINARY" : o.get("goodsType").toString();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("tourOrderId", String.valueOf(intOf(o.get("tourOrderId"))));
        row.put("subOrderNumber", o.get("subOrderNumber") == null ? "" : o.get("subOrderNumber"));
        row.put("orderStatus", o.get("orderStatus"));
        row.put("futuresStatus", futuresStatus(o));
        row.put("income_status", "ORDINARY".equals(goodsType) ? "NORMAL" : goodsType);
        row.put("createDate", o.get("createDate") == null ? "" : o.get("createDate"));
        row.put("totalPrice", o.get("totalPrice"));
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> lines = (List<Map<String, Object>>) o.get("subOrderDetails");
        for (Map<String, Object> line : lines == null ? new ArrayList<Map<String, Object>>() : lines) {
            Map<String, Object> d = new LinkedHashMap<String, Object>(line);
            Map<String, Object> g = store.goods(line.get("goodsId"));
            d.put("goodsId", String.valueOf(intOf(line.get("goodsId"))));
            d.put("goodsCount", String.valueOf(intOf(line.get("goodsCount"))));
            d.put("goodsType", goodsType);
            d.put("createDate", row.get("createDate"));
            d.put("goodsPics", line.get("thumbnail") == null ? "" : line.get("thumbnail"));
            if (g != null) {
                d.put("term", g.get("term") == null ? 0L : g.get("term"));
                d.put("counterfee", g.get("counterfee") == null ? 0.0 : g.get("counterfee"));
            }
            if ("TRANSFER".equals(futuresStatus(o))) {
                d.put("transferPrice", String.valueOf(o.get("transferPrice")));
            }
            details.add(d);
        }
        row.put("subOrderDetails", details);
        row.put("goodsInfo", details.isEmpty() ? "" : details.get(0).get("goodsName"));
        return row;
    }
}
