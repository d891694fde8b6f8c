/*
 * Shows an article in a WebView. It reads a title and a serialized item from the launching intent
 * and keeps the item's id. task then requests the article detail for that id, and on code 0
 * renders the returned HTML description through loadingWeb. The state argument of task chooses the
 * behaviour: only 0 renders content on success, while 2 and 5 mark the request for forced update.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.RedWindResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class WebViewActivity extends BaseFragmentActivity {
	public static final String TAG = "WebViewActivity";
	private String title;
	private String url;
	private int id;
	private WebView webview;
	private RedWindInfo item;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
		}
		// The intent must carry a serialized item under "item", because getDescInfo and getId are
		// called on it without a check.
		item = (RedWindInfo) getIntent().getSerializableExtra("item");
		url = item.getDescInfo();
		id = item.getId();
		setContentView(R.layout.about_me_layout);

		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText(title);

		webview = (WebView) findViewById(R.id.webview);
		// The first load uses state 0, the only state whose success path renders the page.
		task(0);
	}

	/**
	 * Any exception thrown while configuring or loading is printed and swallowed, which leaves the
	 * page blank.
	 */
	private void loadingWeb(String content) {
		try {
			WebSettings setting = webview.getSettings();
			setting.setJavaScriptEnabled(true);
			// The HTML is loaded as a string with a null base URL. The settings after this line
			// apply to the same WebView once they are set.
			webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			setting.setBuiltInZoomControls(false);
			WebSettings webSettings = webview.getSettings();

			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			setting.setSupportZoom(false);
			setting.setPluginState(WebSettings.PluginState.ON);
			setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("UTF-8");
			// Color value 0 is fully transparent, so the layout behind the WebView shows through.
			webview.setBackgroundColor(0);
			webview.setWebChromeClient(new WebChromeClient());
			webview.setWebViewClient(new WebViewClient());
			/**
			 * 添加webview的下载监听器，有文件下载时交给系统打开该链接。
			 */
			webview.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			// This client and the chrome client set below replace the plain ones assigned a few
			// lines above. Because it returns the superclass result, link loading stays with the
			// WebView.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

			});
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					super.onProgressChanged(view, newProgress);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the article id as the only parameter. A failed server code shows the server's message
	 * whatever the state.
	 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.1:8080/Shengzhuli/mobile/getArticleDetail.htm?";
		params.put("id", id + "");

		GsonRequest<RedWindResult> gsonRequest = new GsonRequest<RedWindResult>(url, RedWindResult.class,
				new Listener<RedWindResult>() {

					@Override
					public void onSuccess(RedWindResult response, boolean iscache) {
						// Content is rendered only when the code is 0, the state is 0 and the data
						// is non-null. The HTML comes from the response's descInfo, not from the
						// intent's item.
						if (response.getCode() == 0) {
							if (state == 0) {
								if (response.getData() != null) {
									String info = response.getData().getDescInfo();
									loadingWeb(info);
								}

							}

						} else {
							ToastUtil.showToast(WebViewActivity.this, response.getMsg());
							if (state == 2) {
							} else {
							}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil.showToast(WebViewActivity.this,
								VolleyErrorHelper.getMessage(error, WebViewActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

				}, params);
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

}
