/*
 * Keeps the shopping cart as a list of shops, each holding its goods, stored as JSON under the
 * "cart" key of ACache. Every method that reads the cart loads a fresh list, and every method that
 * changes it writes the whole list back. Callers therefore get stored state, not a shared live
 * object. Each shop has its own check flag, which is recomputed from its goods after add,
 * single-item toggles and deletes. getCheckedGoods, ComputePrice and getordersJson work only on
 * the list they are given.
 */
package com.welritra.redwine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritra.redwine.dao.CartJson;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.dao.ShopBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 购物车: 按商家分组的ArrayList<ShopBean>, 以JSON保存在ACache的"cart"中
 */
public class CartUtils {
    private static final String KEY_CART = "cart";

    /**
     * 读取购物车, 没有时返回空列表
     */
    private static ArrayList<ShopBean> load(Context context) {
        String json = ACache.get(context).getAsString(KEY_CART);
        ArrayList<ShopBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A missing, empty or unparsable value falls back to an empty list, so callers
                // never get null.
                list = new Gson().fromJson(json, new TypeToken<ArrayList<ShopBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<ShopBean>();
        }
        return list;
    }

    private static void save(Context context, ArrayList<ShopBean> list) {
        ACache.get(context).put(KEY_CART, new Gson().toJson(list));
    }

    private static ShopBean findShop(ArrayList<ShopBean> list, int shopId) {
        for (ShopBean shop : list) {
            if (shop.getShopId() == shopId) {
                return shop;
            }
        }
        return null;
    }

    private static GoodDetailData findGoods(ShopBean shop, int goodsId) {
        for (GoodDetailData goods : shop.getGoods()) {
            if (goods.getGoods().getId() == goodsId) {
                return goods;
            }
        }
        return null;
    }

