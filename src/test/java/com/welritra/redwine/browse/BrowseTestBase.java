package com.welritra.redwine.browse;

import java.util.LinkedHashMap;
import java.util.Map;

import com.welritra.redwine.BackendTestBase;

/** Puts goods into the replacement's catalogue as a merchant's adding them leaves them. */
abstract class BrowseTestBase extends BackendTestBase {

    static Map<String, Object> addGoods(Map<String, Object> merchant, String name, String goodsType, String city,
            double price, int firstCateId, int secondCateId) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        int id = server.store.newId();
        g.put("id", id);
        g.put("goodsName", name);
        g.put("goodsType", goodsType);
        g.put("city", city);
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put("value", price);
        g.put("price", value);
        g.put("thumbnail", "upload/goods" + id + ".jpg");
        g.put("firstCateId", firstCateId);
        g.put("secondCateId", secondCateId);
        g.put("merchantId", merchant.get("id"));
        synchronized (server.store) {
            server.store.goods.add(g);
        }
        return g;
    }

    /** A merchant whose shop is at the given point. */
    static Map<String, Object> addMerchant(String phone, String shopName, double lat, double lon) {
        synchronized (server.store) {
            Map<String, Object> m = server.store.addUser(phone, "123456", 6);
            m.put("realName", shopName);
            m.put("shopAddress", shopName + "地址");
            m.put("latitude", lat);
            m.put("longitude", lon);
            return m;
        }
    }
}
