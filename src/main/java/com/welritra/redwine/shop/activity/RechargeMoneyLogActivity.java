/*
 * Shows the current user's recharge records in a pull-to-refresh list. onCreate reads the user,
 * gives the adapter null data at first, and calls getDate(0) once. getDate posts curPage and
 * userId, and on success passes the response's list to the adapter, replacing whatever it showed.
 * Any result returned to this screen is passed on to its caller and closes it.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.adapte.RechareMenyLogAdapter;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.MenyLogList;
import com.welritra.redwine.dao.RechareMenyLog;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class RechargeMoneyLogActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "MoneyLogActivity";
	private PullToRefreshListView listview;
	/**
	 * Nothing in this class changes page, so only page 1 is ever requested.
	 */
	private int page = 1;

	private TextView shopTotalPrice_TextView;
	private RechareMenyLogAdapter adapter;
	private UserData userData;
	private List<MenyLogList> data = new ArrayList<MenyLogList>();
	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meny_log_new);
		userData = Utils.getUser();
		TextView title_TextView = (TextView) findViewById(R.id.title_text);
		title_TextView.setText("充值记录");
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.listviewlayout);
		adapter = new RechareMenyLogAdapter(this,null);
		listview.setAdapter(adapter);
		getDate(0);
	}
	
	/**
	 * state only decides force-update: the values 2 and 5 set it, and onCreate passes 0, so its
	 * request is not forced.
	 */
	private void getDate(final int state){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curPage", page+"");
		params.put("userId", String.valueOf(userData.getId()));
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/rechargeOrder.htm?";
		GsonRequest<RechareMenyLog> gsonRequest = new GsonRequest<RechareMenyLog>(url, RechareMenyLog.class, new Listener<RechareMenyLog>() {			
			@Override
			public void onSuccess(RechareMenyLog response, boolean iscache) {
				// Clears the old list object, then points the field at the response's list, which
				// the adapter then receives.
				data.clear();
				data = response.getData();
				adapter.setData(data);
			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				// On error a message is shown and the list keeps its current content.
				ToastUtil.showToast(RechargeMoneyLogActivity.this, VolleyErrorHelper.getMessage(error,RechargeMoneyLogActivity.this));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, params);
		if(state == 2 || state == 5){
			gsonRequest.setForceUpdate(true);
		}
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
