/*
 * Shows a shop's introduction text, fetched for the shop id in the arguments. Each time the view
 * is created, Login queues a forced-update request for that user's detail; onNetworking shows a
 * loading dialog that both onSuccess and onError dismiss. A non-empty remark fills the text view,
 * while an empty remark or a network error shows a fixed placeholder.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.utils.LogUtils;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 商铺简介
 * 
 */
public class BusinessIntroFragment extends BaseFragment{
	private TextView intro_textview;
	private int businessId;
	public static final String TAG = "BusinessIntroFragment";

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same "bussinessId" argument key as BusinessAllGoodsFragment.
		businessId=getArguments().getInt("bussinessId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.business_intro_layout,container,false);
		intro_textview= (TextView) view.findViewById(R.id.intro_textview);
		Login();
		return view;
	}

	private void Login() {
		String Url = "http://203.0.113.10:8080/Shengzhuli/" + "/mobile/uDetail.htm?userId=" + businessId;
		LogUtils.debug("DetailActivity", "获取商家简介：" + Url);
		GsonRequest<UserResult> request = new GsonRequest<UserResult>(Url, UserResult.class, new Listener<UserResult>() {
			@Override
			public void onSuccess(UserResult response, boolean iscache) {
				// The dialog is dismissed before any check, so a null response still closes it and
				// leaves the text unchanged.
				DismissLoadDialog();
				if (response != null) {
					if (response.getCode() == 0) {
						String remark=response.getData().getRemark();
						// TextUtils.isEmpty treats null and "" alike, so either one shows the
						// placeholder.
						if(!TextUtils.isEmpty(remark)){
							intro_textview.setText(remark);
						}else{
							intro_textview.setText("店家很懒，什么都没有留下");
						}
					} else {
						// A non-zero code only toasts a fixed failure message and leaves the text
						// view untouched.
						ToastUtil.showToast(getActivity(), "获取失败");
					}
				}
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				DismissLoadDialog();
				intro_textview.setText("店家很懒，什么都没有留下");
				ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

			@Override
			public void onNetworking(boolean ishavecache) {
				ShowLoadDialog("正在获取，请稍后...");
				super.onNetworking(ishavecache);
			}
		});

		// setForceUpdate(true) is set on every request made here.
		request.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(request, TAG);
	}
}
