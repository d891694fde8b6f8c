/*
 * Part of the backend replacement (see BackendServer): the "Me" side. Profiles, scores and their records,
 * messages, requirements, VIP applications and recharges, lottery draws, withdrawals, articles; balances are
 * kept on the user map as "account" (dao/UserAccount shape: balance and freezeAmount, each {value}).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.Values.account;
import static stubserver.Values.money;
import static stubserver.Values.now;
import static stubserver.Values.sameId;
import static stubserver.Values.text;
import static stubserver.Values.valueOf;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.reply;

final class MyEndpoints {

    private static final Random RANDOM = new Random();

    private MyEndpoints() {
    }

    /** A page of the records whose "userId" is the caller's, newest first. */
    static List<Map<String, Object>> mine(List<Map<String, Object>> all, int userId, int curPage) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : all) {
            if (((Number) m.get("userId")).intValue() == userId) {
                list.add(0, m);
            }
        }
        return Store.page(list, curPage);
    }

    /** A score record (ScoreRecList shape): channel 1 adds, 0 takes away. */
    static void addScoreRec(Store store, int userId, String scoreType, int type, int channel, double score,
            Map<String, Object> prize) {
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("id", store.newId());
        rec.put("userId", userId);
        rec.put("scoreType", scoreType);
        rec.put("type", type);
        rec.put("channel", channel);
        rec.put("score", money(score));
        rec.put("createDate", now());
        if (prize != null) {
            rec.put("goodsScoreSet", prize);
        }
        store.scoreRecs.add(rec);
    }

    static void register(BackendServer s) {
        // uDetail.htm?userId= -> UserResult: the user as the app reads it, with an account and a VIP score.
        s.on("uDetail", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", 0));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            account(u);
            if (u.get("vipScore") == null) {
                u.put("vipScore", money(0));
            }
            return ok(Store.publicUser(u));
        });

        // updateMInfo.htm {realName, id} (nickname) -> UserResult with the whole updated user.
        s.on("redwine/updateMInfo", call -> {
            Map<String, Object> u = call.store.user(call.getInt("id", 0));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            String realName = call.get("realName") == null ? "" : call.get("realName").trim();
            if (realName.isEmpty()) {
                return fail(1, "请填写昵称");
            }
            u.put("realName", realName);
            return reply(0, "保存成功", Store.publicUser(u));
        });

        // getMsgCount.htm {userId} -> {pri_cnt, count, pri_init (unread private messages)}.
        s.on("getMsgCount", call -> {
            int userId = call.getInt("userId", 0);
            int pri = 0;
            int unread = 0;
            int count = 0;
            for (Map<String, Object> m : call.store.messages) {
                int to = ((Number) m.get("userId")).intValue();
                if (to == 0 || to == userId) {
                    count++;
                }
                if (to == userId) {
                    pri++;
                    if (!readBy(m).contains(userId)) {
                        unread++;
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("pri_cnt", pri);
            data.put("count", count);
            data.put("pri_init", unread);
            return ok(data);
        });

        // message.htm {userId, curPage} -> {pub: [...], pri: [...]} (MessageData), newest first.
        s.on("message", call -> {
            int userId = call.getInt("userId", 0);
            int curPage = call.getInt("curPage", 1);
            List<Map<String, Object>> pub = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> pri = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : call.store.messages) {
                int to = ((Number) m.get("userId")).intValue();
                if (to == 0) {
                    pub.add(0, message(m));
                } else if (to == userId) {
                    pri.add(0, message(m));
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("pub", Store.page(pub, curPage));
            data.put("pri", Store.page(pri, curPage));
            return ok(data);
        });

        // readMsg.htm {userId, msgId} -> the message (MessageData), marked read by this user.
        s.on("readMsg", call -> {
            int userId = call.getInt("userId", 0);
            int msgId = call.getInt("msgId", 0);
            for (Map<String, Object> m : call.store.messages) {
                int to = ((Number) m.get("userId")).intValue();
                if (((Number) m.get("id")).intValue() == msgId && (to == 0 || to == userId)) {
                    if (!readBy(m).contains(userId)) {
                        readBy(m).add(userId);
                    }
                    return ok(message(m));
                }
            }
            return fail(1, "消息不存在");
        });

        // scoreRecList.htm?scoreType=COMMON|VIP {userId, curPage} -> [ScoreRecList], newest first.
        s.on("scoreRecList", call -> {
            int userId = call.getInt("userId", 0);
            String scoreType = call.get("scoreType") == null ? "COMMON" : call.get("scoreType");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : call.store.scoreRecs) {
                if (((Number) rec.get("userId")).intValue() == userId && scoreType.equals(rec.get("scoreType"))) {
                    list.add(0, rec);
                }
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // requirements.htm[?userId=] {curPage} -> [Requirements], newest first; one user's when userId is given.
        s.on("requirements", call -> {
            int userId = call.getInt("userId", 0);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : call.store.requirements) {
                if (userId == 0 || ((Number) r.get("userId")).intValue() == userId) {
                    list.add(0, r);
                }
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // addRequirement.htm {name, descrition, reqUserName, mobile, reqStatus, userId, imgPath}.
        s.on("addRequirement", call -> {
            int userId = call.getInt("userId", 0);
            if (call.store.user(userId) == null) {
                return fail(1, "用户不存在");
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("id", call.store.newId());
            r.put("userId", userId);
            for (String key : new String[] {"name", "descrition", "reqUserName", "mobile"}) {
                String v = call.get(key) == null ? "" : call.get(key).trim();
                if (v.isEmpty()) {
                    return fail(1, "请输入完整信息");
                }
                r.put(key, v);
            }
            r.put("imgPath", call.get("imgPath") == null ? "" : call.get("imgPath"));
            r.put("reqStatus", call.getInt("reqStatus", 0));
            r.put("createDate", now());
            call.store.requirements.add(r);
            return reply(0, "发布成功", r);
        });

        // shutdownReq.htm {userId, reqId, status} -> the requirement, closed by its owner.
        s.on("shutdownReq", call -> {
            int reqId = call.getInt("reqId", 0);
            for (Map<String, Object> r : call.store.requirements) {
                if (((Number) r.get("id")).intValue() == reqId) {
                    if (((Number) r.get("userId")).intValue() != call.getInt("userId", 0)) {
                        return fail(1, "只能关闭自己的需求");
                    }
                    r.put("reqStatus", call.getInt("status", 1));
                    return reply(0, "关闭成功", r);
                }
            }
            return fail(1, "需求不存在");
        });

        // withdraw.htm {userId, accountName, bankCardNum, amount, type (0 Alipay, 1 bank), bankName, registBank}:
        // the amount leaves the balance and waits, frozen, until it is paid out.
        s.on("redwine/withdraw", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", 0));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            double amount = call.getDouble("amount", 0);
            Map<String, Object> account = account(u);
            double balance = valueOf(account.get("balance"));
            if (amount <= 0) {
                return fail(1, "请输入提现金额");
            }
            if (amount > balance) {
                return fail(1, "提现金额超出可提现金额");
            }
            account.put("balance", money(balance - amount));
            account.put("freezeAmount", money(valueOf(account.get("freezeAmount")) + amount));
            Map<String, Object> w = new LinkedHashMap<String, Object>();
            w.put("id", call.store.newId());
            w.put("userId", u.get("id"));
            w.put("amount", money(amount));
            w.put("type", call.getInt("type", 0));
            w.put("status", "INIT");
            w.put("accountName", call.get("accountName"));
            w.put("bankCardNum", call.get("bankCardNum"));
            w.put("bankName", call.get("bankName"));
            w.put("registBank", call.get("registBank"));
            w.put("createDate", now());
            call.store.withdraws.add(w);
            return ok(null);
        });

        // withdrawList.htm {curPage, userId} -> {list: [MenyLogList]}.
        s.on("wineshop/withdrawList", call -> {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("list", mine(call.store.withdraws, call.getInt("userId", 0), call.getInt("curPage", 1)));
            return ok(data);
        });

        // addRechargeOrder.htm {userId, amount} -> VipOrderData {rechargeOrderNumber, amount}; paid later.
        s.on("addRechargeOrder", call -> {
            if (call.store.user(call.getInt("userId", 0)) == null) {
                return fail(1, "用户不存在");
            }
            double amount = call.getDouble("amount", 0);
            if (amount <= 0) {
                return fail(1, "请输入充值金额");
            }
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("id", call.store.newId());
            o.put("userId", call.getInt("userId", 0));
            o.put("rechargeOrderNumber", "R" + System.currentTimeMillis() + o.get("id"));
            o.put("amount", money(amount));
            o.put("status", "INIT");
            o.put("createDate", now());
            call.store.rechargeOrders.add(o);
            return ok(o);
        });

        // rechargeOrder.htm {curPage, userId} -> [MenyLogList] of the user's recharge orders.
        s.on("rechargeOrder", call -> ok(mine(call.store.rechargeOrders, call.getInt("userId", 0),
                call.getInt("curPage", 1))));

        // buyVipScore.htm {userId, status, orderNumber}: the paid recharge order adds its amount to the VIP score.
        s.on("buyVipScore", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", 0));
            for (Map<String, Object> o : call.store.rechargeOrders) {
                if (u != null && o.get("rechargeOrderNumber").equals(call.get("orderNumber"))
                        && o.get("userId").equals(u.get("id"))) {
                    if (!"INIT".equals(o.get("status"))) {
                        return fail(1, "订单已支付");
                    }
                    o.put("status", "PAID");
                    double amount = valueOf(o.get("amount"));
                    // The recharged money is the VIP score the balance pays with ("vip积分余额").
                    u.put("vipScore", money(valueOf(u.get("vipScore")) + amount));
                    DetailBuyEndpoints.setBalance(u, DetailBuyEndpoints.balance(u) + amount);
                    addScoreRec(call.store, (Integer) u.get("id"), "VIP", 4, 1, amount, null);
                    return ok(null);
                }
            }
            return fail(1, "订单不存在");
        });

        // getArticleDetail.htm (the article pages) is the browsing area's (BrowsingEndpoints).

        // vipApply.htm {userId, userStatus, realName, sex, birthday, idCardNumber, ...}: kept for the admin.
        s.on("vipApply", call -> {
            int userId = call.getInt("userId", 0);
            if (call.store.user(userId) == null) {
                return fail(1, "用户不存在");
            }
            call.store.vipApplies.put(userId, new LinkedHashMap<String, String>(call.params));
            return reply(0, "提交成功", null);
        });

        // consumptionDetails.htm {curPage, userId} -> [Order]: the user's paid orders (Store.orders past INIT and
        // not cancelled), newest first, with how pay.htm was paid ("scoreType"), the goods type of their first item
        // and the invoice asked for the order (Store.invoices; approvalStatus "2": none asked yet).
        s.on("wineshop/consumptionDetails", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", 0));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : call.store.orders) {
                String status = String.valueOf(o.get("orderStatus"));
                if (!sameId(o.get("userId"), u.get("id")) || "INIT".equals(status) || "CANCEL".equals(status)) {
                    continue;
                }
                Map<String, Object> log = new LinkedHashMap<String, Object>();
                log.put("id", String.valueOf(o.get("id")));
                log.put("createDate", o.get("createDate"));
                log.put("score", o.get("totalPrice"));
                Map<String, Object> invoice = null;
                for (Map<String, Object> i : call.store.invoices) {
                    invoice = sameId(i.get("id"), o.get("id")) ? i : invoice;
                }
                log.put("scoreType", text(o.get("scoreType")));
                log.put("goodsType", goodsType(call.store, o));
                log.put("approvalStatus", invoice != null ? invoice.get("approvalStatus") : "2");
                log.put("rise", invoice != null ? invoice.get("rise") : "");
                log.put("user", Store.publicUser(u));
                Map<String, Object> tourOrder = new LinkedHashMap<String, Object>();
                List<Map<String, Object>> subOrders = new ArrayList<Map<String, Object>>();
                subOrders.add(o);
                tourOrder.put("subOrders", subOrders);
                log.put("tourOrder", tourOrder);
                list.add(0, log);
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // earningList.htm {goodsType, curPage, userId} -> [InfoList]: the user's income records of that goods type.
        s.on("shop/earningList", call -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> e : call.store.earnings) {
                if (sameId(e.get("incomeUserId"), call.getInt("userId", 0))
                        && (call.get("goodsType") == null || call.get("goodsType").equals(e.get("goodsType")))) {
                    list.add(0, e);
                }
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // applicationTransfer.htm {userId, orderId (tourOrderId), transferPrice, transferExpect}: the owner of a
        // futures order earning its income offers it for transfer at that price.
        s.on("appserver/applicationTransfer", call -> {
            Map<String, Object> o = futuresOrder(call);
            if (o == null) {
                return fail(1, "订单不存在");
            }
            if (!"PAID".equals(o.get("orderStatus"))) {
                return fail(1, "该订单不能转让");
            }
            if (call.getDouble("transferPrice", 0) <= 0) {
                return fail(1, "请输入价格");
            }
            o.put("futuresStatus", "TRANSFER");
            o.put("transferPrice", call.get("transferPrice"));
            o.put("transferExpect", call.get("transferExpect"));
            return reply(0, "编辑成功", null);
        });

        // applyRedeem.htm {userId, orderId (tourOrderId), content}: the owner asks to redeem a futures order early.
        s.on("shop/applyRedeem", call -> {
            Map<String, Object> o = futuresOrder(call);
            if (o == null) {
                return fail(1, "订单不存在");
            }
            if (!"PAID".equals(o.get("orderStatus"))) {
                return fail(1, "该订单不能赎回");
            }
            o.put("orderStatus", "APPLYREDEEM");
            o.put("redeemReason", call.get("content"));
            return reply(0, "申请成功，请等待审核", null);
        });

        // luckyPros.htm {userId, curPage} -> [PrizeData], two to a pager page, ten to a request page.
        s.on("luckyPros", call -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : call.store.prizes) {
                list.add(prize(p));
            }
            return ok(Store.page(list, call.getInt("curPage", 1)));
        });

        // luckyDraw.htm {userId, luckId, score} -> LuckyDraw {hit, scoreGoods}: the prize's score is paid from
        // the user's score; the draw wins with the prize's "winRate"; a score record tells the outcome.
        s.on("luckyDraw", call -> {
            Map<String, Object> u = call.store.user(call.getInt("userId", 0));
            Map<String, Object> prize = null;
            for (Map<String, Object> p : call.store.prizes) {
                if (((Number) p.get("id")).intValue() == call.getInt("luckId", 0)) {
                    prize = p;
                }
            }
            if (u == null || prize == null) {
                return fail(1, "奖品不存在");
            }
            double cost = ((Number) prize.get("score")).doubleValue();
            double score = ((Number) u.get("score")).doubleValue();
            if (score < cost) {
                return fail(1, "对不起积分不足");
            }
            u.put("score", score - cost);
            Object rate = prize.get("winRate");
            int hit = RANDOM.nextDouble() < (rate instanceof Number ? ((Number) rate).doubleValue() : 0) ? 1 : 0;
            addScoreRec(call.store, (Integer) u.get("id"), "COMMON", hit == 1 ? 1 : 5, 0, cost, prize(prize));
            Map<String, Object> draw = new LinkedHashMap<String, Object>();
            draw.put("hit", hit);
            draw.put("scoreGoods", prize(prize));
            return ok(draw);
        });
    }

    /** The caller's order whose tourOrderId is the "orderId" sent. */
    private static Map<String, Object> futuresOrder(BackendServer.Call call) {
        for (Map<String, Object> o : call.store.orders) {
            if (sameId(o.get("tourOrderId"), call.getInt("orderId", -1)) && sameId(o.get("userId"), call.getInt("userId", 0))) {
                return o;
            }
        }
        return null;
    }

    /** The goods type of an order's first item, from the item or the catalogue; ORDINARY when neither tells. */
    @SuppressWarnings("unchecked")
    private static String goodsType(Store store, Map<String, Object> order) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) order.get("subOrderDetails");
        if (items != null && !items.isEmpty()) {
            Map<String, Object> item = items.get(0);
            if (item.get("goodsType") != null) {
                return item.get("goodsType").toString();
            }
            Map<String, Object> g = store.goods(item.get("goodsId"));
            if (g != null && g.get("goodsType") != null) {
                return g.get("goodsType").toString();
            }
        }
        return "ORDINARY";
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> readBy(Map<String, Object> m) {
        List<Integer> readBy = (List<Integer>) m.get("readBy");
        if (readBy == null) {
            readBy = new ArrayList<Integer>();
            m.put("readBy", readBy);
        }
        return readBy;
    }

    static Map<String, Object> message(Map<String, Object> m) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"id", "content", "createDate", "createName"}) {
            copy.put(key, m.get(key));
        }
        return copy;
    }

    private static Map<String, Object> prize(Map<String, Object> p) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(p);
        copy.remove("winRate");
        return copy;
    }
}
