/*
 * Runs a bank-card payment page in a WebView and reports the outcome to whoever opened this
 * fragment. onCreate reads the order number and amounts from the arguments, and initview builds a
 * URL carrying them plus the current user's id and loads it with JavaScript enabled. The page
 * reports its status through the object exposed as "ClientView". Those calls post message 10 for
 * failure or 11 for success to mhandler, which delivers a "result" boolean through callOnFinish
 * and then leaves via backFragment. The back button reports the last status received through init,
 * if any, before leaving.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.utils.Utils;

public class BuyWebViewFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "BuyWebViewFragment";
    private WebView webview;
    private String orderNumber;
    private double amount;
    private double extAmount;
    /**
     * Holds the last value the page passed to init. It stays "init" until then, and onClick
     * reports a result only after it has changed.
     */
    private String issuccess = "init";//页面是否成功执行;
    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_webview_layout,container,false);
        initview(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, the order number stays null and both amounts stay 0.0, and these
        // values are still placed in the payment URL.
        if(getArguments() != null){
            orderNumber = getArguments().getString("orderNumber");
            amount = getArguments().getDouble("amount");
            extAmount = getArguments().getDouble("extAmount");
        }
        super.onCreate(savedInstanceState);
    }

    private void initview(View view) {
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setVisibility(View.VISIBLE);
        back_Button.setOnClickListener(this);

        TextView right_View = (TextView) view.findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);

        TextView title_View = (TextView) view.findViewById(R.id.title_text);
        title_View.setText("银行卡支付");

        webview = (WebView) view.findViewById(R.id.webview);
        webview.setVerticalScrollBarEnabled(false);//设置是否有滚动条
        webview.getSettings().setJavaScriptEnabled(true);//设置是否支持JavaScript代码运行
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置显示的布局
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Back presses are consumed on key-up while the WebView has focus, so they are not passed
        // on; other keys and the key-down event return false.
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;//自己接收，阻止事件传递继续传播
                    }
                }
                return false;
            }
        });
        webview.setWebViewClient(new WebViewClient()
        {
            //页面加载完毕时的回调
            @Override
            public void onPageFinished(WebView webview2, String url2)
            {
                System.out.println("加载完成" +url2);
            }
        });
        // Page JavaScript reaches WebAppInterface as the global "ClientView" and calls result or
        // init with a status string.
        webview.addJavascriptInterface(new WebAppInterface(), "ClientView");//添加js监听

        // The user id, order number and both amounts are concatenated into the query string
        // without URL encoding.
        final int userid = Utils.getUser().getId();
        final String url = "http://203.0.113.10:8080/app/mobile/netPay.htm?userId="
                +userid+"&orderNumber="+orderNumber +"&amount="+amount +"&extAmount="+extAmount;
        System.out.println(url);
        webview.loadUrl(url);
    }

    /**
     * Created on the thread that builds the fragment, so callbacks from the JavaScript bridge,
     * which run off the UI thread, are handed over here before they touch fragments. Both codes
     * send a Bundle with the key "result" and then pop this fragment.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = new Bundle();
            switch (msg.what) {
                case 10:
                    /**支付失败**/
                    data.putBoolean("result", false);
                    callOnFinish(TAG, data);
                    backFragment();
                    break;
                case 11:
                    data.putBoolean("result", true);
                    callOnFinish(TAG, data);
                    backFragment();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only the exact strings "failse" and "success" post a message. result ignores any other
     * value, while init still records it in issuccess.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void result(String result){
            if (result.equals("failse")) {
                /**支付失败**/
                mhandler.sendEmptyMessage(10);
            } else if (result.equals("success")) {
                mhandler.sendEmptyMessage(11);
            }

        }

        @JavascriptInterface
        public void init(String result) {
            issuccess = result;
            if (result.equals("failse")) {
                /**支付失败**/
                mhandler.sendEmptyMessage(10);
            } else if (result.equals("success")) {
                mhandler.sendEmptyMessage(11);
            }
        }
    }
    private void ProcessWebString() {
        webview.loadUrl("file:///android_asset/success.html");
    }

    @Override
    public void onClick(View v) {
        this.click_return();
        switch (v.getId()) {
            case R.id.left_btn:
                // Once init has reported a status, back sends result true only for "success".
                // Before that, back leaves without sending any result.
                if (!issuccess.equals("init")) {
                    Bundle data = new Bundle();
                    data.putBoolean("result",issuccess.equals("success"));
                    callOnFinish(TAG, data);

                }
                this.backFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
