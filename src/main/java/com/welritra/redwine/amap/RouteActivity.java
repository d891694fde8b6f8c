/*
 * Shows a 2D map with a red marker at the shop's position. When the user's position is known it
 * adds an azure marker there, then centres the camera on the shop. The shop position comes from a
 * serializable "point" extra, or, if that is missing, from "lat"/"lon" double extras that default
 * to 0. The activity forwards its lifecycle calls to the MapView: create, resume, pause, save and
 * destroy. The map view needs these calls to keep its own state in step.
 */
package com.welritra.redwine.amap;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.MyLatLon;
import com.welritra.redwine.utils.MSystem;

/**
 * 到商家的路线：地图上标出商家位置（extra "point"，或 "lat"/"lon"）和我的位置。
 * 路线规划要用高德的搜索服务，这里没有，只显示两点。
 */
public class RouteActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = "RouteActivity";
    private MapView mapView;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);
        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText("路线");

        mapView = (MapView) findViewById(R.id.route_map);
        // The map view gets the saved state before getMap is called, so the map it returns is
        // initialised.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();

        MyLatLon point = (MyLatLon) getIntent().getSerializableExtra("point");
        // Without a "point" extra a position is built from the separate extras. If those are
        // absent too, the marker lands at 0,0.
        if (point == null) {
            point = new MyLatLon();
            point.setLat(getIntent().getDoubleExtra("lat", 0));
            point.setLon(getIntent().getDoubleExtra("lon", 0));
        }
        LatLng end = new LatLng(point.getLat(), point.getLon());
        aMap.addMarker(new MarkerOptions().position(end).title("商家位置")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // 已定位时标出起点
        if (MSystem.USERLAT != 0 || MSystem.USERLON != 0) {
            // A stored position of exactly 0,0 counts as unknown, so no start marker is drawn in
            // that case.
            LatLng start = new LatLng(MSystem.USERLAT, MSystem.USERLON);
            aMap.addMarker(new MarkerOptions().position(start).title("我的位置")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
        // The camera centres on the shop, not on the user, at zoom 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused, and further down destroyed, before the activity's own call, which is
        // the reverse of resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is written into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        default:
            break;
        }
    }
}
