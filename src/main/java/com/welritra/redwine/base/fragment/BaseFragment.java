/*
 * Abstract base for the app's fragments. onCreate records the application context and, the first
 * time, the screen size; onDestroy cancels pending network requests tagged with getMyTag. In
 * between it offers shared helpers for a reusable progress dialog, hiding the soft keyboard, a
 * click timestamp, a finish listener, and replacing or popping fragments on the back stack.
 */
package com.welritra.redwine.base.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.welritra.redwine.volley.VolleyManager;

import java.util.Calendar;

public abstract class BaseFragment extends MyFragment {
	protected Context mContext;
	protected OnFinishListener mFinishListener;
	/**
	 * Static, so every fragment shares one value, set by the first onCreate that finds it still 0.
	 */
	public static int deviceWidth; // 屏幕宽度
	public static int deviceHeight; // 屏幕高度

    /**
     * One dialog per fragment, created on first use and reused by both ShowLoadDialog overloads.
     */
    public ProgressDialog pd;

    public long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 250;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 当Fragment可见时回调
	 */
	@Override
	public void onResume() {
		// Needs onCreateView to have returned a view. A clickable root consumes touches, so they
		// don't fall through to views beneath this fragment.
		getView().setClickable(true);
		super.onResume();
	}

	/**
	 * 返回键/backorder发生时回调
	 * 
	 * @param keyCode
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default does not consume the key; subclasses return true to handle it themselves.
		return false;
	}

	/*
	 * *创建Fragment时回调
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		if(deviceWidth == 0){
			deviceWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			deviceHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		}
	}

	/*
	 * *销毁Fragment时回调
	 */
	@Override
	public void onDestroy() {
		// Cancels requests tagged with getMyTag before the fragment goes away.
		VolleyManager.getInstance().cancelPendingRequests(getMyTag());
		super.onDestroy();
	}

	/**
	 * 设置完成事件
	 * 
	 * @param l
	 *            OnFinishListener
	 */
	public void setOnFinishListener(OnFinishListener l) {
		mFinishListener = l;
	}

	/**
	 * 调用完成事件
	 * 
	 * @param tag
	 *            String 类型/方法类型/调用标记
	 * @param data
	 *            Bundle 传递的参数
	 */
	protected void callOnFinish(String tag, Bundle data) {
		// Does nothing when no listener is set.
		if (mFinishListener != null)
			mFinishListener.onFinish(tag, data);
	}
	
	/**
	 * fragment内dialog加载
	 * @param string
	 */
	public void ShowLoadDialog(String string) {
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(pd != null){
			pd.setCancelable(false);
		}
		// Any dismissal, including one through DismissLoadDialog, calls cancelPendingRequests with
		// a null tag rather than this fragment's tag.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				VolleyManager.getInstance().cancelPendingRequests(null);
			}
		});
		pd.setMessage(string);
		pd.show();
	}
	
	/**
	 * fragment内dialog加载(是否可取消)
	 * @param string
	 * @param cancle 是否可取消 true:可取消
	 */
	public void ShowLoadDialog(String string,boolean cancle) {
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(pd != null){
			pd.setCancelable(false);//点击非dialog处不取消dialog
		}
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				VolleyManager.getInstance().cancelPendingRequests(null);
			}
		});
		pd.setMessage(string);
		// The final setCancelable(cancle) decides, overriding the false set just above.
		pd.setCancelable(cancle);
		pd.show();
	}
	
	/**
	 * fragment内dialog取消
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
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 关闭输入法软键盘
	 */
	public void close_key() {
		// peekDecorView returns null before the window's decor exists, in which case nothing is
		// hidden.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}
	
	/**
	 * 判断是否断响应
	 * */
	public void click_return() {
		Calendar calendar = Calendar.getInstance();
		Long currentTime = calendar.getTimeInMillis();
		// Updates lastClickTime only when this call comes within 250 ms of the stored time. It
		// returns nothing, so callers read lastClickTime themselves.
		if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
		}
	}

	
	/** 添加fragment方法
	 * @param id   activity中放置fragment的容器id
	 * @param fragment
	 * @param process_flag 业务对应flag
	 * @param fragment_flag fragment对应flag
	 */
	public void addFragment(int id , Fragment fragment , String process_flag,String fragment_flag){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// The same "process-fragment" string names both the fragment and its back-stack entry,
		// e.g. "process_main-fragment_contact_fragment".
		String tag = process_flag+"-"+fragment_flag;
		fragmentTransaction.replace(id, fragment, tag);	
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
		// Runs the commit immediately, so the new fragment is in place when the method returns.
		fm.executePendingTransactions();
	}
	
	/**
	 * 返回fragment方法
	 */
	public void backFragment(){
		FragmentManager fm = getFragmentManager();
		// Pops only the top entry, synchronously; with an empty back stack nothing changes.
		fm.popBackStackImmediate();
	}
	
	/**
	 * 返回根Fragment方法
	 */
	public void backAllFragment(FragmentActivity activity){
		FragmentManager fm = activity.getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the given activity's back
		// stack, returning to the root fragment.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	
	
}
