package com.welritra.redwine.buy;

import android.app.Activity;
import android.widget.EditText;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.utils.CommonDialog;
import com.welritra.redwine.utils.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Records the buying tests share: a merchant with goods, a logged-in buyer with a balance. */
public abstract class BuyTestBase extends BackendTestBase {

    public static Map<String, Object> merchant(String shopName) {
        Map<String, Object> m = server.store.addUser(phone(), "mpw", 6);
        m.put("realName", shopName);
        m.put("shopAddress", "酒庄路1号");
        return m;
    }

    /** Goods of the merchant in the catalogue, as the merchant side stores them (GoodData shape + merchantId). */
    public static Map<String, Object> goods(Map<String, Object> merchant, String name, double price, String type) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("id", server.store.newId());
        g.put("goodsName", name);
        g.put("desInfo", name + "说明");
        g.put("goodsType", type);
        g.put("price", money(price));
        g.put("prePrice", money(price + 10));
        g.put("scoreUpper", money(5));
        g.put("goodsParams", "产地: 波尔多");
        g.put("goodsPicArray", new ArrayList<String>(Arrays.asList("upload/" + name + ".jpg")));
        g.put("merchantId", merchant.get("id"));
        server.store.goods.add(g);
        return g;
    }

    /** A buyer with the balance, logged in on the device with login password "pw123" (also the pay password). */
    public static Map<String, Object> buyer(double balance) {
        Map<String, Object> u = server.store.addUser(phone(), "pw123", 1);
        u.put("realName", "买家");
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("balance", money(balance));
        account.put("freezeAmount", money(0));
        u.put("account", account);
        loginOnDevice(u);
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveString("password", "pw123");
        return u;
    }

    static double balance(Map<String, Object> user) {
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) user.get("account");
        return ((Number) ((Map<?, ?>) account.get("balance")).get("value")).doubleValue();
    }

    /** The GoodData a list row hands to the detail screen. */
    static GoodData listRow(Map<String, Object> g) {
        GoodData d = new GoodData();
        d.setId((Integer) g.get("id"));
        d.setGoodsName((String) g.get("goodsName"));
        return d;
    }

    /** The user's latest order in the replacement. */
    public static Map<String, Object> lastOrderOf(Map<String, Object> user) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : server.store.orders) {
            if (String.valueOf(user.get("id")).equals(String.valueOf(o.get("userId")))) {
                found = o;
            }
        }
        return found;
    }

    /** Chooses the balance on a pay screen, gives the pay password and waits for the result screen. */
    public static void payFromBalance(Activity pay) {
        pay.findViewById(R.id.xianjin_layout).performClick();
        pay.findViewById(R.id.submit_button).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getViewById(R.id.password_EditText)).setText("pw123");
        dialog.getViewById(R.id.submit_button).performClick();
        waitUntil(() -> pay.findViewById(R.id.status_textview) != null);
    }
}