    /**
     * Returns true for a shop with no goods, since none of them is unchecked.
     */
    private static boolean isAllGoodsCheck(ShopBean shop) {
        for (GoodDetailData goods : shop.getGoods()) {
            if (!goods.getGoods().isIscheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 加入购物车: 同一商家合并, 已有的商品增加数量
     */
    public static void add(Context context, ShopBean shopBean) {
        ArrayList<ShopBean> list = load(context);
        ShopBean shop = findShop(list, shopBean.getShopId());
        if (shop == null) {
            // A new shop is stored as passed in, with its flag recomputed from its goods; this
            // also sets the flag on the caller's object.
            shopBean.setIscheck(isAllGoodsCheck(shopBean));
            list.add(shopBean);
        } else {
            for (GoodDetailData goods : shopBean.getGoods()) {
                GoodDetailData old = findGoods(shop, goods.getGoods().getId());
                if (old == null) {
                    shop.getGoods().add(goods);
                } else {
                    // An item already in that shop gets its quantities summed: for example, 2 in
                    // the cart plus 3 added gives 5. Its check state is left unchanged.
                    old.getGoods().setNumber(old.getGoods().getNumber() + goods.getGoods().getNumber());
                }
            }
            shop.setIscheck(isAllGoodsCheck(shop));
        }
        save(context, list);
        ToastUtil.showToast(context, "已加入购物车");
    }

    /**
     * 购物车全部商品
     */
    public static ArrayList<ShopBean> getAll(Context context) {
        return load(context);
    }

    /**
     * 是否全部选中
     */
    public static boolean IS_ALl_Check(Context context) {
        ArrayList<ShopBean> list = load(context);
        if (list.size() == 0) {
            return false;
        }
        for (ShopBean shop : list) {
            // Both the shop flag and every item are tested, so a stale shop flag alone cannot make
            // this return true.
            if (!shop.isIscheck() || !isAllGoodsCheck(shop)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 全选/全不选
     */
    public static ArrayList<ShopBean> Update_ALl_Check(Context context) {
        // Toggles everything: if the cart is fully checked, all flags are cleared; otherwise all
        // are set. A cart with a single unchecked item therefore becomes fully checked.
        boolean check = !IS_ALl_Check(context);
        ArrayList<ShopBean> list = load(context);
        for (ShopBean shop : list) {
            shop.setIscheck(check);
            for (GoodDetailData goods : shop.getGoods()) {
                goods.getGoods().setIscheck(check);
            }
        }
        save(context, list);
        return list;
    }

    /**
     * 选中/取消一个商家及其全部商品
     */
    public static ArrayList<ShopBean> Update_Shop_Check(Context context, int shopId) {
        ArrayList<ShopBean> list = load(context);
        ShopBean shop = findShop(list, shopId);
        if (shop != null) {
            // The shop's new flag is pushed down to every item. A partly checked shop whose flag
            // is false becomes fully checked.
            boolean check = !shop.isIscheck();
            shop.setIscheck(check);
            for (GoodDetailData goods : shop.getGoods()) {
                goods.getGoods().setIscheck(check);
            }
            save(context, list);
        }
        return list;
    }

    /**
     * 选中/取消一个商品, 商家的选中状态随其商品
     */
    public static ArrayList<ShopBean> Update_Check_goods(Context context, int shopId, int goodsId) {
        ArrayList<ShopBean> list = load(context);
        ShopBean shop = findShop(list, shopId);
        if (shop != null) {
            GoodDetailData goods = findGoods(shop, goodsId);
            if (goods != null) {
                goods.getGoods().setIscheck(!goods.getGoods().isIscheck());
                // After one item flips, the shop flag is recomputed. Checking the last unchecked
                // item sets the flag, and unchecking any item clears it.
                shop.setIscheck(isAllGoodsCheck(shop));
                save(context, list);
            }
        }
        return list;
    }

    /**
     * 修改商品数量
     */
    public static ArrayList<ShopBean> Update(Context context, int shopId, int goodsId, int number) {
        // Unknown shop or goods ids change nothing and skip the save, but the loaded list is still
        // returned.
        ArrayList<ShopBean> list = load(context);
        ShopBean shop = findShop(list, shopId);
        if (shop != null) {
            GoodDetailData goods = findGoods(shop, goodsId);
            if (goods != null) {
                goods.getGoods().setNumber(number);
                save(context, list);
            }
        }
        return list;
    }

    /**
     * 选中的商品, 按商家分组; 没有选中商品的商家不返回
     */
    public static ArrayList<ShopBean> getCheckedGoods(Context context, ArrayList<ShopBean> data) {
        // The result holds new ShopBean objects containing only checked items. Those items are the
        // same GoodDetailData objects as in data, so changing one changes data too.
        ArrayList<ShopBean> checked = new ArrayList<ShopBean>();
        for (ShopBean shop : data) {
            ArrayList<GoodDetailData> goodsList = new ArrayList<GoodDetailData>();
            for (GoodDetailData goods : shop.getGoods()) {
                if (goods.getGoods().isIscheck()) {
                    goodsList.add(goods);
                }
            }
            if (goodsList.size() > 0) {
                ShopBean bean = new ShopBean();
                bean.setShopId(shop.getShopId());
                bean.setShopName(shop.getShopName());
                bean.setIscheck(shop.isIscheck());
                bean.setGoods(goodsList);
                checked.add(bean);
            }
        }
        return checked;
    }

    /**
     * 从购物车删除这些商品, 删除空的商家
     */
    public static ArrayList<ShopBean> Delete(Context context, ArrayList<ShopBean> deleteList) {
        ArrayList<ShopBean> list = load(context);
        // Matching is by shop id and goods id, not by object identity, so deleteList may come from
        // getCheckedGoods or from another load. Unknown ids are skipped.
        for (ShopBean delete : deleteList) {
            ShopBean shop = findShop(list, delete.getShopId());
            if (shop == null) {
                continue;
            }
            for (GoodDetailData goods : delete.getGoods()) {
                GoodDetailData old = findGoods(shop, goods.getGoods().getId());
                if (old != null) {
                    shop.getGoods().remove(old);
                }
            }
        }
        // This second pass runs after all removals. Shops left with no goods are dropped, and the
        // rest get their flag recomputed, since removing a shop's only unchecked item makes it
        // fully checked.
        Iterator<ShopBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ShopBean shop = iterator.next();
            if (shop.getGoods().size() == 0) {
                iterator.remove();
            } else {
                shop.setIscheck(isAllGoodsCheck(shop));
            }
        }
        save(context, list);
        return list;
    }

    /**
     * 选中商品的总价
     */
    public static double ComputePrice(ArrayList<ShopBean> data) {
        BigDecimal total = BigDecimal.ZERO;
        for (ShopBean shop : data) {
            for (GoodDetailData goods : shop.getGoods()) {
                if (goods.getGoods().isIscheck()) {
                    // Each checked line adds price × number: a price of 20 with number 3 adds 60.
                    // Unchecked lines add nothing.
                    BigDecimal price = BigDecimal.valueOf(goods.getGoods().getPrice().getValue());
                    total = total.add(price.multiply(BigDecimal.valueOf(goods.getGoods().getNumber())));
                }
            }
        }
        return total.doubleValue();
    }

    /**
     * 下单参数ordersJson: 选中商品的CartJson数组
     */
    public static String getordersJson(ArrayList<ShopBean> data) {
        // Builds one CartJson per checked item, holding the user id, the goods id, the shop id as
        // merchantId and the quantity as cnt. A list with no checked items gives "[]".
        int userId = Utils.getUser().getId();
        ArrayList<CartJson> list = new ArrayList<CartJson>();
        for (ShopBean shop : data) {
            for (GoodDetailData goods : shop.getGoods()) {
                if (goods.getGoods().isIscheck()) {
                    CartJson json = new CartJson();
                    json.setUserId(userId);
                    json.setGoodsId(goods.getGoods().getId());
                    json.setMerchantId(shop.getShopId());
                    json.setCnt(goods.getGoods().getNumber());
                    list.add(json);
                }
            }
        }
        return new Gson().toJson(list);
    }
}
