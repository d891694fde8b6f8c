/*
 * Binds Order records to item_moneylog rows, showing amount, creation time, payment type and goods
 * type, and turns each row's tv_gettickit view into an invoice request. getView recycles rows
 * through a ViewHolder kept in the view tag and attaches a MyonClickListener for known goods
 * types. On click, the listener reads the row's shown goods-type text and either starts
 * TicketActivity with the order's data or shows a toast. setData replaces the list and refreshes
 * the view.
 */
package com.welritra.redwine.adapte;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.Order;
import com.welritra.redwine.shop.activity.TicketActivity;
import com.welritra.redwine.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpenseLogAdapter extends BaseAdapter {
	private static final String TAG = "OrderAdapter";

	private LayoutInflater inflater;
	/**
	 * Starts empty and is only replaced by non-null lists, so a null input leaves getCount at 0 or
	 * at the previous size.
	 */
	private List<Order> cardListData = new ArrayList<Order>();
	private Order item;
	int width = 0;
	int height = 0;
	/**
	 * Holder of the most recently bound row; getView reassigns it on every call before using it.
	 */
	ViewHolder holder = null;
	private Context context;
	public ExpenseLogAdapter(Context context, List<Order> cardListData) {
		this.context = context;
		inflater = LayoutInflater.from(context); 
		if(cardListData!=null){
			this.cardListData = cardListData;
		}
		}

	@Override
	public int getCount() {
		return cardListData.size();
	}

	@Override
	public Object getItem(int position) {
		return cardListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflated without a parent; the holder is stored as the tag so recycled rows skip the
			// findViewById lookups.
			convertView = inflater.inflate(R.layout.item_moneylog, null);
			holder = new ViewHolder();			
			holder.tv_gettickit = (TextView) convertView.findViewById(R.id.tv_gettickit);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
	    }else{
			holder=(ExpenseLogAdapter.ViewHolder) convertView.getTag();
	    }
		// The order must have a non-null score and score type, since both are dereferenced below;
		// a null goods type just falls through to an empty type label.
		item = cardListData.get(position);
		holder.tv_money.setText("金额:￥"+item.getScore().getValue()+"元");
		holder.tv_time.setText("时间:"+item.getCreateDate());
		holder.tv_money.setTextColor(Color.RED);
		// Only THREEPAY and BALANCE have a payment label; any other type clears tv_type.
		if(item.getScoreType().equals("THREEPAY")){
			holder.tv_type.setText("支付方式:三方支付");
		}else if(item.getScoreType().equals("BALANCE")){
			holder.tv_type.setText("支付方式:余额支付");
		}else{
			holder.tv_type.setText("");
		}
		// For example goods type REBATE gives type 免费喝红酒 and tv_state 商品类型:免费喝红酒. A goods type
		// matching none of the three sets no selection or listener, so a recycled row keeps those
		// from its earlier binding.
		String type = "";
		if ("ORDINARY".equals(item.getGoodsType())) {
			type = "普通红酒";
			// Status "2" leaves the button unselected; "0", "1" and "-1" select it. Every status
			// gets a click listener for this row.
			if("0".equals(cardListData.get(position).getApprovalStatus())){
				holder.tv_gettickit.setSelected(true);
				holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
			}else if("1".equals(cardListData.get(position).getApprovalStatus())){
				holder.tv_gettickit.setSelected(true);
				holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
			}else if("2".equals(cardListData.get(position).getApprovalStatus())){
				holder.tv_gettickit.setSelected(false);
				holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
			}else if("-1".equals(cardListData.get(position).getApprovalStatus())){
				holder.tv_gettickit.setSelected(true);
				holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
			}else{
				holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
			}
		}else if("REBATE".equals(item.getGoodsType())) {
			type = "免费喝红酒";
			holder.tv_gettickit.setSelected(true);
			holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
		}else if("FUTURES".equals(item.getGoodsType())) {
			type = "期货";	
			holder.tv_gettickit.setSelected(true);
			holder.tv_gettickit.setOnClickListener(new MyonClickListener(position,holder));
		}
		holder.tv_state.setText("商品类型:"+type);
		holder.tv_gettickit.setVisibility(View.VISIBLE);

		return convertView;
	}
	
	
	public void setData(List<Order> cardListData) {
		if(cardListData!=null){
			// The cast needs an ArrayList or throws ClassCastException; a null argument keeps the
			// current data but still refreshes.
			this.cardListData = (ArrayList<Order>) cardListData;	
		}
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		 TextView tv_time;		 
		 TextView tv_state;
		 TextView tv_money;
		 TextView tv_type;
		 TextView tv_gettickit;
	 }
	/**
	 * Captures the position and holder at bind time; position indexes cardListData at click time,
	 * so the list must still hold that index then.
	 */
	class MyonClickListener implements OnClickListener {
		private int position;
		private ViewHolder holder;

		public MyonClickListener(int position, ViewHolder holder) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Compares against the label getView wrote, so only ORDINARY orders pass; REBATE and
			// FUTURES rows reach the toast.
			if (holder.tv_state.getText().toString().equals("商品类型:普通红酒")) {
				//跳转
				Intent intent = new Intent(context, TicketActivity.class);
				intent.putExtra("id", cardListData.get(position).getId());
				intent.putExtra("rise", cardListData.get(position).getRise());
				intent.putExtra("address", cardListData.get(position).getUser() );
				Bundle bundle = new Bundle();
				// The whole Order travels as the "item" extra, which needs Order to implement
				// Serializable for the cast to succeed.
				bundle.putSerializable("item", (Serializable) cardListData.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				ToastUtil.showToast(context, "该商品不支持索要发票！");
			}

		}
	}
	
}
