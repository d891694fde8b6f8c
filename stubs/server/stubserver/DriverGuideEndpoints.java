/*
 * Part of the backend replacement (see BackendServer): the driver's deliveries, the leader/guide profile, customers
 * and feedback, and the avatar change (driver, leader/guide).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Values.now;
import static stubserver.Values.sameId;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class DriverGuideEndpoints {

    /** Profile fields updateLInfo.htm / updateMInfo.htm may change (UserData names). */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("realName", "logoUrl", "guideCardNumber", "sex",
            "age", "hobby", "languageServices", "summary", "hisTourType", "wantTourCarType", "guideCardUrl");

    private DriverGuideEndpoints() {
    }

    static void register(BackendServer s) {
        // logistics.htm (userId, curPage) -> DriverLogisticsResult: the deliveries handed to this driver, a page,
        // each with its order's state now (SEND 待配送; SUCCESS 已配送 once the buyer has confirmed receipt).
        s.on("logistics", call -> {
            int userId = call.getInt("userId", -1);
            if (call.store.user(userId) == null) {
                return fail(1, "用户不存在");
            }
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> d : call.store.deliveries) {
                if (sameId(d.get("driverId"), userId)) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(d);
                    row.put("orderStatus", call.store.order(d.get("subOrderId")).get("orderStatus"));
                    mine.add(row);
                }
            }
            return ok(Store.page(mine, call.getInt("curPage", 1)));
        });

        // updateLInfo.htm (id + the profile fields the driver or leader/guide form sends) -> UserResult, whole user.
        s.on("updateLInfo", DriverGuideEndpoints::updateUser);
        // updateMInfo.htm from the avatar change (id, logoUrl) -> UserResult, whole user.
        s.on("Shengzhuli/updateMInfo", DriverGuideEndpoints::updateUser);

        // myCustomers.htm (userId, userType "" or "1,6,7"..., curPage) -> UserListResult: the users registered with
        // this user's invitation (their "inviteID" is this user's invitation code "sn"), of the asked user types,
        // a page.
        s.on("myCustomers", call -> {
            Map<String, Object> me = call.store.user(call.getInt("userId", -1));
            if (me == null) {
                return fail(1, "用户不存在");
            }
            String types = call.get("userType") == null ? "" : call.get("userType").trim();
            List<String> wanted = types.isEmpty() ? null : Arrays.asList(types.split("\\s*,\\s*"));
            List<Map<String, Object>> customers = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : call.store.users.values()) {
                if (String.valueOf(me.get("sn")).equals(u.get("inviteID"))
                        && (wanted == null || wanted.contains(String.valueOf(u.get("tourUserType"))))) {
                    customers.add(Store.publicUser(u));
                }
            }
            return ok(Store.page(customers, call.getInt("curPage", 1)));
        });

        // feedback.htm (content, userId) -> UserResult (code/msg only).
        s.on("feedback", call -> {
            int userId = call.getInt("userId", -1);
            String content = call.get("content") == null ? "" : call.get("content").trim();
            if (call.store.user(userId) == null) {
                return fail(1, "用户不存在");
            }
            if (content.isEmpty()) {
                return fail(1, "请输入评价内容");
            }
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("userId", userId);
            f.put("content", content);
            f.put("createDate", now());
            call.store.feedbacks.add(f);
            return ok(null);
        });
    }

    private static Object updateUser(BackendServer.Call call) {
        Map<String, Object> u = call.store.user(call.getInt("id", -1));
        if (u == null) {
            return fail(1, "用户不存在");
        }
        for (String field : PROFILE_FIELDS) {
            if (call.get(field) != null) {
                u.put(field, call.get(field));
            }
        }
        return ok(Store.publicUser(u));
    }

}
