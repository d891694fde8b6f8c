/*
 * Lets the user pick a courier company from a string-array resource in a dropdown popup, type a
 * tracking number, and post both for the order id received in the intent. onCreate wires the views
 * and loads `types`. Tapping the company label calls showPopupWindow; a row click writes the
 * chosen name into that label and stores its index in center_select so the adapter can mark it.
 * The submit button calls send, which reads the label and the EditText back, and on a response
 * code of 0 sets result 11 and finishes.
 */
package com.welritra.redwine.shop.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class OrderReturnExpressageActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "OrderReturnExpressageActivity";
	private PopupWindow popupWindow_pulldown;
	/**
	 * Index into `types` of the marked row. It starts at 0, so the first company is marked even
	 * before any pick, while the label stays empty until a row is tapped.
	 */
	private int center_select = 0;
	private LinearLayout popview_layout;
	private TextView pulldown_textview_company;
	private PullDownAdapter pullDownAdapter;
	private ListView pulldown_listView;
	private EditText code_EditText;
	private EditText name_Edittext;
	private LayoutInflater mInflater;
	private Button submit_button;
	
	/**
	 * Order id from the "id" intent extra. It is 0 when the extra is absent and is sent unchanged
	 * in send.
	 */
	private int id;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_return_expressage_layout);
		mInflater = LayoutInflater.from(this);
		initdata();
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView title_TextView = (TextView) findViewById(R.id.title_text);
		title_TextView.setText("退货物流");
		
		popview_layout = (LinearLayout) findViewById(R.id.popview_layout);
		pulldown_textview_company = (TextView) findViewById(R.id.pulldown_textview_company);
		pulldown_textview_company.setOnClickListener(this);
		code_EditText = (EditText) findViewById(R.id.code_EditText);
		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				send();
			}
		});
		// `types` must be filled before the popup opens, because PullDownAdapter.getCount and
		// getView read it. Arrays.asList returns a fixed-size list backed by the resource array.
		types = Arrays.asList(getResources().getStringArray(R.array.express_company));
	}
	
	private void initdata(){
		id = getIntent().getIntExtra("id", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.pulldown_textview_company:
			showPopupWindow(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示物流公司选择popwindow
	 * 
	 * @param v
	 */
	public void showPopupWindow(View v) {
		// The first call inflates the popup and list once. Later calls reuse them but attach a new
		// adapter, so the rows are drawn again with the current center_select.
		if (popupWindow_pulldown == null) {
			pullDownAdapter = new PullDownAdapter();
			View pop_view = mInflater.inflate(R.layout.popup_city_layout, null);
			pulldown_listView = (ListView) pop_view.findViewById(R.id.pop_listview);
			pulldown_listView.setAdapter(pullDownAdapter);
			// The popup fills the parent and is anchored by showAsDropDown just below
			// popview_layout, with zero offsets.
			popupWindow_pulldown = new PopupWindow(pop_view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it. Focusable lets the popup take key events such as back.
			popupWindow_pulldown.setBackgroundDrawable(new BitmapDrawable());
			popupWindow_pulldown.setOutsideTouchable(true);
			popupWindow_pulldown.setFocusable(true);
			popupWindow_pulldown.showAsDropDown(popview_layout, 0, 0);
		} else {
			pullDownAdapter = new PullDownAdapter();
			pulldown_listView.setAdapter(pullDownAdapter);
			popupWindow_pulldown.showAsDropDown(popview_layout, 0, 0);
		}
		popupWindow_pulldown.isShowing();
		popupWindow_pulldown.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// This listener is set again on every show and replaces the previous one. Tapping row 2,
		// for example, sets center_select to 2 and the label to types.get(2).
		pulldown_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				center_select = position;
				pulldown_textview_company.setText( types.get(position));

				// Refreshes the marks before the popup closes, so the next open shows the new
				// selection.
				pullDownAdapter.notifyDataSetChanged();
				popupWindow_pulldown.dismiss();
			}
		});

	}
	/**
	 * Starts empty and is replaced in onCreate. The adapter only reads it.
	 */
	private List<String> types = new ArrayList<String>();
	/**
	 * Builds one row per entry in `types`. getItem returns null and getItemId returns 0, so
	 * callers must use the position to find a company.
	 */
	class PullDownAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.popup_city_layout_item_city, null);
				holder.name_TextView = (TextView) convertView.findViewById(R.id.name);
				holder.mark_imageview = (TextView) convertView.findViewById(R.id.mark_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the row at center_select shows the mark view. GONE also removes the mark's
			// space from every other row.
			if (position == center_select) {
				holder.mark_imageview.setVisibility(View.VISIBLE);
			} else {
				holder.mark_imageview.setVisibility(View.GONE);
			}
			
			holder.name_TextView.setText(types.get(position));

			return convertView;
		}

		public class ViewHolder {
			public TextView mark_imageview;
			public TextView name_TextView;
		}
	}
	

	/**
	 * The company name comes from the label, not from the list, so any text there is sent. The
	 * tracking number comes from code_EditText.
	 */
	private void send() {
		String code = pulldown_textview_company.getText().toString().trim();
		String name = code_EditText.getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty. The label stays
		// empty until a company is chosen.
		if (code.equals("") || name.equals("")) {
			ToastUtil.showToast(this, "请输入完整信息");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id+"");
		// The typed tracking number goes under "expressageID" and the chosen company under
		// "logisticsCompany".
		params.put("expressageID",name );
		params.put("logisticsCompany", code);
		params.put("userId", Utils.getUser().getId()+"");
		String url = "http://203.0.113.10:8080/Shengzhuli/mobile/inExprIDByRefund.htm";
		GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(url, MyResult.class, new Listener<MyResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				// A loading dialog is shown while the request runs; both onSuccess and onError
				// close it.
				ShowLoadDialog("正在提交，请稍后...");
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(MyResult response, boolean iscache) {
				DismissLoadDialog();
				// With a null response the dialog closes, no message is shown and the screen stays
				// open.
				if (response != null) {
					if (response.getCode() == 0) {
						ToastUtil.showToast(OrderReturnExpressageActivity.this, response.getMsg());
						Bundle bundle=new Bundle();
						// Result code 11 tells the calling screen that the submit succeeded.
						setResult(11);
						finish();
					} else {
						// On a nonzero code the server message is shown and the screen stays open,
						// so the user can correct the input and submit again.
						ToastUtil.showToast(OrderReturnExpressageActivity.this, response.getMsg());
					}
				}
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				DismissLoadDialog();
				ToastUtil.showToast(OrderReturnExpressageActivity.this, VolleyErrorHelper.getMessage(error, OrderReturnExpressageActivity.this));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

		}, params);

		// The request has force-update set and is queued under this activity's TAG.
		gsonRequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

	}
}
