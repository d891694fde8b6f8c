/*
 * Part of the backend replacement (see BackendServer): reading and making the JSON-shaped values the records hold
 * (ids kept as numbers or strings, money as the app's {"value": v}), shared by every area's endpoints.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class Values {

    private Values() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** A number, a numeric string, or a money map {"value": v} read as a number; 0 when it is none of these. */
    static double valueOf(Object o) {
        Object v = o instanceof Map ? ((Map<?, ?>) o).get("value") : o;
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intOf(Object o) {
        return (int) valueOf(o);
    }

    /** True when a stored id (a number or a string) names the given id. */
    static boolean sameId(Object stored, int id) {
        if (stored instanceof Number) {
            return ((Number) stored).intValue() == id;
        }
        return stored != null && String.valueOf(id).equals(String.valueOf(stored).trim());
    }

    /** True when two stored ids (numbers or strings) are the same id. */
    static boolean sameId(Object a, Object b) {
        return b != null && sameId(a, intOf(b));
    }

    /** An amount of money rounded to cents, as every sum the replacement computes is kept. */
    static double cents(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as the app's PrePrice/Price read it: {"value": v}, in cents. */
    static Map<String, Object> money(double v) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("value", cents(v));
        return m;
    }

    /** The user's account (UserAccount shape: balance {value}, freezeAmount {value}), made empty on first use. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> account(Map<String, Object> user) {
        Map<String, Object> account = (Map<String, Object>) user.get("account");
        if (account == null) {
            account = new LinkedHashMap<String, Object>();
            user.put("account", account);
        }
        for (String key : new String[] {"balance", "freezeAmount"}) {
            if (account.get(key) == null) {
                account.put(key, money(0));
            }
        }
        return account;
    }
}
