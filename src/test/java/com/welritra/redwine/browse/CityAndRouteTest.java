/*
 * Drives two home-tab flows under Robolectric against data seeded into the test server's store. In
 * the first, the city button starts CityList for a result, and a filtered pick finishes it with
 * code 103; the test then hands that result back to HomeActivity itself. In the second, a merchant
 * placed next to the location fix must appear as a titled marker, and tapping its info window must
 * start RouteActivity with the shop's coordinates.
 */
package com.welritra.redwine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.welritra.redwine.R;
import com.welritra.redwine.amap.RouteActivity;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.dao.MyLatLon;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D20 choosing a city from the home tab, D21 the way to a shop from its marker on the home map. */
@RunWith(RobolectricTestRunner.class)
public class CityAndRouteTest extends BrowseTestBase {

    @Test
    public void chosenCityIsSavedAndShown() {
        HomeActivity home = homeTab();
        home.findViewById(R.id.left_btn_b).performClick();
        Intent pick = next(home);
        // The pick is started for a result with request code 102; the reply checked below uses
        // result code 103.
        assertEquals(102, shadowOf(home).getNextStartedActivityForResult().requestCode);
        CityList cities = start(CityList.class, pick);
        // Typing "hang" must narrow the list to one city, so position 0 in the click below is that
        // city.
        type(cities, R.id.search_edittext, "hang");
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        assertTrue(cities.isFinishing());
        assertEquals(103, shadowOf(cities).getResultCode());
        assertEquals("杭州市", shadowOf(cities).getResultIntent().getStringExtra("city"));
        // Besides going back in the result intent, the choice is stored in ACache under "city".
        assertEquals("杭州市", ACache.get(cities).getAsString("city"));
        // Robolectric does not pass a finished activity's result to its caller, so the test
        // delivers it with the original intent and the same code.
        shadowOf(home).receiveResult(pick, 103, shadowOf(cities).getResultIntent());
        assertEquals("杭州市", text(home, R.id.left_btn_b));
    }

    @Test
    public void shopMarkerLeadsToTheRoute() {
        // The shop sits 0.0001 degrees from the fix given below, so its marker is among the
        // on-screen markers.
        addMerchant("13900005301", "路线酒庄", 22.5401, 114.0601);
        HomeActivity home = homeTab();
        locate(home, 22.54, 114.06, "深圳市");
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        Marker[] shop = new Marker[1];
        // Markers are added after loading finishes, so the scan repeats until the shop's marker
        // appears; the one-element array lets the lambda hand it out.
        waitUntil(() -> {
            for (Marker m : map.getMapScreenMarkers()) {
                if ("路线酒庄".equals(m.getTitle())) {
                    shop[0] = m;
                }
            }
            return shop[0] != null;
        });
        assertEquals("路线酒庄地址", shop[0].getSnippet());
        // The map reports the tap on the shop's info window.
        ((AMap.OnInfoWindowClickListener) home).onInfoWindowClick(shop[0]);
        Intent route = next(home);
        // The intent carries the shop as a MyLatLon; the 1e-6 tolerance absorbs floating-point
        // rounding.
        MyLatLon point = (MyLatLon) route.getSerializableExtra("point");
        assertEquals(22.5401, point.getLat(), 1e-6);
        assertEquals(114.0601, point.getLon(), 1e-6);
        RouteActivity screen = start(RouteActivity.class, route);
        assertEquals("路线", text(screen, R.id.title_text));
        // The title bar's left button closes the route screen.
        screen.findViewById(R.id.left_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
