/*
 * Shop home with four tabs, each an embedded activity started from an Intent in a TabHost and
 * switched through a custom FragmentIndicator bar. Tabs 1 to 3 need a logged-in user; tapping one
 * without a user opens the login screen and stays on the current tab. Results of activities
 * launched by tab pages through the parent arrive here and are forwarded to the current tab if it
 * implements OnTabActivityResultListener.
 */
package com.welritra.redwine.shop.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.OnTabActivityResultListener;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.widget.FragmentIndicator;

/**
 * 商城主页：底部四个 tab（首页、订单、最近浏览、我的）
 */
public class MainTabActivity extends TabActivity {

    public static final String A_TAB = "A_TAB";
    public static final String B_TAB = "B_TAB";
    public static final String C_TAB = "C_TAB";
    public static final String D_TAB = "D_TAB";

    /**
     * Static so other classes can switch tabs; it is reassigned on every onCreate.
     */
    public static TabHost tabHost;

    private FragmentIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_main);
        // Must run before any addTab call, since every tab is registered on this host.
        tabHost = getTabHost();

        // 首页
        Intent home = new Intent(this, HomeActivity.class);
        // Tab index follows insertion order: home is 0, orders 1, recently viewed 2 and mine 3,
        // matching the indicator's "which".
        tabHost.addTab(tabHost.newTabSpec(A_TAB).setIndicator(A_TAB).setContent(home));
        // 订单：不带 leftbutton，作为 tab 显示
        Intent order = new Intent(this, ShopOrderActivity.class);
        tabHost.addTab(tabHost.newTabSpec(B_TAB).setIndicator(B_TAB).setContent(order));
        // 最近浏览：id -1
        Intent recent = new Intent(this, ShopGoodsListActivity.class);
        // Reuses the goods list screen with id -1 and a fixed name for the recently viewed list.
        recent.putExtra("id", -1);
        recent.putExtra("name", "最近浏览");
        recent.putExtra("need_tab", false);
        tabHost.addTab(tabHost.newTabSpec(C_TAB).setIndicator(C_TAB).setContent(recent));
        // 我的
        Intent my = new Intent(this, MyActivity.class);
        tabHost.addTab(tabHost.newTabSpec(D_TAB).setIndicator(D_TAB).setContent(my));

        // Tab switching is driven by this bar's listener rather than by the TabHost's own tab
        // widgets.
        indicator = (FragmentIndicator) findViewById(R.id.indicator);
        indicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {

            @Override
            public void onIndicate(View v, int which) {
                // 订单、最近浏览、我的 需要登录；未登录时进入登录，停留在当前 tab
                if (which != 0 && Utils.getUser() == null) {
                    // The tab and highlight stay unchanged; the user has to tap again after
                    // logging in.
                    Intent login = new Intent(MainTabActivity.this, LoginActivity.class);
                    startActivity(login);
                    return;
                }
                tabHost.setCurrentTab(which);
                // Updated after the tab switch so the highlighted item matches the shown tab.
                FragmentIndicator.setIndicator(which);
            }
        });
        // Opens on home, the only tab available without login.
        tabHost.setCurrentTab(0);
        FragmentIndicator.setIndicator(0);
    }

    /**
     * tab 内的页面通过 getParent().startActivityForResult 启动，结果交给当前 tab 处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the activity of the tab on screen receives the result, so a tab left before its
        // launched activity returns gets nothing.
        Activity current = getLocalActivityManager().getCurrentActivity();
        if (current instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
        }
        // Called after forwarding, so the tab handles the result before the framework's default
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
