/*
 * Shows the outcome of a purchase payment and sends the user onward. The fragment's arguments
 * supply "issuccess", which picks the status text and whether the customer-service row shows, and
 * "goodsType", which picks where the order button goes. The Back key, the home button and the
 * order button each report a flag bundle to the caller through callOnFinish before the fragment
 * closes itself with backFragment. The home and order buttons also pass three classes to
 * ScreenManager's popAllActivityExceptOne.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.utils.PhoneUtil;

public class BuySuccessFragment extends BaseFragment {
    public static final String TAG = BuySuccessFragment.class.getSimpleName();
    public static final int BACKLAST = 10;
    public static final int BACKHOME = 11;
    public static final int ORDERLIST = 12;
    public static final int VIPREFRESH = 13;
    public static final String KEYBACKHOME = "backhome";
    public static final String KEYORDERLIST = "orderlist";

    private LinearLayout service_layout;
    private TextView status_textview;
    private TextView mobile_btn;
    private Button home_button;
    private Button order_button;

    public final static int TOPAY = 10;

    /**
     * Set from the "issuccess" argument in onCreate, defaulting to true, and read in initview to
     * choose the status text and the service row's visibility.
     */
    private boolean issuccess;
    /**
     * Read from the "goodsType" argument in initview; only the order button's destination depends
     * on it.
     */
    private String goodsType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_success_layout, container, false);
        initview(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so an arguments bundle must be set, or getArguments()
        // returns null and this throws. A missing flag shows the success state.
        issuccess = getArguments().getBoolean("issuccess", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the root view focusable and focused so the key listener below receives key events
        // even in touch mode.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back is handled. It is consumed by returning true and
                // reports the same backhome flag the home button sends.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(KEYBACKHOME, true);
                    callOnFinish(TAG, bundle);
                    backFragment();
                    return true;
                }
                return false;
            }
        });

    }

    private void initview(View view) {
        goodsType = getArguments().getString("goodsType");
        service_layout = (LinearLayout) view.findViewById(R.id.service_layout);
        status_textview = (TextView) view.findViewById(R.id.status_textview);
        mobile_btn = (TextView) view.findViewById(R.id.mobile_btn);
        home_button = (Button) view.findViewById(R.id.home_button);
        order_button = (Button) view.findViewById(R.id.order_button);

        mobile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number held in the service_mobile string resource.
                PhoneUtil.makeCall(getActivity(), getResources().getString(R.string.service_mobile));
            }
        });
        home_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEYBACKHOME, true);
                callOnFinish(TAG, bundle);
                backFragment();
                // Here the activities are popped after backFragment, while the order button does
                // these two steps in the reverse order.
                ScreenManager.getScreenManager()
                        .popAllActivityExceptOne(BuyChoiceWayFragment.class, BuySuccessFragment.class,BuySureActivity.class);
            }
        });
        order_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEYORDERLIST, true);
                callOnFinish(TAG, bundle);
                Intent allIntent = null;
                // The string literal is the receiver of equals, so a null goodsType falls through
                // to the final branch and behaves like ORDINARY.
                if ("ORDINARY".equals(goodsType)) {
                    allIntent=new Intent(getActivity(), ShopOrderActivity.class);
                    allIntent.putExtra("leftbutton",true);
                    startActivity(allIntent);
                }else if ("REBATE".equals(goodsType)) {
                    allIntent=new Intent(getActivity(), ShopOrderActivity.class);
                    // Rebate orders open the same order list, but with type 6.
                    allIntent.putExtra("leftbutton",true);
                    allIntent.putExtra("type",6);
                    startActivity(allIntent);
                } else if ("FUTURES".equals(goodsType)) {
                     // Futures purchases open a different activity and pass no extras.
                     startActivity(new Intent(getActivity(),FuturesActivity.class));
                }else {
                    allIntent=new Intent(getActivity(), ShopOrderActivity.class);
                    allIntent.putExtra("leftbutton",true);
                    startActivity(allIntent);
                }

                ScreenManager.getScreenManager()
                        .popAllActivityExceptOne(BuyChoiceWayFragment.class, BuySuccessFragment.class,BuySureActivity.class);
                backFragment();
            }
        });
        // On failure the service row with the call link is shown, so the user can reach support.
        // On success it is hidden.
        if (issuccess) {
            status_textview.setText("支付成功");
            service_layout.setVisibility(View.GONE);
        } else {
            status_textview.setText("抱歉，支付遇到问题，请联系客服");
            service_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getMyTag() {
        return TAG;
    }
}
