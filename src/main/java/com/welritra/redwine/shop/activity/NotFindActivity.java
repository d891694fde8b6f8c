/*
 * Shows article 96, fetched from the server with its HTML stripped, alongside buttons that lead
 * elsewhere. One link opens the same article in WebViewActivity, one opens ToJoinActivity, one
 * opens ShopGoodsListActivity and closes this screen, and one simply closes it. Every click sets
 * MSystem.LOCK to true. The branches that leave the screen, and the hardware back key, also save
 * "lock" as true in SystemPreferences. The article request starts from onCreate with state 0,
 * which is the only state whose success path writes text into tv_content.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bririvel.Listener;
import bririvel.BririvelError;

public class NotFindActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static final String TAG = "ToJoinActivity";

	@Override
	public String getMyTag() {
		return TAG;
	}
	
	private TextView tv_more,tv_content;
	private Button btn_join,btn_store,btn_back;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notfind);
		tv_more = (TextView) findViewById(R.id.tv_more);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_store = (Button) findViewById(R.id.btn_store);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_more.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		btn_store.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// State 0 is the only value whose reply is rendered; the states 2 and 5 checked in task
		// only change caching.
		task(0);
	}

	@Override
	public void onClick(View v) {
		// LOCK is set before the switch, so it becomes true for any click, including the tv_more
		// link that keeps this screen open.
		MSystem.LOCK = true;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			SystemPreferences.getinstance().save("lock", true);
			break;
		case R.id.tv_more:
			RedWindInfo info =new RedWindInfo();
			// Id 96 is the same article id that task requests, so the web view and the inline text
			// show one article.
			info.setId(96);
			info.setTitle("加盟协议");
			Intent aboutme = new Intent(NotFindActivity.this,WebViewActivity.class);
			aboutme.putExtra("title", "加盟协议");
			Bundle bundle=new Bundle();
			bundle.putSerializable("item", info);
			aboutme.putExtras(bundle);
			startActivityForResult(aboutme, 1);
			break;
		case R.id.btn_join:
			startActivity(new Intent(NotFindActivity.this,ToJoinActivity.class));
			SystemPreferences.getinstance().save("lock", true);
			break;
		case R.id.btn_store:
			Intent goodsshop = new Intent(NotFindActivity.this,ShopGoodsListActivity.class);
			// These extras are read by ShopGoodsListActivity; the values are passed through as
			// they stand.
			goodsshop.putExtra("need_tab", false);
			goodsshop.putExtra("id", 5);
			goodsshop.putExtra("name", "商城");
			startActivity(goodsshop);
			SystemPreferences.getinstance().save("lock", true);
			// Unlike the join branch, the store branch also finishes this screen, so it is not
			// left on the back stack.
			NotFindActivity.this.finish();
			break;
		case R.id.btn_back:
			SystemPreferences.getinstance().save("lock", true);
			finish();
			break;
		default:
			break;
		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key saves the lock flag and sets LOCK the same way the exit buttons do
			// before finishing.
			SystemPreferences.getinstance().save("lock", true);
			MSystem.LOCK = true;
			NotFindActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 获取加盟协议内容
	 */
	private void task(final int state){
		// The state argument picks both the cache behaviour below and whether a successful reply
		// is displayed.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8080/redwine/mobile/getArticleDetail.htm" + "?";
		params.put("id", "96");
		GsonRequest<RedWindResult> gsonRequest = new GsonRequest<RedWindResult>(
				url, RedWindResult.class, new Listener<RedWindResult>() {

					@Override
					public void onSuccess(RedWindResult response,
							boolean iscache) {
						// Code 0 means success, but text is shown only when state is 0 and data is
						// non-null; otherwise a success does nothing visible.
						if (response.getCode() == 0) {
							if (state == 0) {
								if (response.getData() != null) {
									String info =response.getData().getDescInfo();
									loadingWeb(info);
								}
							}
						} else {
							// Any non-zero code shows the server's message as a toast.
							ToastUtil.showToast(NotFindActivity.this,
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
						ToastUtil.showToast(NotFindActivity.this,
								VolleyErrorHelper.getMessage(error, NotFindActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}
				}, params);
		// Only states 2 and 5 force an update; state 0, used from onCreate, keeps the request's
		// default cache setting.
		if (state == 2||state ==5) {
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}
	
	private void loadingWeb(String content){
		// The article body arrives as HTML and is shown as plain text in a TextView.
		tv_content.setText(delHTMLTag(content));
	}
	
	/** 
     * 删除Html标签
     */  
    public static String delHTMLTag(String htmlStr) {
        // Script and style blocks are removed together with their contents first. If the generic
        // tag pattern ran alone, it would strip only their tags and leave the code or CSS visible.
        // For example, "<p>Hi<script>x()</script></p>" becomes "<p>Hi</p>" and then "Hi". The lazy
        // [\s\S]*? stops at the first closing tag, so text between two script blocks is kept.
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
 
        // CASE_INSENSITIVE makes <SCRIPT> and <Style> match as well. htmlStr must be non-null,
        // because matcher throws NullPointerException on null.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签
 
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签
 
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签
 
        // The final trim removes whitespace left at either end where leading or trailing tags were
        // deleted.
        return htmlStr.trim(); // 返回文本字符串
    }
}
