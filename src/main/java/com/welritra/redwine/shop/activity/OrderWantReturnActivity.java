/*
 * Collects a choice of return or exchange plus a reason for one order line, which arrives in the
 * intent as "data", and submits them to a refund endpoint. Two checkboxes behave as mutually
 * exclusive options through onCheckedChanged, which keeps `type` at 0, 1, or -1 for none. The
 * title bar's right button runs task, which validates the input, sends the request, and on code 0
 * sets result 11 and finishes.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.CreateOrderResult;
import com.welritra.redwine.dao.OrderGoodsData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class OrderWantReturnActivity extends BaseFragmentActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	public static final String TAG = "OrderWantReturnActivity";
	private LayoutInflater mInflater;
	private CheckBox return_CheckBox;
	private CheckBox change_CheckBox;
	private EditText case_EditText;
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	private OrderGoodsData data;
	/**
	 * -1 means nothing is chosen, 0 means return and 1 means exchange. The value is sent as a
	 * string.
	 */
	private int type = -1;
	@Override
	public String getMyTag() {
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_wantto_return_layout);
		initdata();
		initview();
	}
	
	private void initdata(){
		// The Serializable order line read here supplies the subOrderDetailId in task.
		data = (OrderGoodsData) getIntent().getSerializableExtra("data");
	}
	private void initview(){
		mInflater = LayoutInflater.from(this);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.VISIBLE);
		right_View.setText("确定");
		right_View.setOnClickListener(this);
		TextView title_TextView = (TextView) findViewById(R.id.title_text);
		title_TextView.setText("退换货 ");
		return_CheckBox = (CheckBox)findViewById(R.id.check_return);
		change_CheckBox = (CheckBox)findViewById(R.id.check_change);
		case_EditText = (EditText)findViewById(R.id.case_EditText);
		return_CheckBox.setOnCheckedChangeListener(this);
		change_CheckBox.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other, which calls this method again with isChecked false.
		// Example: checking return sets type to 0. The follow-up call for change reaches the last
		// branch, but return is still checked, so type stays 0. Unchecking the only checked box
		// leaves both unchecked and resets type to -1.
		if(buttonView == return_CheckBox && isChecked){
			type = 0;
			change_CheckBox.setChecked(false);
		}else if(buttonView == change_CheckBox && isChecked){
			type = 1;
			return_CheckBox.setChecked(false);
		}else if(!return_CheckBox.isChecked() && !change_CheckBox.isChecked()){
			type = -1;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			task();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The method checks type before the reason. The reason is not trimmed, so a reason of only
	 * spaces passes.
	 */
	private void task(){
		int userId = Utils.getUser().getId();
		String reasion = case_EditText.getText().toString();
		if(type == -1){
			ToastUtil.showToast(this, "请选择退换货方式");
		}else if(TextUtils.isEmpty(reasion)){
			ToastUtil.showToast(this, "请输入退货原因");
		}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userId+"");
			params.put("reasion", reasion);
			// subOrderDetailId is taken from the order line in the intent. "expressageID" is given
			// the same value as "type".
			params.put("subOrderDetailId", data.getId()+"");
			params.put("type", type+"");
			params.put("expressageID", type+"");
			String url = "http://203.0.113.10:8080/Shengzhuli/mobile/refund.htm";
			GsonRequest<CreateOrderResult> gsonRequest = new GsonRequest<CreateOrderResult>(url, CreateOrderResult.class, new Listener<CreateOrderResult>() {
				@Override
				public void onNetworking(boolean ishavecache) {
					// A loading dialog is shown before the request goes out and is closed in both
					// onSuccess and onError.
					ShowLoadDialog("正在提交退货申请，请稍后...",false);
					super.onNetworking(ishavecache);
				}

				@Override
				public void onSuccess(CreateOrderResult response, boolean iscache) {
					DismissLoadDialog();
					if (response.getCode() == 0) {
						ToastUtil.showToast(OrderWantReturnActivity.this, "提交成功");
						// On code 0 the caller receives result 11. On any other code the server
						// message is shown and the screen stays open.
						setResult(11);
						finish();
					} else {
						ToastUtil.showToast(OrderWantReturnActivity.this, response.getMsg());
					}
				}

				@Override
				public void onUsedCache() {
					super.onUsedCache();
				}

				@Override
				public void onError(BririvelError error, boolean iscache) {
					DismissLoadDialog();
					ToastUtil.showToast(OrderWantReturnActivity.this, VolleyErrorHelper.getMessage(error, OrderWantReturnActivity.this));
					super.onError(error, iscache);
				}

				@Override
				public void onCancel() {
					super.onCancel();
				}
			}, params);
			// The request is queued with force-update set, under this activity's TAG.
			gsonRequest.setForceUpdate(true);
			VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
		}
	}

	

}
