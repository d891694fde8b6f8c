/*
 * Loads one fixed article (request id "96") when the screen opens and shows its HTML twice:
 * rendered in a WebView and, with tags stripped, as plain text in textView2. task builds and
 * queues the request, and its success callback passes the article body to loadingWeb and
 * delHTMLTag. The join button either sends a user who is not logged in to LoginActivity or adds an
 * InfoFragment with type "sqjm", registering this activity as its finish listener.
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
import android.widget.Button;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.business.InfoFragment;
import com.welritra.redwine.dao.RedWindResult;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bririvel.Listener;
import bririvel.BririvelError;

public class ToJoinActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnFinishListener {
	public static final String TAG = ToJoinActivity.class.getSimpleName();
	@Override
	public String getMyTag() {
		return TAG;
	}
	private TextView tv_more;
	private Button btn_join;
	private WebView webview;
	private TextView textView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tojoin);
		tv_more=(TextView) findViewById(R.id.tv_more);
		btn_join=(Button) findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webView);
		textView2 = (TextView) findViewById(R.id.textView2);
		// State 0 is the only state that renders the article, and it keeps the normal cache
		// behaviour.
		task(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join:
			
			// A null user means nobody is logged in; this activity finishes after starting login,
			// which removes it from the back stack.
			if(Utils.getUser()==null){
				Intent intent2=new Intent(this,LoginActivity.class);
				startActivity(intent2);
				finish();
			}else{
				InfoFragment fragment=new InfoFragment();
				fragment.setOnFinishListener(this);
				Bundle bundle=new Bundle();
				bundle.putString("type", "sqjm");
				fragment.setArguments(bundle);
				// The fragment is placed in root_layout on top of the article rather than in a new
				// activity.
				addFragment(R.id.root_layout, fragment, TAG, "InfoFragment");
			}
			
			break;

		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onFinish(String flag, Bundle data) {
		if (flag.equals("VipApplyFragment")) {

		}
		if (flag.equals("MessageFragment")) {

		}
	}
	/** 获取文章详情并显示 */
	private void task(final int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/getArticleDetail.htm?";
		params.put("id", "96");

		GsonRequest<RedWindResult> gsonRequest = new GsonRequest<RedWindResult>(
				url, RedWindResult.class, new Listener<RedWindResult>() {
					@Override
					public void onSuccess(RedWindResult response,
							boolean iscache) {
						// A non-zero code shows the server's message; for states 0, 2 and 3
						// nothing else happens.
						if (response.getCode() == 0) {
							if (state == 0) {

								// If the response has no data object, neither the WebView nor the
								// text view is filled.
								if (response.getData() != null) {
									String info = response.getData()
											.getDescInfo();
									loadingWeb(info);
									textView2.setText(delHTMLTag(info));
								}

							}
						} else {
							ToastUtil.showToast(ToJoinActivity.this,
									response.getMsg());
							switch (state) {
							case 0:

								break;
							case 2:

								break;
							case 3:

								break;

							}
						}
					}

					public void onUsedCache() {
						super.onUsedCache();
					}

					// Turns the error into a readable message through VolleyErrorHelper and shows
					// it before the base handling.
					public void onError(BririvelError error, boolean iscache) {
						ToastUtil.showToast(ToJoinActivity.this,
								VolleyErrorHelper.getMessage(error,
										ToJoinActivity.this));
						super.onError(error, iscache);
					}

					public void onCancel() {
						super.onCancel();
					}
				}, params);
		if (state == 2 || state == 5) {
			gsonRequest.setForceUpdate(true);// 忽略缓存
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	private void loadingWeb(String htmldata) {

		try {
			WebSettings setting = webview.getSettings();
			setting.setJavaScriptEnabled(true);
			// A null base URL means the HTML is loaded with no page address to resolve relative
			// links against; the settings below are applied after this call.
			webview.loadDataWithBaseURL(null, htmldata, "text/html", "UTF-8",
					null);

			setting.setBuiltInZoomControls(false);

			WebSettings webSettings = webview.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			setting.setSupportZoom(false);// 不支持缩放
			setting.setPluginState(WebSettings.PluginState.ON);// 支持插件
			setting.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
			setting.setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
			setting.setDefaultTextEncodingName("UTF-8");

			webview.setWebChromeClient(new WebChromeClient());
			webview.setWebViewClient(new WebViewClient());// 设置Web视图
			// Download links are handed to an ACTION_VIEW intent, so another app on the device
			// opens the file instead of the WebView.
			webview.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			// This client replaces the plain one set just above; returning the default result lets
			// the WebView follow links itself.
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			// Likewise replaces the chrome client set earlier.
			webview.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 去掉html标签 */
	public static String delHTMLTag(String htmlStr) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}
}
