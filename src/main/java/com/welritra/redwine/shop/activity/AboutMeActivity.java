/*
 * Shows a web page in a WebView, taking the address from the Intent extra "url" and using a fixed
 * title. JavaScript is enabled, UTF-8 is the default encoding, and the back button closes the
 * screen.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;

/**
 * 网页显示（汇率计算等），地址由 extra "url" 传入
 */
public class AboutMeActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = "AboutMeActivity";
    private WebView webview;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me_layout);

        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView title_View = (TextView) findViewById(R.id.title_text);
        title_View.setText("汇率计算");

        webview = (WebView) findViewById(R.id.webview);
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
        // Applies when a page does not declare its own encoding.
        setting.setDefaultTextEncodingName("UTF-8");
        // 页面内的链接仍在本页打开
        webview.setWebViewClient(new WebViewClient());
        // Without a "url" extra nothing is loaded and the WebView stays blank.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webview.loadUrl(url);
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
