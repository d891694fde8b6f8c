/*
 * Shows the invoice request form for one order and submits an application for it. onCreate reads
 * the order, contact data and invoice title from the launching intent and pre-fills the four
 * fields. The order's approval status then either locks the form or, for status "2" only, makes
 * the confirm button call getFutures. getFutures validates the fields and queues a request; a
 * response with code 0 closes the screen.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.Order;
import com.welritra.redwine.dao.OrderResult;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class TicketActivity extends BaseFragmentActivity implements View.OnClickListener {
	public final static String TAG = TicketActivity.class.getSimpleName();

	@Override
	public String getMyTag() {
		return TAG;
	}

	private EditText ed_info;
	private EditText ed_name;
	private EditText ed_phone;
	private EditText ed_address;
	private Button btn_sure;
	/**
	 * Contact data from the "address" extra; its real name and user name pre-fill the name and
	 * phone fields.
	 */
	private UserData useinfo;
	private GoodsInfoList data;
	private Order item;
	/**
	 * User read once in onCreate; only its id is used, as the "userId" request parameter.
	 */
	private UserData userData;

	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		userData = Utils.getUser();
		// The intent must carry a non-null "item" whose tour order has at least one sub-order,
		// because both are dereferenced here without checks.
		item = (Order) getIntent().getSerializableExtra("item");
		// Only the first sub-order's receiving address is used, even when the tour order has
		// several.
		address = item.getTourOrder().subOrders.get(0).getRecAddress();
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView ticket = (TextView) findViewById(R.id.right_btn);
		ticket.setVisibility(View.GONE);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("索要发票");
		// Like "item", this extra is dereferenced below, so it must be present.
		useinfo = (UserData) getIntent().getSerializableExtra("address");
		data = (GoodsInfoList) getIntent().getSerializableExtra("data");
		ed_info = (EditText) findViewById(R.id.ed_info);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_address = (EditText) findViewById(R.id.ed_address);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		ed_name.setText(useinfo.getRealName());
		ed_phone.setText(useinfo.getUserName());
		ed_address.setText(address);
		ed_info.setText(getIntent().getStringExtra("rise"));
		// A status matching none of the four branches leaves the fields and button exactly as the
		// layout defines them.
		if ("0".equals(item.getApprovalStatus())) {
			// 申请中
			btn_sure.setSelected(true);
			btn_sure.setEnabled(true);
			btn_sure.setText("已申请");
			ed_name.setEnabled(false);
			ed_phone.setEnabled(false);
			ed_address.setEnabled(false);
			ed_info.setEnabled(false);
		} else if ("1".equals(item.getApprovalStatus())) {
			// 开发票
			btn_sure.setSelected(true);
			btn_sure.setEnabled(true);
			ed_name.setEnabled(false);
			ed_phone.setEnabled(false);
			ed_address.setEnabled(false);
			ed_info.setEnabled(false);
			btn_sure.setText("已开");
		} else if ("2".equals(item.getApprovalStatus())) {
			// 可申请发票
			btn_sure.setSelected(false);

			ed_name.setEnabled(true);
			ed_phone.setEnabled(true);
			ed_address.setEnabled(true);
			ed_info.setEnabled(true);

			btn_sure.setText("申请发票");
			// This is the only place the button gets this listener, so getFutures is reachable
			// only while the status is "2".
			btn_sure.setOnClickListener(this);
		} else if ("-1".equals(item.getApprovalStatus())) {
			// 不需要发票
			btn_sure.setSelected(true);
			btn_sure.setEnabled(true);
			btn_sure.setText("不需要发票");
			ed_name.setEnabled(false);
			ed_phone.setEnabled(false);
			ed_address.setEnabled(false);
			ed_info.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_sure:
			getFutures();
			break;
		}
	}

	/** 提交发票 */
	public void getFutures() {
		String title = ed_info.getText().toString().trim();
		String address = ed_address.getText().toString().trim();
		String phone = ed_phone.getText().toString().trim();
		String name = ed_name.getText().toString().trim();

		if ("".equals(title)) {
			ToastUtil.showToast(this, "请输入抬头");
		} else if ("".equals(name)) {
			ToastUtil.showToast(this, "请输入姓名");
		} else if ("".equals(phone)) {
			ToastUtil.showToast(this, "请输入联系电话");
		} else if ("".equals(address)) {
			ToastUtil.showToast(this, "请输入地址");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(userData.getId()));
			// The order id comes from a separate "id" extra, not from the Order object.
			params.put("id", getIntent().getStringExtra("id"));
			params.put("rise", title);
			// Name, phone and address are concatenated with no separator, e.g. "A", "123" and "X
			// Road" become "A123X Road".
			params.put("address", name + phone + address);

			String url = "http://203.0.113.10:8080/Shengzhuli/mobile/applyInvoice.htm?";
			GsonRequest<OrderResult> gsonRequest = new GsonRequest<OrderResult>(
					url, OrderResult.class, new Listener<OrderResult>() {
						@Override
						public void onNetworking(boolean ishavecache) {
							super.onNetworking(ishavecache);
						}

						@Override
						public void onSuccess(OrderResult response,
								boolean iscache) {
							// A null response does nothing, and a non-zero code keeps the screen
							// open with the server's message so the user can resubmit.
							if (response != null) {
								if (response.getCode() == 0) {
									ToastUtil.showToast(TicketActivity.this,
											"操作成功");
									finish();

								} else {
									ToastUtil.showToast(TicketActivity.this,
											response.getMsg());
								}
							}
						}

						public void onUsedCache() {
							super.onUsedCache();
						}

						// Errors are only passed to the base listener; this screen shows nothing
						// for them.
						public void onError(BririvelError error, boolean iscache) {
							super.onError(error, iscache);
						}

						public void onCancel() {
							super.onCancel();
						}
					}, params);
			// Queued under this activity's TAG.
			VolleyManager.getInstance().addToRequestQueue(gsonRequest,
					TicketActivity.TAG);
		}
	}

	/** 确定按钮，关闭页面 */
	public void btn_ok(View view) {
		finish();
	}
}
