/*
 * Shows the shopping cart as a list of shops, each with its own goods rows, and lets the user
 * check shops or single goods, change quantities, delete checked goods and send the checked ones
 * to checkout. CartUtils holds the stored cart: each change goes through one of its calls, which
 * returns a fresh list that replaces the data field, after which the list is redrawn and the total
 * recomputed from it. The adapter rebuilds the goods rows on every getView and tags each control
 * with a goodsTag, so click handlers know which shop and goods to update. When the checkout screen
 * returns, this screen passes the result code up and closes.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.ShopBean;
import com.welritra.redwine.dao.ShopBeanList;
import com.welritra.redwine.utils.CartUtils;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;

public class ShopCartActivity extends BaseFragmentActivity implements OnClickListener{
	public static final String TAG = "ShopCartActivity";
	private ListView listView;
	private LayoutInflater mInflater;
	private CheckBox all_checkBox;
	private Button delete_Button,submit_Button;
	/**
	 * Current cart contents, one ShopBean per shop, read directly by the adapter; it is replaced
	 * by the list each CartUtils call returns and must be reassigned before notifyDataSetChanged
	 * is called.
	 */
	private ArrayList<ShopBean> data;
	private TextView shopTotalPrice_TextView;
	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_layout);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		// 0 is View.VISIBLE, so the back button shows; its click closes the screen in onClick.
		back_Button.setVisibility(0);
		back_Button.setOnClickListener(this);
		
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		// 8 is View.GONE, so the right-hand title button takes no space.
		right_View.setVisibility(8);
		((TextView)findViewById(R.id.title_text)).setText("购物车");
		mInflater = LayoutInflater.from(this);
		all_checkBox = (CheckBox) findViewById(R.id.all_check);
		listView = (ListView) findViewById(R.id.listview);
		shopTotalPrice_TextView = (TextView) findViewById(R.id.shopTotalPrice);
		delete_Button =  (Button) findViewById(R.id.delete);
		delete_Button.setOnClickListener(this);
		submit_Button = (Button) findViewById(R.id.checkOut);
		submit_Button.setOnClickListener(this);
		all_checkBox.setOnClickListener(this);
		// The select-all box is set from the stored cart before the list is built, so it starts in
		// line with the shop and goods checks.
		all_checkBox.setChecked(CartUtils.IS_ALl_Check(this));
		all_checkBox.setOnClickListener(this);
		
		// data must be loaded before the adapter is created, since getCount reads its size as soon
		// as the ListView asks.
		initdata();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// The total is computed by CartUtils from the whole list; which entries count toward it is
		// decided there.
		shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
	}

	private void initdata(){
		data = CartUtils.getAll(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			ShopCartActivity.this.finish();
			break;
		case R.id.all_check:
			// Toggles every item in the stored cart and takes back the updated list, then redraws
			// and recomputes the total from it.
			data = CartUtils.Update_ALl_Check(this);
			adapter.notifyDataSetChanged();
			shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
			break;
		case R.id.delete:
			ArrayList<ShopBean> deletelist = CartUtils.getCheckedGoods(this,data);
			// Deleting with nothing checked changes neither the list nor the total.
			if(deletelist.size()!=0){
				data = CartUtils.Delete(this,deletelist);
				adapter.notifyDataSetChanged();
				shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
			}
			break;
		case R.id.checkOut:
			ArrayList<ShopBean> list = CartUtils.getCheckedGoods(this,data);
			// Checkout needs at least one checked item; otherwise a toast is shown and no screen
			// opens.
			if(list.size()==0){
				ToastUtil.showToast(this, "请选择要购买的商品");
				return;
			}
			// The checked goods are wrapped in a ShopBeanList so they travel as one extra, with
			// isfromShopCart passed as true beside it.
			ShopBeanList beanList = new ShopBeanList();
			beanList.setList(list);
			Intent BuySureFragment = new Intent(this,BuySureActivity.class);
			BuySureFragment.putExtra("data",beanList);
			BuySureFragment.putExtra("isfromShopCart", true);
			startActivityForResult(BuySureFragment, 10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever result the checkout screen sends is forwarded to this screen's caller and this
		// screen closes, for any request code.
		setResult(resultCode);
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	MyAdapter adapter;
	/**
	 * One row per shop: a shop checkbox, the shop name, and a container filled with one inflated
	 * view per goods item.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Shop rows are reused through a ViewHolder kept as the view's tag; the goods views
			// inside them are not reused but rebuilt below.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shopcart_list_item_layout,
						null);
				/** 复选框 */
				holder.check_shop = (CheckBox) convertView.findViewById(R.id.check_shop);
				/** 商家名称 */
				holder.name_textview = (TextView) convertView
						.findViewById(R.id.name_textview);
				/** 订单列表 */
				holder.order_layout = (LinearLayout) convertView.findViewById(R.id.order_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ShopBean shopBean =  data.get(position);
			goodsTag tag = new goodsTag();
			tag.shopId = shopBean.getShopId();
			holder.name_textview.setText(shopBean.getShopName());
			// Clearing any checked-change listener before setChecked keeps the programmatic change
			// from triggering it on a recycled row.
			holder.check_shop.setOnCheckedChangeListener(null);
			holder.check_shop.setChecked(false);
			// The tag carries only the shop id; the click handler reads it back from the clicked
			// view rather than capturing the position.
			holder.check_shop.setTag(tag);
			holder.check_shop.setChecked(shopBean.isIscheck());
			holder.check_shop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the whole shop in storage, then refreshes the list, the select-all
					// box read from storage, and the total.
					data = CartUtils.Update_Shop_Check(ShopCartActivity.this, ((goodsTag)v.getTag()).shopId);
					adapter.notifyDataSetChanged();
					all_checkBox.setChecked(CartUtils.IS_ALl_Check(ShopCartActivity.this));
					shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
				}
			});
			
			// A recycled row still holds the previous shop's goods views, so they are removed
			// before this shop's goods are added.
			holder.order_layout.removeAllViews();
			// 商品列表信息
			for (int i = 0; i < shopBean.getGoods().size(); i++) {
				// Each goods row gets its own tag with shop and goods id, shared by its checkbox
				// and both quantity buttons.
				goodsTag tag1 = new goodsTag();
				tag1.shopId = shopBean.getShopId();
				tag1.goodsId = shopBean.getGoods().get(i).getGoods().getId();
				View view = mInflater.inflate(
						R.layout.shopcart_goods_list_item_layout, null);
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.check_goods);
				checkBox.setChecked(shopBean.getGoods().get(i).getGoods().isIscheck());
				checkBox.setTag(tag1);
				checkBox.setVisibility(View.VISIBLE);
				ImageView preview_imageview = (ImageView) view
						.findViewById(R.id.preview_imageview);
				TextView title_textview = (TextView) view
						.findViewById(R.id.title_textview);
				TextView now_price = (TextView) view.findViewById(R.id.now_price);
				TextView old_price = (TextView) view.findViewById(R.id.old_price);
				EditText number_edittext = (EditText) view.findViewById(R.id.number_edittext);
				RelativeLayout number_controler_layout = (RelativeLayout) view.findViewById(R.id.number_controler_layout);
				number_controler_layout.setVisibility(View.VISIBLE);
				Button btn_subtract = (Button) view.findViewById(R.id.btn_subtract);
				btn_subtract.setTag(tag1);
				Button btn_add = (Button) view.findViewById(R.id.btn_add);
				btn_add.setTag(tag1);
				
				
				btn_subtract.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							// Reads the quantity as shown. Text that is not a plain integer is ignored.
							int i;
							try {
								i = Integer.parseInt(number_edittext.getText()
										.toString().trim());
							} catch (NumberFormatException e) {
								return;
							}
							// 数量不小于 1
							if (i > 1) {
								// Example: text 3 shows 2 and 2 is stored; at 1 the text stays and
								// 1 is stored again.
								number_edittext.setText(new StringBuilder().append(--i).toString());
							}
							// Quantity changes skip notifyDataSetChanged, so only this edit text
							// and the total change and no row is rebuilt.
							data = CartUtils.Update(ShopCartActivity.this, ((goodsTag)v.getTag()).shopId, ((goodsTag)v.getTag()).goodsId, i);
							shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
						
					}
				});
				
				btn_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int i;
						try {
							i = Integer.parseInt(number_edittext.getText()
									.toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						// Example: text 4 shows 5 and 5 is stored for this shop and goods id.
						number_edittext.setText(new StringBuilder().append(i  + 1).toString());
						data = CartUtils.Update(ShopCartActivity.this, ((goodsTag)v.getTag()).shopId, ((goodsTag)v.getTag()).goodsId, i+1);
						shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
					}
				});
				checkBox.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Toggles one goods item in storage, then refreshes the list, the
						// select-all box and the total from the result.
						data = CartUtils.Update_Check_goods(ShopCartActivity.this, ((goodsTag)v.getTag()).shopId,((goodsTag)v.getTag()).goodsId);
						adapter.notifyDataSetChanged();
						all_checkBox.setChecked(CartUtils.IS_ALl_Check(ShopCartActivity.this));
						shopTotalPrice_TextView.setText("￥"+CartUtils.ComputePrice(data));
					}
				});
				
				// setFlags replaces all paint flags, so anti-aliasing is set again together with
				// the strike-through on the old price.
				old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				// Picture, title and both prices are filled only when the goods has at least one
				// picture; the first picture path is appended to the server base address.
				if (shopBean.getGoods().get(i).getGoods().getGoodsPicArray().size() > 0){
					VolleyManager.getInstance().displayImage(
							"http://203.0.113.10:8080/app/"
									+ shopBean.getGoods().get(i).getGoods().getGoodsPicArray().get(0),
							preview_imageview,
							ImageLoaderManager.getInstance().getNormalOptions());
					title_textview.setText(shopBean.getGoods().get(i).getGoods().getGoodsName());
					now_price.setText("￥" + shopBean.getGoods().get(i).getGoods().getPrice().getValue());
					old_price.setText("￥" + shopBean.getGoods().get(i).getGoods().getPrePrice().getValue());
				}
				// The quantity is always shown, whether or not a picture exists.
				number_edittext.setText(new StringBuilder().append(shopBean.getGoods().get(i).getGoods().getNumber()).toString());
				holder.order_layout.addView(view);
			}
			return convertView;
		}

		public class ViewHolder{
			/** 复选框 */
			private CheckBox check_shop;
			/** 商家名称 */
			public TextView name_textview;
			LinearLayout order_layout;
		}
	}
	
	
	/**
	 * Click tag naming the shop and, for goods controls, the goods; goodsId stays 0 on the shop
	 * checkbox's tag.
	 */
	class goodsTag {
		private int shopId;
		private int goodsId;

	}
}
