/*
 * Lets the user change the name shown on their profile. The field is pre-filled with the current
 * user's realName. Submitting sends the trimmed text and the user id to the server through the
 * shared Volley queue, with a loading dialog shown while the request is in flight. A reply with
 * code 0 is serialized back into the ACache entry "myself.json" and the screen closes. Leaving
 * through the title-bar button or the hardware back key sets result code 102.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

public class MyselfNickNameFragment extends BaseFragmentActivity implements View.OnClickListener {
	
	private ImageButton back_Button;
	private TextView right_TextView;
	private EditText name_EditText;
	/**
	 * Holds the trimmed text from the most recent submit; it is overwritten on each tap of the
	 * submit button.
	 */
	private String name;
	private Button submit_Button;
	
	public static final String TAG = "MyselfNickNameFragment";
	@Override
	public String getMyTag() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traveler_info_name_layout);
		initview();
	}

	private void initview() {
		back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		right_TextView = (TextView) findViewById(R.id.right_btn);
		right_TextView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("编辑个人资料");
		name_EditText = (EditText) findViewById(R.id.name_edittext);
		submit_Button= (Button) findViewById(R.id.submit_button);
		submit_Button.setOnClickListener(this);
		// The field is pre-filled only when a user object exists; otherwise it keeps whatever the
		// layout defines.
		if (Utils.getUser()!=null) {
			name_EditText.setText(Utils.getUser().getRealName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Uses the same result code 102 as onKeyDown, so the caller sees one outcome whichever
			// way the user leaves.
			setResult(102);
			finish();
			break;
		case R.id.submit_button:
			close_key();
			setname();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交昵称修改
	 */
	private void setname() {
		name = name_EditText.getText().toString().trim();
		// The check runs after trim, so input of only spaces counts as empty: a toast is shown and
		// no request is built.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this,"请填写昵称");
		}else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("realName", name);
			// Appending "" turns the numeric id into the String the parameter map needs.
			params.put("id", Utils.getUser().getId() + "");
			GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
					"http://203.0.113.10:8080/redwine/mobile/updateMInfo.htm", UserResult.class,
					new Listener<UserResult>() {

						@Override
						public void onSuccess(UserResult response,
								boolean iscache) {
							DismissLoadDialog();
							// A null response only closes the dialog: no toast is shown and the
							// screen stays open.
							if (response != null) {
								if (response.getCode() == 0) {
									Gson gson=new Gson();
									// The cached profile entry is replaced with the full server
									// reply as JSON, so it reflects the saved name rather than
									// only the local text.
									ACache.get(MyselfNickNameFragment.this).put("myself.json",gson.toJson(response));
									finish();
									ToastUtil.showToast(MyselfNickNameFragment.this, "保存成功");
								}else {
									ToastUtil.showToast(MyselfNickNameFragment.this, response.getMsg());
								}
								
							}
						}

						@Override
						public void onError(BririvelError error, boolean iscache) {
							DismissLoadDialog();
							ToastUtil.showToast(MyselfNickNameFragment.this,
									VolleyErrorHelper.getMessage(error,
											MyselfNickNameFragment.this));
							super.onError(error, iscache);
						}
						
						
						@Override
						public void onCancel() {
							super.onCancel();
						}

						@Override
						public void onNetworking(boolean ishavecache) {
							// The dialog opened here is closed again in both onSuccess and
							// onError.
							ShowLoadDialog("正在保存，请稍后...");
							super.onNetworking(ishavecache);
						}
					}, params);
			gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
			gsonRequest.setForceUpdate(true);
			VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the superclass does not handle it a second time
		// after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(102);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
