/*
 * Abstract base for activities that host fragments. onCreate registers the activity with
 * ScreenManager; onDestroy removes it and cancels requests tagged with getMyTag. In between it
 * offers a reusable progress dialog, keyboard hiding, click throttling, fragment replacement on
 * the back stack, and a lookup of the last fragment in the manager's list.
 */
package com.welritra.redwine.base.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.welritra.redwine.shop.activity.ScreenManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.Calendar;

/**
 * 基类Activity
 */
public abstract class BaseFragmentActivity extends MyFragmentActivity
		implements OnTabActivityResultListener {
	public DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);
	public ProgressDialog pd;
	public long lastClickTime = 0;
	/**
	 * Click window in milliseconds for click_return and click_is, twice the fragment base's 250.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 500;

	/**
	 * 加载dialog
	 * 
	 * @param string
	 */
	public void ShowLoadDialog(String string) {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Dismissal cancels pending requests with a null tag, not only this activity's own
		// requests.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				VolleyManager.getInstance().cancelPendingRequests(null);
			}
		});
		pd.setMessage(string);
		pd.show();
	}

	/**
	 * 加载dialog(是否可取消)
	 * 
	 * @param string
	 * @param cancancle
	 *            true:可取消
	 */
	public void ShowLoadDialog(String string, boolean cancancle) {
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				VolleyManager.getInstance().cancelPendingRequests(null);
			}
		});
		// Because pd is reused, the one-argument overload keeps whatever cancelable setting an
		// earlier call left.
		pd.setCancelable(cancancle);
		pd.setMessage(string);
		pd.show();
	}

	/**
	 * dialog取消
	 */
	public void DismissLoadDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
				pd.cancel();
			}
		}
	}

	// fragment实现TabActivity回调的方法
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 关闭输入法软键盘
	 */
	public void close_key() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 判断是否断响应
	 * */
	public void click_return() {
		Calendar calendar = Calendar.getInstance();
		Long currentTime = calendar.getTimeInMillis();
		if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
		}
	}

	/**
	 * 判断是否断响应
	 * */
	public Boolean click_is() {
		// Rejects a click within 500 ms of the last accepted one without moving the timestamp.
		// Clicks at 1000, 1300 and 1600 ms give true, false, true, since 1600 is 600 ms after
		// 1000.
		Boolean isok = true;
		Calendar calendar = Calendar.getInstance();
		Long currentTime = calendar.getTimeInMillis();
		if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			isok = false;
		} else {
			lastClickTime = currentTime;
		}
		return isok;
	}

	/** 添加fragment方法
	 * @param id   activity中放置fragment的容器id
	 * @param fragment
	 * @param process_flag 业务对应flag
	 * @param fragment_flag fragment对应flag
	 */
	public void addFragment(int id , Fragment fragment , String process_flag,String fragment_flag){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		String tag = process_flag+"-"+fragment_flag;
		fragmentTransaction.replace(id, fragment, tag);	
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}
	
	/**获取最上层fragment*/
	public Fragment getFragmentTop(){
		Fragment fragment = null;
		FragmentManager fm = getSupportFragmentManager();
		// Returns the last entry of getFragments(), or null when that list is null or empty.
		if(fm.getFragments() != null){
			if(fm.getFragments().size() > 0){
				fragment = fm.getFragments().get(fm.getFragments().size() -1);
			}
		}
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before any content view is set, so subclasses set
		// theirs after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenManager.getScreenManager().pushActivity(this);
	}

	/*
	 * *销毁Activity时回调
	 */
	@Override
	protected void onDestroy() {
		// Unregisters from ScreenManager, matching the push in onCreate.
		ScreenManager.getScreenManager().popActivity(this);
		VolleyManager.getInstance().cancelPendingRequests(getMyTag());
		super.onDestroy();
	}

}
