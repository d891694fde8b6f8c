/*
 * Part of the backend replacement (see BackendServer): browsing the shop. Home page, banners, goods lists and
 * search over the goods catalogue (Store.goods), categories, recently viewed and favourite lists, articles and the
 * order search.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Values.text;
import static stubserver.Values.valueOf;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

final class BrowsingEndpoints {

    private BrowsingEndpoints() {
    }

    static void register(BackendServer s) {
        categories(s.store);

        // home.htm?longitude=&latitude= -> GoodsCatesResult {data: HomeDataModel}
        s.on("home", call -> {
            double lat = call.getDouble("latitude", 0);
            double lon = call.getDouble("longitude", 0);
            Map<String, Object> home = new LinkedHashMap<String, Object>();
            home.put("bannerList", banners(call.store));
            // The gallery: the goods nearest first, led by the nearest free-wine (REBATE) goods if there is one.
            List<Map<String, Object>> near = new ArrayList<Map<String, Object>>(call.store.goods);
            byDistance(call.store, near, lat, lon);
            for (Map<String, Object> g : near) {
                if ("REBATE".equals(g.get("goodsType"))) {
                    near.remove(g);
                    near.add(0, g);
                    break;
                }
            }
            List<Map<String, Object>> gallery = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : near.subList(0, Math.min(10, near.size()))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", (int) valueOf(g.get("id")));
                item.put("name", g.get("goodsName"));
                item.put("pId", 0);
                item.put("goodsType", g.get("goodsType") == null ? "ORDINARY" : g.get("goodsType"));
                item.put("goodsPics", thumbnail(g));
                gallery.add(item);
            }
            home.put("goodsEntity", gallery);
            // Merchants that have given their shop's position, nearest first.
            List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : call.store.users.values()) {
                if (valueOf(u.get("tourUserType")) == 6 && (valueOf(u.get("latitude")) != 0 || valueOf(u.get("longitude")) != 0)) {
                    Map<String, Object> shop = new LinkedHashMap<String, Object>();
                    shop.put("latitude", valueOf(u.get("latitude")));
                    shop.put("longitude", valueOf(u.get("longitude")));
                    Object name = u.get("realName");
                    shop.put("roleName", name == null || "".equals(name) ? u.get("userName") : name);
                    shop.put("shopAddress", u.get("shopAddress") == null ? "" : u.get("shopAddress"));
                    shops.add(shop);
                }
            }
            Collections.sort(shops, Comparator.comparingDouble(
                    m -> distance(lat, lon, (Double) m.get("latitude"), (Double) m.get("longitude"))));
            home.put("loginUserEntityList", shops);
            // The ticker: the five newest public messages.
            List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
            for (int i = call.store.messages.size() - 1; i >= 0 && messages.size() < 5; i--) {
                if (valueOf(call.store.messages.get(i).get("userId")) == 0) {
                    messages.add(MyEndpoints.message(call.store.messages.get(i)));
                }
            }
            home.put("messagerEntityList", messages);
            return ok(home);
        });

        // banner.htm -> BannerResult {data: [BannerData]}
        s.on("banner", call -> ok(banners(call.store)));

        // goodsCates.htm (pCateId) -> GoodsCatesResult {data: {goodsEntity: [GoodsCatesData]}}
        s.on("goodsCates", call -> {
            int pCateId = call.getInt("pCateId", 0);
            List<Map<String, Object>> cates = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : call.store.categories) {
                if ((int) valueOf(c.get("pId")) == pCateId) {
                    cates.add(c);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("bannerList", new ArrayList<Object>());
            data.put("messagerEntityList", new ArrayList<Object>());
            data.put("goodsEntity", cates);
            return ok(data);
        });

        // searchGoods.htm (curPage, longitude, latitude; goodsType, city, content, goodsCateId, type = sort order)
        // -> GoodDataResult, nearest first unless a sort is asked for.
        s.on("searchGoods", call -> {
            double lat = call.getDouble("latitude", 0);
            double lon = call.getDouble("longitude", 0);
            String goodsType = call.get("goodsType");
            String city = cityName(call.get("city"));
            String content = call.get("content");
            int cateId = call.getInt("goodsCateId", 0);
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> g : call.store.goods) {
                String type = g.get("goodsType") == null ? "ORDINARY" : (String) g.get("goodsType");
                if (goodsType != null && !goodsType.isEmpty() && !goodsType.equals(type)) {
                    continue;
                }
                if (!city.isEmpty() && !city.equals(cityName((String) g.get("city")))) {
                    continue;
                }
                if (content != null && !content.trim().isEmpty() && !text(g.get("goodsName")).contains(content.trim())
                        && !text(g.get("desInfo")).contains(content.trim())) {
                    continue;
                }
                if (cateId != 0 && (int) valueOf(g.get("firstCateId")) != cateId
                        && (int) valueOf(g.get("secondCateId")) != cateId) {
                    continue;
                }
                found.add(g);
            }
            byDistance(call.store, found, lat, lon);
            int sort = call.getInt("type", 0);
            if (sort > 0) {
                String key = new String[] {"price", "sales", "newPoint"}[(sort - 1) % 3];
                Comparator<Map<String, Object>> order = Comparator.comparingDouble(g -> "price".equals(key)
                        ? valueOf(g.get("price") instanceof Map ? ((Map<?, ?>) g.get("price")).get("value") : null)
                        : "sales".equals(key) ? sales(call.store, g) : valueOf(g.get(key)));
                // 1 cheapest first, 4 dearest first; 2/3 most sold / best rated first, 5/6 the other way.
                Collections.sort(found, (sort == 1 || sort == 5 || sort == 6) ? order : order.reversed());
            }
            return ok(rows(call.store, Store.page(found, call.getInt("curPage", 1)), false));
        });

        // browseList.htm (userId, curPage) -> GoodDataResult, the user's recently viewed goods, newest first.
        s.on("browseList", call -> ok(rows(call.store, Store.page(goodsOf(call.store,
                call.store.browsed.get(call.getInt("userId", 0))), call.getInt("curPage", 1)), true)));

        // favouriteList.htm (userId, curPage) -> GoodDataResult, the user's favourite goods, newest first.
        s.on("favouriteList", call -> ok(rows(call.store, Store.page(goodsOf(call.store,
                call.store.favourites.get(call.getInt("userId", 0))), call.getInt("curPage", 1)), true)));

        // getArticle.htm (needBanner, curPage, firstCateId or secondCateId) -> RedWindResult {data: {bannerList,
        // articleEntity}}, newest first.
        s.on("getArticle", call -> {
            int first = call.getInt("firstCateId", 0);
            int second = call.getInt("secondCateId", 0);
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (int i = call.store.articles.size() - 1; i >= 0; i--) {
                Map<String, Object> a = call.store.articles.get(i);
                if ((first != 0 && (int) valueOf(a.get("firstCateId")) == first)
                        || (second != 0 && (int) valueOf(a.get("secondCateId")) == second)) {
                    found.add(a);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("bannerList", "true".equals(call.get("needBanner")) ? banners(call.store) : new ArrayList<Object>());
            data.put("articleEntity", Store.page(found, call.getInt("curPage", 1)));
            return ok(data);
        });

        // getArticleDetail.htm (id) -> RedWindResult {data: RedWindInfo}
        s.on("getArticleDetail", call -> {
            int id = call.getInt("id", 0);
            // The newest version of an article is the one shown.
            for (int i = call.store.articles.size() - 1; i >= 0; i--) {
                if ((int) valueOf(call.store.articles.get(i).get("id")) == id) {
                    return ok(call.store.articles.get(i));
                }
            }
            return fail(1, "文章不存在");
        });

        // searchOrder.htm (userId, searchKey, curPage) -> OrderDataResult: the user's orders whose number or goods
        // name holds the key, newest first.
        s.on("searchOrder", call -> {
            int userId = call.getInt("userId", 0);
            String key = call.get("searchKey") == null ? "" : call.get("searchKey").trim();
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (int i = call.store.orders.size() - 1; i >= 0; i--) {
                Map<String, Object> o = call.store.orders.get(i);
                if ((int) valueOf(o.get("userId")) != userId) {
                    continue;
                }
                boolean hit = text(o.get("subOrderNumber")).contains(key);
                if (o.get("subOrderDetails") instanceof List) {
                    for (Object d : (List<?>) o.get("subOrderDetails")) {
                        hit |= d instanceof Map && text(((Map<?, ?>) d).get("goodsName")).contains(key);
                    }
                }
                if (hit) {
                    found.add(o);
                }
            }
            return ok(Store.page(found, call.getInt("curPage", 1)));
        });
    }

    /**
     * Loads the category tree, which nothing in the app creates, into Store.categories from
     * stubs/server/categories.txt (read from the project's root, where run.sh and the tests run): a first-level
     * category a line, its second-level ones indented under it, # starts a comment.
     */
    private static void categories(Store store) {
        int top = 0;
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/server/categories.txt"))) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                int id = store.newId();
                boolean second = Character.isWhitespace(line.charAt(0));
                c.put("id", id);
                c.put("name", line.trim());
                c.put("pId", second ? top : 0);
                top = second ? top : id;
                store.categories.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The banners: the five newest goods that have a picture (BannerData: url, goodsName, goodsId). */
    static List<Map<String, Object>> banners(Store store) {
        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
        for (int i = store.goods.size() - 1; i >= 0 && banners.size() < 5; i--) {
            Map<String, Object> g = store.goods.get(i);
            if (!thumbnail(g).isEmpty()) {
                Map<String, Object> b = new LinkedHashMap<String, Object>();
                b.put("url", thumbnail(g));
                b.put("goodsName", g.get("goodsName"));
                b.put("goodsId", (int) valueOf(g.get("id")));
                b.put("remark", "");
                banners.add(b);
            }
        }
        return banners;
    }

    /** How many of a goods were sold: the counts in orders past INIT (unpaid) and not cancelled. */
    private static double sales(Store store, Map<String, Object> g) {
        double sold = 0;
        for (Map<String, Object> o : store.orders) {
            if (!"INIT".equals(o.get("orderStatus")) && !"CANCEL".equals(o.get("orderStatus"))
                    && o.get("subOrderDetails") instanceof List) {
                for (Object d : (List<?>) o.get("subOrderDetails")) {
                    if (d instanceof Map && valueOf(((Map<?, ?>) d).get("goodsId")) == valueOf(g.get("id"))) {
                        sold += valueOf(((Map<?, ?>) d).get("goodsCount"));
                    }
                }
            }
        }
        return sold;
    }

    /** The goods of the given ids that are still in the catalogue, newest id last in the list first. */
    private static List<Map<String, Object>> goodsOf(Store store, List<Integer> ids) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        if (ids != null) {
            for (int i = ids.size() - 1; i >= 0; i--) {
                if (store.goods(ids.get(i)) != null) {
                    found.add(store.goods(ids.get(i)));
                }
            }
        }
        return found;
    }

    /**
     * List rows as GoodData: the record with what every row reads filled in (price, pictures, the shop's position
     * from the merchant when the goods has none); rows of the viewed/favourite lists carry goodsId too.
     */
    private static List<Map<String, Object>> rows(Store store, List<Map<String, Object>> goods, boolean withGoodsId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : goods) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(g);
            if (!(row.get("price") instanceof Map)) {
                Map<String, Object> price = new LinkedHashMap<String, Object>();
                price.put("value", valueOf(row.get("price")));
                row.put("price", price);
            }
            if (!(row.get("goodsPicArray") instanceof List)) {
                List<String> pics = new ArrayList<String>();
                if (!thumbnail(g).isEmpty()) {
                    pics.add(thumbnail(g));
                }
                row.put("goodsPicArray", pics);
            }
            row.put("thumbnail", thumbnail(g));
            double[] at = position(store, g);
            row.put("latitude", at[0]);
            row.put("longitude", at[1]);
            if (withGoodsId) {
                row.put("goodsId", (int) valueOf(g.get("id")));
            }
            rows.add(row);
        }
        return rows;
    }

    private static void byDistance(Store store, List<Map<String, Object>> goods, double lat, double lon) {
        Collections.sort(goods, Comparator.comparingDouble(g -> {
            double[] at = position(store, g);
            return distance(lat, lon, at[0], at[1]);
        }));
    }

    /** Where a goods is: its own latitude/longitude, else its merchant's shop. */
    private static double[] position(Store store, Map<String, Object> g) {
        if (valueOf(g.get("latitude")) != 0 || valueOf(g.get("longitude")) != 0) {
            return new double[] {valueOf(g.get("latitude")), valueOf(g.get("longitude"))};
        }
        Map<String, Object> merchant = store.user((int) valueOf(g.get("merchantId")));
        if (merchant != null) {
            return new double[] {valueOf(merchant.get("latitude")), valueOf(merchant.get("longitude"))};
        }
        return new double[] {0, 0};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String thumbnail(Map<String, Object> g) {
        if (g.get("thumbnail") != null && !"".equals(g.get("thumbnail"))) {
            return (String) g.get("thumbnail");
        }
        if (g.get("goodsPicArray") instanceof List && !((List<?>) g.get("goodsPicArray")).isEmpty()) {
            return String.valueOf(((List<?>) g.get("goodsPicArray")).get(0));
        }
        return "";
    }

    /** A city as compared: "北京市" and "北京" are one city. */
    private static String cityName(String city) {
        city = city == null ? "" : city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

}
