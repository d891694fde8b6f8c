/*
 * Shows one message. onCreate takes the MessageData passed in the arguments, and initview fills
 * the name, date and content from it at once. getMessageNumber then sends the read-message request
 * and, when the reply has a zero code, overwrites the same three fields with the server's copy.
 * The back button returns through backFragment.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MessageData;
import com.welritra.redwine.dao.MessageDetailResult;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 消息详情
 * 
 */
public class MessageDetailFragment extends BaseFragment implements
		View.OnClickListener {
	public static final String TAG = "MessageDetailFragment";

	private TextView name_textview;
	private TextView time_textview;
	private TextView message_textview;

	/** 数据 */
	private MessageData data;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_detail_layout, container,
				false);
		initview(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments must carry a MessageData under "data". It is read here because onCreate
		// runs before onCreateView, so initview can use it straight away.
		data = (MessageData) bundle.getSerializable("data");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: {
			backFragment();
		}
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		// 设置右按钮
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		// 设置标题
		TextView title_View = (TextView) view.findViewById(R.id.title_text);
		title_View.setText("消息详情 ");

		name_textview = (TextView) view.findViewById(R.id.name_textview);
		time_textview = (TextView) view.findViewById(R.id.time_textview);
		message_textview = (TextView) view.findViewById(R.id.message_textview);

		name_textview.setText(data.getCreateName());
		time_textview.setText(data.getCreateDate());
		message_textview.setText(data.getContent());

		// The request is sent after the fields are filled, so the passed-in values stay on screen
		// if the request fails or returns a non-zero code.
		getMessageNumber();
	}

	/**
	 * 调用读消息接口，并用返回的数据刷新界面
	 */
	private void getMessageNumber() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utils.getUser().getId()));
		// userId and msgId identify the opened message for the current user.
		params.put("msgId", String.valueOf(data.getId()));
		GsonRequest<MessageDetailResult> gsonRequest = new GsonRequest<MessageDetailResult>(
				"http://203.0.113.10:8080/shop/mobile/readMsg.htm", MessageDetailResult.class,
				new Listener<MessageDetailResult>() {

					@Override
					public void onSuccess(MessageDetailResult response,
							boolean iscache) {
						// A null response or a non-zero code leaves the fields as initview set
						// them. onError adds nothing beyond the inherited handling.
						if (response != null && response.getCode() == 0) {
							name_textview
									.setText(response.getData().getCreateName());
							time_textview
									.setText(response.getData().getCreateDate());
							message_textview.setText(response.getData()
									.getContent());
						}
					}

					@Override
					public void onError(BririvelError error, boolean iscache) {
						super.onError(error, iscache);
					}

					@Override
					public void onCancel() {
						super.onCancel();
					}

					@Override
					public void onNetworking(boolean ishavecache) {
						super.onNetworking(ishavecache);
					}
				}, params);

		// Set on every open of the detail, as it is for refresh and load-more in the list.
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
	}

}
