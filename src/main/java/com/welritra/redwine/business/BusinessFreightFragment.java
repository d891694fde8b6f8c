/*
 * Shows, edits and saves the freight ranges of the logged-in user, whose id is sent as marchantId.
 * Creating the view fetches the list, and updataView turns each entry into a row of max, min and
 * amount fields. The add button appends blank rows, and confirm posts every row as one JSON array
 * and then redraws from the reply. Each row is held both in item_layout and in views, in the same
 * order, and is tagged with its server id or -1. Saved rows are deleted on the server, while
 * unsaved rows are only taken off the screen.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.Freight;
import com.welritra.redwine.dao.FreightResult;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 运费设置界面
 */
public class BusinessFreightFragment extends BaseFragment implements OnClickListener {

	public static final String TAG = "BusinessFreightFragment";
	private Button add_button;
	/**
	 * Row views in display order, kept in step with item_layout's children; getJson reads rows
	 * only from this list, so a row must be added to or removed from both.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private LinearLayout item_layout;
	/**
	 * Delete button most recently made visible; additemView and the saved-row tap handler both
	 * reassign it.
	 */
	private TextView deleteButton;
	/**
	 * Saved row whose delete button is showing, or null when none is selected.
	 */
	private View itemview;
	/**
	 * Entries from the last successful load, save or delete; updataView rebuilds every row from
	 * this list.
	 */
	private ArrayList<Freight> data = new ArrayList<Freight>();

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_freight_layout, container, false);
		initview(view);
		return view;
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView right_View = (TextView) view.findViewById(R.id.right_btn);
		right_View.setVisibility(View.VISIBLE);
		right_View.setText("确认");
		right_View.setOnClickListener(this);
		TextView title_TextView = (TextView) view.findViewById(R.id.title_text);
		title_TextView.setText("运费设置");
		item_layout = (LinearLayout) view.findViewById(R.id.item_layout);

		add_button = (Button) view.findViewById(R.id.submit_button);
		add_button.setOnClickListener(this);
		// The list is requested as soon as the views exist; rows appear only when the reply
		// arrives.
		task();

	}

	/**
	 * Appends a blank row with its delete button already visible. Removing it needs no server call
	 * because it has no id yet, so the row is only dropped from views and item_layout.
	 */
	private void additemView() {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.business_freight_item_layout, null);
		// -1 marks a row that has not been saved yet
		view.setTag(-1);
		deleteButton = (TextView) view.findViewById(R.id.delete_button);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's grandparent is taken as the row root; the two removals act only if
				// that is the same view that was added below.
				View deletebtn = ((View) v.getParent().getParent());
				views.remove(deletebtn);
				item_layout.removeView(deletebtn);
			}
		});
		views.add(view);
		item_layout.addView(view);
	}

	/**
	 * Discards all rows, including unsaved ones still being typed, and rebuilds them from data.
	 * The row root's tag gets the entry's id for getJson. The inner item layout's tag gets the
	 * Freight object itself, for the delete handler.
	 */
	private void updataView() {
		views.clear();
		item_layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.business_freight_item_layout, null);
			view.setTag(data.get(i).getId());
			LinearLayout item_Layout = (LinearLayout) view.findViewById(R.id.item_layout);
			item_Layout.setTag(data.get(i));
			item_Layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected row again hides its delete button and clears the
					// selection; tapping a different row hides the previous button before showing
					// this one.
					if (itemview != null) {
						if (itemview == v && deleteButton != null) {
							deleteButton.setVisibility(View.GONE);
							deleteButton = null;
							itemview = null;
							return;
						}
						deleteButton.setVisibility(View.GONE);
					}

					itemview = v;
					deleteButton = (TextView) v.findViewById(R.id.delete_button);
					deleteButton.setVisibility(View.VISIBLE);
					// The tapped layout's tag is the Freight, copied here so the delete click can
					// cast its own tag back to Freight.
					deleteButton.setTag(v.getTag());
					deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Freight freight = (Freight) v.getTag();
							delete(freight);
						}
					});

				}
			});

			EditText maxEditText = (EditText) view.findViewById(R.id.max_EditText);
			// mix_EditText holds the minimum; getJson reads it back into setMin.
			EditText mixEditText = (EditText) view.findViewById(R.id.mix_EditText);
			EditText money_EditText = (EditText) view.findViewById(R.id.money_EditText);
			maxEditText.setText(String.valueOf(data.get(i).getMax()));
			mixEditText.setText(String.valueOf(data.get(i).getMin()));
			// The amount is shown as getAmount().getValue() and parsed back as a plain int by
			// getJson.
			money_EditText.setText(String.valueOf(data.get(i).getAmount().getValue()));
			views.add(view);
			item_layout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.left_btn:
			backFragment();
			break;
		// 添加运费
		case R.id.submit_button:
			additemView();
			break;
		// 保存
		case R.id.right_btn:
			save();
			break;
		}
	}

	/**
	 * Builds the save body from the rows in views order. If any row has a blank max, min or
	 * amount, it shows a toast and returns an empty string, which makes save stop. With no rows at
	 * all the body is "[]", which is not empty, so save still posts it.
	 */
	private String getJson() {
		boolean isbreak = false;
		int marchantId = Utils.getUser().getId();
		ArrayList<FreightMy> list = new ArrayList<BusinessFreightFragment.FreightMy>();
		for (int i = 0; i < views.size(); i++) {
			FreightMy freight = new FreightMy();
			// The tag is either a saved id or -1, read through its string form.
			int id = Integer.parseInt(views.get(i).getTag().toString());

			EditText maxEditText = (EditText) views.get(i).findViewById(R.id.max_EditText);
			EditText mixEditText = (EditText) views.get(i).findViewById(R.id.mix_EditText);
			EditText money_EditText = (EditText) views.get(i).findViewById(R.id.money_EditText);
			if (maxEditText.getText().toString().trim().length() == 0
					|| mixEditText.getText().toString().trim().length() == 0
					|| money_EditText.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(getActivity(), "请填写完整区间");
				isbreak = true;
				break;
			}
			int max = Integer.valueOf(maxEditText.getText().toString().trim());
			int mix = Integer.valueOf(mixEditText.getText().toString().trim());
			int money = Integer.valueOf(money_EditText.getText().toString().trim());
			freight.setMarchantId(marchantId);
			// New rows leave id null, and Gson skips null fields by default, so only saved rows
			// send an id. For example, rows tagged 7 and -1 with max/min/amount 10/0/5 and 20/11/8
			// give
			// [{"id":"7","marchantId":U,"max":10,"min":0,"amount":5},{"marchantId":U,"max":20,"min":11,"amount":8}].
			if (id != -1) {
				freight.setId(String.valueOf(id));
			}
			freight.setMax(max);
			freight.setMin(mix);
			freight.setAmount(money);
			list.add(freight);
		}
		String s = "";
		if (!isbreak) {
			Gson gson = new Gson();
			s = gson.toJson(list);
		}

		return s;
	}

	/**
	 * Sends the whole row set in one request. On code 0 the reply's list replaces data and the
	 * rows are redrawn, so formerly unsaved rows take the ids the reply carries.
	 */
	private void save() {
		int userId = Utils.getUser().getId();
		String freightJsonStr = getJson();
		if (TextUtils.isEmpty(freightJsonStr)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("marchantId", new StringBuilder(String.valueOf(userId)).toString());
		params.put("freightJsonStr", freightJsonStr);
		GsonRequest<FreightResult> gsonrequest = new GsonRequest<FreightResult>(
				"http://203.0.113.10:8080/app/mobile/batchAddFreight.htm", FreightResult.class, new Listener<FreightResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				// The loading dialog opens when the request goes out and is closed on both the
				// success path and the error path.
				ShowLoadDialog("正在保存，请稍后...");
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(FreightResult response, boolean iscache) {
				DismissLoadDialog();
				// Code 0 means success; any other code shows the server's msg and leaves the rows
				// untouched.
				if (response.getCode() == 0) {
					ToastUtil.showToast(getActivity(), "保存成功");
					data = response.getData();
					updataView();
				} else {
					ToastUtil.showToast(getActivity(), response.getMsg());
				}

			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				DismissLoadDialog();
				ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

		}, params);
		gsonrequest.setForceUpdate(true);
		// All three requests are queued under TAG.
		VolleyManager.getInstance().addToRequestQueue(gsonrequest, BusinessFreightFragment.TAG);
	}

	/**
	 * Fetches the freight list for the logged-in user's id; a nonzero code shows msg and leaves no
	 * rows drawn.
	 */
	private void task() {
		int userId = Utils.getUser().getId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("marchantId", new StringBuilder(String.valueOf(userId)).toString());
		GsonRequest<FreightResult> gsonrequest = new GsonRequest<FreightResult>(
				"http://203.0.113.10:8080/app/mobile/getFreightList.htm", FreightResult.class, new Listener<FreightResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				ShowLoadDialog("正在获取运费设置，请稍后...");
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(FreightResult response, boolean iscache) {
				DismissLoadDialog();
				if (response.getCode() == 0) {
					data = response.getData();
					updataView();
				} else {
					ToastUtil.showToast(getActivity(), response.getMsg());
				}

			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				DismissLoadDialog();
				ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

		}, params);
		gsonrequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonrequest, BusinessFreightFragment.TAG);
	}

	/**
	 * Deletes one saved entry by id on the server, then drops it from data and redraws, which also
	 * discards unsaved edits in other rows.
	 */
	private void delete(final Freight freight) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(freight.getId()));
		GsonRequest<MyResult> gsonrequest = new GsonRequest<MyResult>(
				"http://203.0.113.10:8080/app/mobile/delFreight.htm", MyResult.class, new Listener<MyResult>() {

			@Override
			public void onNetworking(boolean ishavecache) {
				ShowLoadDialog("正在删除，请稍后...");
				super.onNetworking(ishavecache);
			}

			@Override
			public void onSuccess(MyResult response, boolean iscache) {
				DismissLoadDialog();
				if (response.getCode() == 0) {
					// freight is the very object that updataView took from data, so remove finds
					// it.
					data.remove(freight);
					updataView();
				} else {
					ToastUtil.showToast(getActivity(), response.getMsg());
				}

			}

			@Override
			public void onUsedCache() {
				super.onUsedCache();
			}

			@Override
			public void onError(BririvelError error, boolean iscache) {
				DismissLoadDialog();
				ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
				super.onError(error, iscache);
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}

		}, params);
		gsonrequest.setForceUpdate(true);
		VolleyManager.getInstance().addToRequestQueue(gsonrequest, BusinessFreightFragment.TAG);
	}

	/**
	 * Shape that Gson serialises for the save body, with JSON keys taken from the field names.
	 * remark is never set here, so Gson leaves it out.
	 */
	class FreightMy {
		private String id;
		private int marchantId;
		private int max;
		private int min;
		private int amount;
		private String remark;

		public int getMarchantId() {
			return marchantId;
		}

		public void setMarchantId(int marchantId) {
			this.marchantId = marchantId;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

	}
}
