/*
 * Hosts two tabs, goods and auction, in one container and switches between them when the radio
 * selection changes. Both fragments are created once in onCreate and reused. Each switch replaces
 * the content of R.id.frame with the chosen instance and recolors the two radio labels so that the
 * selected one shows the highlight color.
 */
package com.welritra.redwine.shop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.AuctionFragment;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.GoodsFragment;

/**
 * 现货交易界面
 */
public class CombineActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "CombineActivity";
    @Override
    public String getMyTag() {
        return TAG;
    }

    //选择按钮
    private RadioGroup radioGroup;
    private RadioButton radio_goods;
    private RadioButton radio_auction;

    //选项按钮对应显示页面
    private GoodsFragment goodsFragment;
    private AuctionFragment auctionFragment;
    //界面管理器
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combine);

        // The fragments must exist before replaceFragment is called. The goods tab is shown first,
        // matching the initial label colors set in initView.
        initFragment();
        replaceFragment(goodsFragment);

        initView();
        initListener();
    }

    private void initFragment() {
        goodsFragment = new GoodsFragment();
        auctionFragment = new AuctionFragment();
    }

    private void replaceFragment(Fragment fragment) {
        // commit schedules the transaction rather than running it at once, so the swap takes
        // effect after the current callback returns.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }

    private void initView() {
        TextView title_View =(TextView) this.findViewById(R.id.title_text);
        title_View.setText("现货交易");

        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radio_goods = (RadioButton) findViewById(R.id.radio_goods);
        radio_auction = (RadioButton) findViewById(R.id.radio_auction);
        // Dark red (140, 39, 45) marks the selected tab and near-black (39, 36, 36) marks the
        // other; the goods tab starts out selected.
        radio_goods.setTextColor(Color.rgb(140, 39, 45));
        radio_auction.setTextColor(Color.rgb(39, 36, 36));
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch swaps the fragment and then swaps the two label colors. Ids other than the
        // two radio buttons are ignored.
        switch (checkedId) {
            case R.id.radio_goods:
                replaceFragment(goodsFragment);
                radio_goods.setTextColor(Color.rgb(140, 39, 45));
                radio_auction.setTextColor(Color.rgb(39, 36, 36));
                break;
            case R.id.radio_auction:
                replaceFragment(auctionFragment);
                radio_auction.setTextColor(Color.rgb(140, 39, 45));
                radio_goods.setTextColor(Color.rgb(39, 36, 36));
                break;
            default:
                break;
        }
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
