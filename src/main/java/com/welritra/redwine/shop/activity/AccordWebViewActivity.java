/*
 * Shows an article's HTML body for one item and records the user's agreement when btn_gono is
 * pressed. onCreate takes a title and a RedWindInfo from the launching intent, wires the back and
 * btn_gono buttons, then calls task(0), which queues a GsonRequest for the article with the item's
 * id. On a code-0 response the article's descInfo string goes to loadingWeb, which configures the
 * WebView and renders that string as HTML. btn_gono saves the agreement and returns result code 1;
 * the back button or back key closes with no result set.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class AccordWebViewActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Returned by getMyTag and used as the queue tag for the requests added in task.
	 */
	public static final String TAG = "AboutMeActivity";
	private WebView webview;
	private TextView btn_gono;
	private int id;
	private RedWindInfo item;
	private String title;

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
		// The launching intent must carry a RedWindInfo under "item"; its id is read at once and
		// later sent as the request's id parameter.
		item = (RedWindInfo) getIntent().getSerializableExtra("item");
		id = item.getId();
		setContentView(R.layout.accord_webview_layout);

		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		btn_gono = (TextView) findViewById(R.id.btn_gono);
		btn_gono.setOnClickListener(this);
		back_Button.setOnClickListener(this);
		TextView title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText(title);
		webview = (WebView) findViewById(R.id.webview);
		// State 0 is the only state whose success path loads content into the WebView.
		task(0);
	}

	/**
	 * The argument is HTML markup rather than an address: loadDataWithBaseURL with a null base URL
	 * renders the string directly, so relative links in it have no base to resolve against.
	 */
	private void loadingWeb(String url) {
		try {
			WebSettings setting = webview.getSettings();
			setting.setJavaScriptEnabled(true);
			webview.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
			setting.setBuiltInZoomControls(false);
			WebSettings webSettings = webview.getSettings();

			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			setting.setSupportZoom(false);
			setting.setPluginState(WebSettings.PluginState.ON);
			setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			setting.setJavaScriptEnabled(true);
			setting.setDefaultTextEncodingName("UTF-8");

			// Color value 0 makes the view's background fully transparent.
			webview.setBackgroundColor(0);
			webview.setWebChromeClient(new WebChromeClient());
			webview.setWebViewClient(new WebViewClient());
			webview.setDownloadListener(new MyWebViewDownLoadListener());
			// Replaces the plain WebViewClient set above; the override only defers to the default
			// handling.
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
	 * Hands any download the page starts to another app through an ACTION_VIEW intent on its URL
	 * instead of downloading in-app.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key finishes without setResult, so the caller gets RESULT_CANCELED rather than
		// the agreement result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_gono:
			Intent intent = new Intent();
			intent.putExtra("type", "xieyi");
			// Sets the agreement both in SystemPreferences under "argee" and in the static
			// MSystem.ARGEE before returning result code 1 with type "xieyi".
			SystemPreferences.getinstance().save("argee", true);
			MSystem.ARGEE = true;
			setResult(1, intent);
			finish();
			break;
		}
	}

	/**
	 * States 2 and 5 mark the request with setForceUpdate(true); onCreate only ever calls task(0).
	 */
	private void task(final int state) {
		String Url = "http://203.0.113.10:8080/Shengzhuli/mobile/getArticleDetail.htm?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		GsonRequest<RedWindResult> request = new GsonRequest<RedWindResult>(
				Url, RedWindResult.class, new Listener<RedWindResult>() {
					@Override
					public void onSuccess(RedWindResult response, boolean iscache) {
						// A code of 0 marks success; any other code shows the server's message as
						// a toast.
						if (response.getCode() == 0) {
							if (state == 0) {
								// A null data payload leaves the WebView empty.
								if (null != response.getData()) {
									String weburl = response.getData()
											.getDescInfo();
									loadingWeb(weburl);
								}
							}
						} else {
							ToastUtil.showToast(AccordWebViewActivity.this,
									response.getMsg());
							if (state != 2) {
							}
						}
					}

					@Override
					public void onUsedCache() {
						super.onUsedCache();
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// Network failures show a message from VolleyErrorHelper, then fall
						// through to the Listener's default handling.
						ToastUtil.showToast(
								AccordWebViewActivity.this,
								VolleyErrorHelper.getMessage(error,
										AccordWebViewActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		if (state == 2 || state == 5) {
			request.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}
}
