/*
 * Shows an order confirmation screen for the goods passed in the launching Intent, then submits
 * the order to the server. onCreate reads the extras into fields, and initview fills the buyer
 * name, phone and address from the cache and builds one card per shop. A single shop holding a
 * single good gets +/- quantity buttons; any other mix is shown read-only. The submit button
 * either opens the purchase terms page first or calls task, which checks the form and posts the
 * order. all_total is shared state: it is set while building the views, changed by the +/- buttons
 * and sent as the order price.
 */
package com.welritra.redwine.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welritra.redwine.MyApplication;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.control.BuyFragmentManager;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.dao.OrderDataResult;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.ShopBean;
import com.welritra.redwine.dao.ShopBeanList;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.CartUtils;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.InputMethodRelativeLayout;
import com.welritra.redwine.widget.date.DatePickerDialog;

import java.math.BigDecimal;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 确认订单界面
 */
public class BuySureActivity extends BaseFragmentActivity implements
		View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListenner {

	public static final String TAG = "BuySureActivity";

	private LayoutInflater mInflater;
	private ScrollView scrollView;
	private LinearLayout top_Layout;
	private Button submit_button;

	private TextView name_Edittext, mobile_EditText, address_EditText,
			remark_EditText, all_total_price_texttext;

	GoodData goodData;
	/**
	 * Unit price of the single good, read by the +/- handlers when they recompute the total.
	 */
	private double price = 0;
	/**
	 * When it equals "二手", the unit price comes from details.transferPrice, and returning from the
	 * terms page does not resubmit.
	 */
	private String type = "";
	private SubOrderDetails details;

	/**
	 * Shops and their goods to order; initview and task both assume the list holds at least one
	 * shop with at least one good.
	 */
	private ShopBeanList data;
	/**
	 * When true, a successful order removes these goods from the cart.
	 */
	private boolean isfromShopCart;

	/**
	 * BigDecimal total sent as the "price" parameter; it starts null so the multi-shop loop can
	 * tell its first addition apart.
	 */
	private BigDecimal all_total;
	/**
	 * Double total written to the total field at the end of initview.
	 */
	private double priceall;

	private TextView start_time_textview, end_time_textview;
	private InputMethodRelativeLayout root_layout;
	/**
	 * Only passed on to the next order screen; the goodsType request parameter comes from the
	 * first good instead.
	 */
	private String goodsType;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.buy_sure_order_layout);
		// Registers this activity with the shared fragment manager before any views are built.
		BuyFragmentManager.getInstance().setFragmentActivity(this);
		// Extras must be read before initview, which dereferences data and, for second-hand goods,
		// details.
		initdata();
		initview();
	}

	private void initdata() {
		goodsType = getIntent().getStringExtra("goodsType");
		type = getIntent().getStringExtra("type");
		details = (SubOrderDetails) getIntent().getSerializableExtra(
				"twolevel_data");
		data = (ShopBeanList) getIntent().getSerializableExtra("data");
		isfromShopCart = getIntent().getBooleanExtra("isfromShopCart", false);

	}

	private void initview() {
		mInflater = LayoutInflater.from(this);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);

		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);

		TextView title_View = (TextView) findViewById(R.id.title_text);
		title_View.setText("确认订单 ");

		root_layout = (InputMethodRelativeLayout) findViewById(R.id.root_layout);
		root_layout.setOnSizeChangedListenner(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		top_Layout = (LinearLayout) findViewById(R.id.top_layout);

		name_Edittext = (TextView) findViewById(R.id.name_Edittext);

		mobile_EditText = (TextView) findViewById(R.id.mobile_EditText);
		address_EditText = (TextView) findViewById(R.id.address_EditText);
		start_time_textview = (TextView) findViewById(R.id.start_time_textview);
		start_time_textview.setOnClickListener(this);
		end_time_textview = (TextView) findViewById(R.id.end_time_textview);
		end_time_textview.setOnClickListener(this);
		remark_EditText = (TextView) findViewById(R.id.remark_EditText);
		all_total_price_texttext = (TextView) findViewById(R.id.total_price_edittext);

		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);

		// getAddress returns an empty Address when nothing is cached, so the fields then get null
		// values.
		Address cache_address = getAddress();
		name_Edittext.setText(cache_address.getName());
		mobile_EditText.setText(cache_address.getMobile());
		address_EditText.setText(cache_address.getAddress());

		// The editable layout is used only for exactly one shop holding exactly one good; every
		// other case goes to the read-only loop below.
		if (data.getList().size() == 1
				&& data.getList().get(0).getGoods().size() == 1) {
			goodData = data.getList().get(0).getGoods().get(0).getGoods();
			if ("二手".equals(type)) {
				price = Double.parseDouble(details.transferPrice);
			} else {
				price = goodData.getPrice().getValue();
			}

			View order_view = mInflater.inflate(
					R.layout.buy_sure_order_item_layout, null);
			top_Layout.addView(order_view);
			TextView shopname_textview = (TextView) order_view
					.findViewById(R.id.shopname_textview);
			shopname_textview.setText(data.getList().get(0).getShopName());
			TextView view = (TextView) order_view
					.findViewById(R.id.freight_Edittext);
			TextView shop_total_number_textview = (TextView) order_view
					.findViewById(R.id.total_number_textview);
			// A null quantity is shown as "1".
			shop_total_number_textview
					.setText(goodData.getQuantity() == null ? "1" : goodData
							.getQuantity());
			TextView shop_totle_price = (TextView) order_view
					.findViewById(R.id.totle_price);
			LinearLayout goods_layout = (LinearLayout) order_view
					.findViewById(R.id.goods_layout);
			View good_view = mInflater.inflate(
					R.layout.buy_sure_goods_list_item_layout, null);
			goods_layout.addView(good_view);

			ImageView preview_imageview = (ImageView) good_view
					.findViewById(R.id.preview_imageview);
			TextView title_textview = (TextView) good_view
					.findViewById(R.id.title_textview);
			TextView desc_textview = (TextView) good_view
					.findViewById(R.id.desc_textview);
			TextView now_price = (TextView) good_view
					.findViewById(R.id.now_price);

			LinearLayout number_textview_layout = (LinearLayout) good_view
					.findViewById(R.id.number_textview_layout);
			number_textview_layout.setVisibility(View.GONE);
			LinearLayout number_layout = (LinearLayout) good_view
					.findViewById(R.id.number_controler_layout);
			// Hidden first, then shown again right below; REBATE and FUTURES goods get INVISIBLE,
			// which hides the +/- buttons but keeps their space in the row.
			number_layout.setVisibility(View.GONE);

			if (goodData.getGoodsType() != null
					&& (goodData.getGoodsType().equals("REBATE") || goodData
							.getGoodsType().equals("FUTURES"))) {
				number_layout.setVisibility(View.INVISIBLE);
			} else {
				number_layout.setVisibility(View.VISIBLE);
			}
			final EditText number_edittext = (EditText) good_view
					.findViewById(R.id.number_edittext);
			Button btn_subtract = (Button) good_view
					.findViewById(R.id.btn_subtract);
			Button btn_add = (Button) good_view.findViewById(R.id.btn_add);
			btn_subtract.setTag(goodData);
			btn_add.setTag(goodData);
			// Decrements only while the count is above 1, so the quantity never drops below 1.
			// Example: count 3 and price 99.5 becomes 2, and "2.0" × "99.5" gives 199.00.
			btn_subtract.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click_return();
					int number = data.getList().get(0).getGoods().get(0)
							.getGoods().getNumber();
					if (number > 1) {
						data.getList().get(0).getGoods().get(0).getGoods()
								.setNumber(--number);
						BigDecimal bnumber = new BigDecimal(
								Double.toString(number));
						BigDecimal bprice = new BigDecimal(Double
								.toString(price));
						all_total = bnumber.multiply(bprice);

						number_edittext.setText(number + "");
						shop_total_number_textview.setText(number + "");
						all_total_price_texttext.setText("" + all_total);
						shop_totle_price.setText("" + all_total);
					}
				}
			});
			// Has no upper bound. The new count is written back into data, so task sends it
			// through CartUtils.getordersJson; all_total is overwritten here but priceall is not.
			btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click_return();
					int number = data.getList().get(0).getGoods().get(0)
							.getGoods().getNumber();
					data.getList().get(0).getGoods().get(0).getGoods()
							.setNumber(++number);
					// Building both factors from Double.toString strings gives exact decimals, so
					// the product carries no binary rounding error; an int count becomes "2.0",
					// for example.
					BigDecimal bnumber = new BigDecimal(Double.toString(number));
					BigDecimal bprice = new BigDecimal(Double.toString(price));
					all_total = bnumber.multiply(bprice);

					number_edittext.setText(number + "");
					shop_total_number_textview.setText(number + "");
					all_total_price_texttext.setText("" + all_total);
					shop_totle_price.setText("" + all_total);
				}
			});
			if (goodData.getGoodsPicArray().size() > 0) {
				VolleyManager.getInstance().displayImage(
						"http://203.0.113.10:8080/app/"
								+ goodData.getGoodsPicArray().get(0),
						preview_imageview, ImageLoaderManager.getInstance()
								.getNormalOptions());
			} else {
				preview_imageview
						.setBackgroundResource(R.drawable.default_icon_160159);
			}

			title_textview.setText(goodData.getGoodsName());
			desc_textview.setText(goodData.getDesInfo());

			// Repeats the price choice made above, so price is the same before and after this
			// point.
			if ("二手".equals(type)) {
				price = Double.parseDouble(details.transferPrice);
			} else {
				price = goodData.getPrice().getValue();
			}
			now_price.setText("￥" + price);

			number_edittext.setText(goodData.getNumber() + "");
			BigDecimal bnumber = new BigDecimal("1");
			// Shop or free-wine entry names, or ORDINARY and REBATE goods, use the selected count;
			// every other good uses its quantity string, or 1 when that is null. Example: count 3
			// at 99.5 gives 298.5 here.
			if ("商城".equals(getIntent().getStringExtra("name"))
					|| "免费喝红酒".equals(getIntent().getStringExtra("name"))
					|| (goodData.getGoodsType() != null && goodData
							.getGoodsType().equals("ORDINARY"))
					|| (goodData.getGoodsType() != null && goodData
							.getGoodsType().equals("REBATE"))) {
				bnumber = new BigDecimal(goodData.getNumber());
			} else {
				bnumber = new BigDecimal(goodData.getQuantity() == null ? "1"
						: goodData.getQuantity());
			}

			BigDecimal bprice = new BigDecimal(Double.toString(price));
			all_total = bnumber.multiply(bprice);
			all_total_price_texttext.setText("￥" + all_total);
			shop_totle_price.setText("￥" + all_total);
			priceall = all_total.doubleValue();

		} else {
			// Only this branch takes priceall from CartUtils; all_total is still built separately
			// in the loop and is what task sends.
			priceall = CartUtils.ComputePrice(data.getList());

			for (int i = 0; i < data.getList().size(); i++) {
				ShopBean shopBean = data.getList().get(i);
				View order_view = mInflater.inflate(
						R.layout.buy_sure_order_item_layout, null);
				top_Layout.addView(order_view);
				TextView shopname_textview = (TextView) order_view
						.findViewById(R.id.shopname_textview);
				shopname_textview.setText(data.getList().get(i).getShopName());
				TextView view = (TextView) order_view
						.findViewById(R.id.freight_Edittext);

				TextView shop_total_number_textview = (TextView) order_view
						.findViewById(R.id.total_number_textview);
				// Shows how many goods entries the shop has, not the sum of their counts.
				shop_total_number_textview.setText(shopBean.getGoods().size()
						+ "");
				TextView shop_totle_price = (TextView) order_view
						.findViewById(R.id.totle_price);

				BigDecimal shop_totle = null;
				LinearLayout goods_layout = (LinearLayout) order_view
						.findViewById(R.id.goods_layout);
				for (int j = 0; j < shopBean.getGoods().size(); j++) {
					GoodData goodData = shopBean.getGoods().get(j).getGoods();
					BigDecimal bnumber = new BigDecimal(Double
							.toString(goodData.getNumber()));
					BigDecimal bprice = new BigDecimal(Double
							.toString(goodData.getPrice().getValue()));
					// Per-shop subtotal. Example: 2 × 50.0 plus 1 × 30.0 gives 100.00 + 30.00 =
					// 130.00.
					shop_totle = shop_totle == null ? bnumber.multiply(bprice)
							: shop_totle.add(bnumber.multiply(bprice));

					BigDecimal bbnumber = new BigDecimal(Double
							.toString(goodData.getNumber()));
					BigDecimal bbprice = new BigDecimal(Double
							.toString(goodData.getPrice().getValue()));
					// Running total across all shops; it relies on all_total still being null when
					// the loop starts.
					all_total = all_total == null ? bbnumber.multiply(bbprice)
							: all_total.add(bbnumber.multiply(bbprice));

					View good_view = mInflater.inflate(
							R.layout.buy_sure_goods_list_item_layout, null);
					goods_layout.addView(good_view);

					ImageView preview_imageview = (ImageView) good_view
							.findViewById(R.id.preview_imageview);
					TextView title_textview = (TextView) good_view
							.findViewById(R.id.title_textview);
					TextView desc_textview = (TextView) good_view
							.findViewById(R.id.desc_textview);
					TextView now_price = (TextView) good_view
							.findViewById(R.id.now_price);

					LinearLayout number_textview_layout = (LinearLayout) good_view
							.findViewById(R.id.number_textview_layout);
					number_textview_layout.setVisibility(View.VISIBLE);

					TextView number_textview = (TextView) good_view
							.findViewById(R.id.number_textview);
					number_textview
							.setText(goodData.getNumber() + "");

					LinearLayout number_layout = (LinearLayout) good_view
							.findViewById(R.id.number_controler_layout);
					number_layout.setVisibility(View.GONE);

					if (goodData.getGoodsPicArray().size() > 0) {
						VolleyManager.getInstance().displayImage(
								"http://203.0.113.10:8080/app/"
										+ goodData.getGoodsPicArray().get(0),
								preview_imageview,
								ImageLoaderManager.getInstance()
										.getNormalOptions());
					} else {
						preview_imageview
								.setBackgroundResource(R.drawable.default_icon_160159);
					}

					title_textview.setText(goodData.getGoodsName());
					desc_textview.setText(goodData.getDesInfo());

					now_price.setText("￥" + goodData.getPrice().getValue());

				}
				shop_totle_price.setText("￥" + shop_totle);
			}
		}

		// Replaces any total text written above with the double form. For the single good this is
		// the same value, shown as ￥298.5 instead of ￥298.50.
		all_total_price_texttext.setText("￥" + priceall);
	}

	@Override
	public void onClick(View v) {
		// Called before the id switch, so it runs for every click this listener handles.
		click_return();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.submit_button:
			close_key();
			// Until MSystem.ARGEE is set, submitting opens the terms page with request code 1, and
			// onActivityResult then decides whether to submit.
			if (!MSystem.ARGEE) {
				RedWindInfo info = new RedWindInfo();
				info.setId(95);
				info.setTitle("商品购买条款");
				Intent aboutme = new Intent(this, AccordWebViewActivity.class);
				aboutme.putExtra("title", "商品购买条款");
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", info);
				aboutme.putExtras(bundle);
				startActivityForResult(aboutme, 1);
			} else {
				task();
			}
			break;
		case R.id.start_time_textview:
		case R.id.end_time_textview:
			close_key();
			// Stored as final so the picker callback writes the chosen time into whichever of the
			// two fields was tapped.
			final TextView timeView = (TextView) v;
			DatePickerDialog mDatePickerDialog = new DatePickerDialog(this);
			mDatePickerDialog.setTimeListener(new DatePickerDialog.TimeListener() {

				@Override
				public void click(String time) {
					timeView.setText(time);
				}
			});
			mDatePickerDialog.show();
			break;
		default:
			break;
		}

	}

	private void task() {
		final String contacts = name_Edittext
				.getText().toString().trim();
		final String mobile = mobile_EditText.getText().toString().trim();
		final String address = address_EditText.getText().toString().trim();
		String remark = remark_EditText.getText().toString().trim();
		String starttime = start_time_textview.getText().toString();
		String endtime = end_time_textview.getText().toString();
		int userId = Utils.getUser().getId();

		// Name, phone and address are all required; otherwise only a toast is shown.
		if (!TextUtils.isEmpty(contacts)
				&& !TextUtils.isEmpty(mobile)
				&& !TextUtils.isEmpty(address)) {
			// A time range must have both ends or neither. When both are set, it is appended to
			// the note, for example "note(时间start-end)".
			if ((!TextUtils.isEmpty(starttime) && TextUtils
					.isEmpty(endtime))
					|| (TextUtils.isEmpty(starttime) && !TextUtils
							.isEmpty(endtime))) {
				ToastUtil.showToast(this, "请选着完整时间 段");
				return;
			} else if (!TextUtils.isEmpty(starttime)
					&& !TextUtils.isEmpty(endtime)) {
				remark = remark + "(时间" + starttime + "-" + endtime + ")";
			}
			String ordersJson = CartUtils.getordersJson(data.getList());

			JsonObject where = new JsonObject();
			where.addProperty("mobile", mobile);
			where.addProperty("contacts", contacts);
			where.addProperty("address", address);
			where.addProperty("note", remark);
			String whereJson = where.toString();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", userId + "");
			params.put("ordersJson", ordersJson);
			params.put("whereJson", whereJson);
			// Sends the BigDecimal total: the +/- result for a single good, or the sum over all
			// shops otherwise.
			params.put("price", all_total + "");
			params.put("goodsType", data.getList().get(0).getGoods().get(0)
					.getGoods().getGoodsType());

			GsonRequest<OrderDataResult> gsonRequest = new GsonRequest<OrderDataResult>(
					"http://203.0.113.10:8080/app/mobile/makeOrder.htm",
					OrderDataResult.class,

					new Listener<OrderDataResult>() {
						// Shows the loading dialog when the request goes out; the success and
						// error callbacks both dismiss it.
						public void onNetworking(boolean ishavecache) {
							ShowLoadDialog("正在提交订单，请稍后...");
							super.onNetworking(ishavecache);
						}

						@Override
						public void onSuccess(OrderDataResult response,
								boolean iscache) {
							DismissLoadDialog();
							// Code 0 means success. Only then are cart items removed and the
							// contact details cached for the next visit; other codes show the
							// server message.
							if (response.getCode() == 0) {

								if (isfromShopCart) {
									CartUtils
											.Delete(BuySureActivity.this,
													data.getList());
								}
								BuySureActivity.this.SaveAddress(contacts,
										mobile, address);
								Intent intent = new Intent(
										BuySureActivity.this,
										BuySureOrderActivity.class);
								intent.putExtra("data", response.getData());
								intent.putExtra("goodsType", goodsType);
								// Request code 10: when that screen returns, onActivityResult
								// finishes this one unless it returns cancelled with no data.
								startActivityForResult(intent, 10);
							} else {
								ToastUtil.showToast(BuySureActivity.this,
										response.getMsg());
							}
						}

						public void onUsedCache() {
							super.onUsedCache();
						}

						public void onError(BririvelError error, boolean iscache) {
							DismissLoadDialog();
							ToastUtil.showToast(BuySureActivity.this,
									VolleyErrorHelper.getMessage(error,
											BuySureActivity.this));
							super.onError(error, iscache);
						}

						public void onCancel() {
							super.onCancel();
						}
					}, params);

			// Queued under TAG.
			gsonRequest.setForceUpdate(true);
			VolleyManager.getInstance().addToRequestQueue(gsonRequest,
					BuySureActivity.TAG);
		} else {
			ToastUtil.showToast(this, "请输入收货人信息");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the child screen's result code on to whoever started this activity.
		setResult(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early when there is no data, the result is not OK, and either the terms page was
		// the caller or the result is cancelled. Example: backing out of the terms page with
		// RESULT_CANCELED returns here.
		if (data == null && resultCode != Activity.RESULT_OK
				&& (requestCode == 1 || resultCode == Activity.RESULT_CANCELED))
			return;
		if (requestCode == 1) {
			// 二手不需要
			if (!"二手".equals(type)) {
				// Submits only if the terms page has set MSystem.ARGEE; otherwise it asks the user
				// to agree first.
				if (MSystem.ARGEE) {
					task();
				} else {
					ToastUtil.showToast(this, "同意购买合协议后才能继续！");
				}
			}

		} else {
			// Any other request, such as the order screen with code 10, closes this screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSizeChange(boolean paramBoolean, int w, int h) {
		// When the layout reports true, the scroll is posted so it runs after the current resize,
		// keeping the bottom of the form in view.
		if (paramBoolean) {
			new Handler().post(new Runnable() {
				public void run() {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
	}

	/**
	 * Stores the contact details as JSON under "address.json" in ACache, where getAddress reads
	 * them back.
	 */
	private void SaveAddress(String contacts, String mobile, String address) {
		Address addressjson = new Address();
		addressjson.setName(contacts);
		addressjson.setMobile(mobile);
		addressjson.setAddress(address);
		Gson gson = new Gson();
		String json = gson.toJson(addressjson);
		ACache.get(MyApplication.getApplication()).put("address.json", json);
	}

	/**
	 * Returns a new empty Address when the cache holds no JSON.
	 */
	private Address getAddress() {
		Address address = new Address();
		String json = ACache.get(MyApplication.getApplication()).getAsString(
				"address.json");
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			address = gson.fromJson(json, Address.class);
		}
		return address;
	}

	/**
	 * Holds the three contact fields and is converted to and from JSON with Gson for the cache.
	 */
	class Address {
		private String name, mobile, address;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

	}
}
