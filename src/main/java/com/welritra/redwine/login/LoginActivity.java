/*
 * Runs the login screen: it collects a mobile number and a password, posts them with user type "1"
 * through a Gson request on the shared Volley queue, and routes on the result code. A code-0
 * result with full info saves the password and the response JSON, then opens the main tab screen;
 * other accepted results go through ToNextFragment. The register, forgotten-password and juyouren
 * buttons add fragments into root_layout over the form. onCreate registers the activity with
 * LoginFragmentManager, and ToNextFragment later uses that registration to finish it.
 */
package com.welritra.redwine.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.LoginFragmentManager;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.InputMethodRelativeLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

public class LoginActivity extends BaseFragmentActivity implements
		InputMethodRelativeLayout.OnSizeChangedListenner {

	public static final String TAG = "LoginActivity";

	@Override
	public String getMyTag() {
		return TAG;
	}

	private InputMethodRelativeLayout root_layout;
	private ScrollView scrollView;
	private EditText username_editText;
	private EditText password_editText;
	private Button login_button;
	private TextView fast_register_button;
	private TextView forget_textview;
	private TextView juyouren_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_traveler);

		// ToNextFragment finishes whatever activity is registered here, so this call has to run
		// before any login response arrives.
		LoginFragmentManager.getInstance().setFragmentActivity(this);

		root_layout = (InputMethodRelativeLayout) findViewById(R.id.root_layout);
		root_layout.setOnSizeChangedListenner(this);

		scrollView = (ScrollView) findViewById(R.id.login_scrollview);
		username_editText = (EditText) findViewById(R.id.login_usename);
		password_editText = (EditText) findViewById(R.id.login_password);

		login_button = (Button) findViewById(R.id.login_button);
		fast_register_button = (TextView) findViewById(R.id.fast_register_button);
		forget_textview = (TextView) findViewById(R.id.forget_password_button);
		juyouren_textview = (TextView) findViewById(R.id.juyouren_button);

		// Each button gets its own listener instance, but they all share one switch on the clicked
		// view's id.
		login_button.setOnClickListener(new Click_listener());
		fast_register_button.setOnClickListener(new Click_listener());
		forget_textview.setOnClickListener(new Click_listener());
		juyouren_textview.setOnClickListener(new Click_listener());

		// 点击关闭键盘
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close_key();
				// Returning false hides the keyboard without consuming the touch, so the scroll
				// view still scrolls.
				return false;
			}
		});

	}

	@Override
	public void onSizeChange(boolean flag, int w, int h) {
	}

	class Click_listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:// 登录
				close_key();
				Login();
				break;
			case R.id.forget_password_button:
				// The forgotten-password flow reuses the first registration step, marked by
				// isforget_password set to true; usertype 1 matches the userType sent at login.
				RegisterFirstStepFragment forget_passwordFragment = new RegisterFirstStepFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putInt("usertype", 1);
				bundle2.putBoolean("isforget_password", true);
				forget_passwordFragment.setArguments(bundle2);
				addFragment(R.id.root_layout, forget_passwordFragment,
						LoginActivity.TAG,
						"RegisterFirstStepFragment");
				break;
			case R.id.fast_register_button:
				close_key();
				RegisterFirstStepFragment registerFirstStepFragment = new RegisterFirstStepFragment();
				Bundle args = new Bundle();
				args.putInt("usertype", 1);
				registerFirstStepFragment.setArguments(args);
				addFragment(R.id.root_layout, registerFirstStepFragment,
						LoginActivity.TAG,
						"RegisterFirstStepFragment");
				break;
			case R.id.juyouren_button:
				close_key();
				LoginJuYouPeopleFragment fragment = new LoginJuYouPeopleFragment();
				addFragment(R.id.root_layout, fragment,
						LoginActivity.TAG,
						"LoginJuYouPeopleFragment");
				break;
			}
		}
	}

	private void Login() {
		// Both fields are trimmed, so input made only of spaces counts as empty and no request is
		// sent.
		final String mobile = username_editText.getText().toString().trim();
		final String password = password_editText.getText().toString().trim();

		if (mobile.equals("") || password.equals("")) {
			ToastUtil.showToast(this, "请输入用户名和密码");
			return;
		}

		// Form parameters of the login POST; userType is always "1" from this screen.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("userType", "1");

		GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
				"http://203.0.113.10:8080/Shengzhuli/mobile/login.htm", UserResult.class,
				new Listener<UserResult>() {
					@Override
					public void onSuccess(UserResult response, boolean iscache) {
						// Closes the dialog opened in onNetworking. A null response does nothing
						// more.
						DismissLoadDialog();
						if (null != response) {
							UserData data = response.getData();

							// Code 0 with null data goes to LoginSuccess; code 0 with fullInfo 1
							// saves credentials and the cache, then finishes; code 0 with any
							// other fullInfo, and code 4, go to ToNextFragment. Codes 1, 2 and 5
							// show a toast.
							if (response.getCode() == 0) {
								if (data == null) {
									LoginSuccess(response);
								} else if (data.getFullInfo() == 1) {

									PreferenceUtil.getInstance(
											LoginActivity.this).saveString(
											"password", password);

									Gson gson = new Gson();
									ACache.get(LoginActivity.this).put(
											"myself.json", gson.toJson(response));

									LoginSuccess(response);
									// The user type "1" is written to both ACache and
									// SystemPreferences, so readers of either store see it.
									ACache.get(LoginActivity.this).put("MyConstant.USER_TYPE", "1");
									SystemPreferences.getinstance().save("usertype", "1");
									finish();
								} else {
									ToNextFragment(response);
								}
							} else if (response.getCode() == 1) {
								ToastUtil.showToast(LoginActivity.this, "用户名不存在");
							} else if (response.getCode() == 2) {
								ToastUtil.showToast(LoginActivity.this, "用户名或密码错错误");
							} else if (response.getCode() == 3) {
							} else if (response.getCode() == 4) {
								ToNextFragment(response);
							} else if (response.getCode() == 5) {
								ToastUtil.showToast(LoginActivity.this, "非授权登陆用户");
							}
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						// The dialog is dismissed and a message built by VolleyErrorHelper is
						// shown before the base error handling runs.
						DismissLoadDialog();
						ToastUtil.showToast(LoginActivity.this,
								VolleyErrorHelper.getMessage(error,
										LoginActivity.this));
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						// Fires when the request goes to the network, so the loading dialog covers
						// the whole round trip.
						ShowLoadDialog("正在登陆，请稍后...");
						super.onNetworking(ishavecache);
					}
				}, map);
		// The expiry is set to zero seconds and a forced update is requested before queuing; TAG
		// is the queue tag for this request.
		gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

	/**
	 * When data is null it restarts LoginActivity and finishes this one; otherwise it opens
	 * MainTabActivity and finishes.
	 */
	private void LoginSuccess(UserResult response) {
		UserData user = response.getData();
		if (user == null) {
			Intent intent_bareact = new Intent(LoginActivity.this,
					LoginActivity.class);
			startActivity(intent_bareact);
			finish();
		} else {
			Intent intent = new Intent(this, MainTabActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void ToNextFragment(UserResult response) {
		// response.getData() must not be null here, since getTourUserType is read from it.
		int tourUserType = response.getData().getTourUserType();
		saveInfoToFile(response);
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// This finishes the activity registered in LoginFragmentManager, which is this one after
		// onCreate.
		LoginFragmentManager.getInstance().getM_fragmentActivity().finish();
	}

	private void saveInfoToFile(UserResult response) {
		ACache cache = ACache.get(this);
		Gson gson = new Gson();
		// Uses the same "myself.json" key as the full-info branch, so each login overwrites the
		// cached response.
		cache.put("myself.json", gson.toJson(response));
	}
}
