/*
 * Covers the merchant's goods management. The list shows only the merchant's own goods, and one is
 * deleted through its context menu and a confirm dialog. An existing item is edited, and only its
 * price changes. A new item is filled in through category dialogs, the city picker and an uploaded
 * album photo, then saved. The goods helper seeds items straight into the server store. The pick
 * helper handles the category dialogs, which only appear after a loading dialog closes. The last
 * test also checks that the new item shows in the shop's list for its city.
 */
package com.welritra.redwine.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.shop.activity.ShopGoodsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** D6 my goods list and delete, D7 add or edit a goods item (with D5 a photo from the album, uploaded). */
@RunWith(RobolectricTestRunner.class)
public class ManageGoodsTest extends MerchantTestBase {

    /**
     * Price and prePrice are {"value": n} maps, with prePrice 10 above the price. Each item gets
     * one picture, which is also its thumbnail, plus fixed categories, the city and the ORDINARY
     * type.
     */
    private static Map<String, Object> goods(Map<String, Object> merchant, String name, double price) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        int id = server.store.newId();
        g.put("id", id);
        g.put("goodsName", name);
        g.put("desInfo", "干红");
        g.put("price", Map.of("value", price));
        g.put("prePrice", Map.of("value", price + 10));
        g.put("thumbnail", "upload/a.jpg");
        g.put("goodsPicArray", new ArrayList<String>(Arrays.asList("upload/a.jpg")));
        g.put("goodsDetailsArray", new ArrayList<String>());
        g.put("city", "北京市");
        g.put("firstCateId", 1);
        g.put("secondCateId", 2);
        g.put("goodsType", "ORDINARY");
        g.put("merchantId", merchant.get("id"));
        server.store.goods.add(g);
        return g;
    }

    @Test
    public void myGoodsAreListedAndOneIsDeleted() {
        Map<String, Object> merchant = loggedInMerchant();
        goods(merchant, "拉菲", 88.5);
        Map<String, Object> gone = goods(merchant, "长城", 66);
        // An item of another user, added with role code 6, must stay off this merchant's list,
        // which expects exactly two rows.
        goods(server.store.addUser(phone(), "1", 6), "别家的酒", 1);

        MainActivity home = home();
        View page = open(home, R.id.btn_manager_layout);
        ListView list = list(page);
        waitUntil(() -> rows(list) == 2);
        assertEquals("拉菲", text(row(list, 0), R.id.title_textview));
        assertEquals("长城", text(row(list, 1), R.id.title_textview));
        // The price shows with its currency prefix and one decimal, so 66 reads as 66.0.
        assertEquals("￥:66.0", text(row(list, 1), R.id.now_price));

        // long-press the 长城 row, pick 删除, confirm
        final View second = row(list, 1);
        // The fragment is looked up by MainActivity.TAG plus "-ManagerGoodsFragment", and its
        // context-menu handler is called directly instead of through a real long press.
        home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG + "-ManagerGoodsFragment")
                .onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position is the header count + 1, the second data row, so the long-press lands
                // on the item seeded second.
                return new AdapterView.AdapterContextMenuInfo(second, list.getHeaderViewsCount() + 1, 0);
            }
        });
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(1, rows(list));
        assertEquals("拉菲", text(row(list, 0), R.id.title_textview));
        // The exact seeded map is checked to be gone from the store, not merely missing from the
        // list.
        assertFalse(server.store.goods.contains(gone));
    }

    @Test
    public void aGoodsItemIsEdited() {
        Map<String, Object> merchant = loggedInMerchant();
        Map<String, Object> item = goods(merchant, "拉菲", 88.5);
        MainActivity home = home();
        ListView list = list(open(home, R.id.btn_manager_layout));
        waitUntil(() -> rows(list) == 1);
        // Position is the header count with no offset, which is the first and only data row.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        View form = shown(home);
        assertEquals("编辑商品", text(form, R.id.title_text));
        assertEquals("拉菲", text(form, R.id.name_Edittext));
        assertEquals("北京市", text(form, R.id.city_type_textview));
        assertEquals("88.5", text(form, R.id.now_price_EditText));

        // Only the price is retyped. The asserts below show the picture and detail lists come back
        // unchanged, so the edit sends the existing pictures along.
        type(form, R.id.now_price_EditText, "79");
        click(form, R.id.submit_button);
        waitForToast("保存成功");
        assertEquals(79.0, (Double) ((Map<?, ?>) item.get("price")).get("value"), 0);
        assertEquals(List.of("upload/a.jpg"), item.get("goodsPicArray"));
        assertEquals(List.of(), item.get("goodsDetailsArray"));
        // The list refreshes from the server after the save, so the test waits for the new price.
        waitUntil(() -> "￥:79.0".equals(text(row(list, 0), R.id.now_price)));
    }

    @Test
    public void aNewGoodsItemIsSavedWithItsPhotoAndListed() throws Exception {
        Map<String, Object> merchant = loggedInMerchant();
        MainActivity home = home();
        View list = open(home, R.id.btn_manager_layout);
        click(list, R.id.right_add_btn);
        View form = shown(home);
        assertEquals("添加商品", text(form, R.id.title_text));

        type(form, R.id.name_Edittext, "新品干红");
        type(form, R.id.name_second_Edittext, "2015年份");
        type(form, R.id.old_price_EditText, "128");
        type(form, R.id.now_price_EditText, "99.9");
        // Submitting before the categories, city and a photo are set is refused with a toast, and
        // nothing is saved.
        click(form, R.id.submit_button);
        assertEquals("请输入完整信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // the categories, then the city picker answering 103 with the city
        pick(form, R.id.btn_first_type, "葡萄酒");
        pick(form, R.id.btn_second_type, "干红");
        click(form, R.id.btn_city_type);
        Intent cityPick = next(home);
        assertEquals(CityList.class.getName(), cityPick.getComponent().getClassName());
        // The picker's answer is replayed with request code 103 and a "city" extra, and the form
        // copies that city into its city field.
        shadowOf(home).receiveResult(cityPick, 103, new Intent().putExtra("city", "阿勒泰市"));
        assertEquals("阿勒泰市", text(form, R.id.city_type_textview));

        // D5: the add cell of the goods pictures -> 从相册选择 -> a photo of the album -> uploaded
        GridView pictures = (GridView) form.findViewById(R.id.picture_grid);
        // Cell 0 of the picture grid is the add cell. pickPhoto goes through the album button and
        // returns the name the upload is stored under.
        String photo = pickPhoto(home, pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.upload_image),
                R.id.choose_album_button);
        // After the upload the grid has two cells: the photo and the add cell.
        waitUntil(() -> pictures.getAdapter().getCount() == 2);

        click(form, R.id.submit_button);
        waitForToast("保存成功");
        // New goods are appended, so the last store entry is the item just saved.
        Map<String, Object> saved = server.store.goods.get(server.store.goods.size() - 1);
        assertEquals(merchant.get("id"), saved.get("merchantId"));
        assertEquals("新品干红", saved.get("goodsName"));
        assertEquals(99.9, (Double) ((Map<?, ?>) saved.get("price")).get("value"), 0.001);
        // The second category is saved by id and by name, and the thumbnail is the uploaded
        // photo's name.
        assertEquals(categoryId("干红"), saved.get("secondCateId"));
        assertEquals("干红", saved.get("secondCateName"));
        assertEquals("ORDINARY", saved.get("goodsType"));
        assertEquals(photo, saved.get("thumbnail"));

        // back on my goods, which now lists it
        ListView goods = list(shown(home));
        // Saving returns to the goods list, which reloads with the one new item.
        waitUntil(() -> rows(goods) == 1);
        assertEquals("新品干红", text(row(goods, 0), R.id.title_textview));

        // and the shop's 商城 list of that city shows it
        com.welritra.redwine.utils.ACache.get(home).put("city", "阿勒泰");
        // The cached city and the intent's city are both the name without its final character, yet
        // the item saved with the picked city still shows, so the list matches on that shorter
        // name.
        ShopGoodsListActivity mall = start(ShopGoodsListActivity.class, new Intent(home,
                ShopGoodsListActivity.class).putExtra("id", 5).putExtra("city", "阿勒泰").putExtra("name", "商城"));
        ListView shown = list(mall);
        waitUntil(() -> rows(shown) == 1);
        assertEquals("新品干红", text(row(shown, 0), R.id.title_textview));
    }

    /** Taps a category row and picks the named category in the list it shows. */
    private static void pick(View form, int row, String name) {
        // The latest dialog before the tap is kept so a newly shown dialog can be told apart from
        // it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(form, row);
        // the loading spinner is an AlertDialog too: wait for the list of categories
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog is the category list, since the wait skipped the progress dialog shown while
        // categories load.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // The category is clicked by its index among the dialog's items; a name not in the list
        // gives index -1.
        shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf(name));
        // A wait that is met at once still lets the work posted by the click run.
        waitUntil(() -> true);
    }
}
