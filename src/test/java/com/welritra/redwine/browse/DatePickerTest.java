/*
 * Builds an order for one ordinary goods item in memory, opens BuySureActivity with it, and sets
 * the start-time dialog's day, hour and minute wheels directly. After the confirm button is
 * pressed, the field must read the date two days from today in yy-MM-dd form plus the chosen time,
 * and the dialog must be closed.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.dao.ShopBean;
import com.welritra.redwine.dao.ShopBeanList;
import com.welritra.redwine.shop.activity.BuySureActivity;
import com.welritra.redwine.widget.date.TimePickerWidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** D19: picking a start time on the order confirmation with the date/time wheels. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest extends BrowseTestBase {

    @Test
    public void pickedDayAndTimeAreShown() {
        // A signed-in user is set up on the device before the screen opens.
        loginOnDevice(server.store.addUser("13900005701", "123456", 1));
        // Gson fills GoodData from JSON; the price is nested as an object with a value of 20.
        GoodData goods = new Gson().fromJson("{\"goodsName\":\"时间红酒\",\"goodsType\":\"ORDINARY\",\"price\":{\"value\":20}}", GoodData.class);
        GoodDetailData detail = new GoodDetailData();
        detail.setGoods(goods);
        ShopBean shop = new ShopBean();
        shop.setShopName("时间酒庄");
        // The goods go into a detail under a shop, and the shop into the list sent as the "data"
        // extra.
        shop.setGoods(new ArrayList<GoodDetailData>(java.util.Arrays.asList(detail)));
        ShopBeanList shops = new ShopBeanList();
        shops.setList(new ArrayList<ShopBean>(java.util.Arrays.asList(shop)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuySureActivity.class)
                .putExtra("type", "新商品").putExtra("data", shops).putExtra("goodsType", "ORDINARY");
        BuySureActivity screen = start(BuySureActivity.class, intent);

        TextView start = (TextView) screen.findViewById(R.id.start_time_textview);
        start.performClick();
        // The click shows the picker, so the latest dialog is that picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePickerWidgetView) picker.findViewById(R.id.day)).setCurrentItem(2);
        ((TimePickerWidgetView) picker.findViewById(R.id.hour)).setCurrentItem(9);
        ((TimePickerWidgetView) picker.findViewById(R.id.mins)).setCurrentItem(5);
        // A 600 ms real-time pause separates the wheel changes from the confirm click.
        SystemClock.sleep(600);
        picker.findViewById(R.id.btn_datetime_sure).performClick();

        // Day item 2 must mean two days after today, while hour item 9 and minute item 5 must read
        // as 09:05.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        // The expected text is formatted from the current clock, so the check does not depend on
        // the day the test runs.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(day.getTime()) + " 09:05", start.getText());
        assertFalse(picker.isShowing());
    }
}
