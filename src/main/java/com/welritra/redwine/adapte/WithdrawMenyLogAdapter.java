/*
 * Binds withdrawal records to item_moneylog rows, showing amount in red, application time,
 * receiving account number and payout method. Rows are recycled through a ViewHolder kept in the
 * view tag, and setData swaps the list and refreshes the view.
 */
package com.welritra.redwine.adapte;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.MenyLogList;

import java.util.ArrayList;
import java.util.List;

public class WithdrawMenyLogAdapter extends BaseAdapter {
	private static final String TAG = "OrderAdapter";

	private LayoutInflater inflater;
	/**
	 * Starts empty; only non-null lists replace it, so getCount never sees null.
	 */
	private List<MenyLogList> cardListData = new ArrayList<MenyLogList>();
	private MenyLogList item;
	int width = 0;
	int height = 0;
	ViewHolder holder = null;
	private Context context;
	public WithdrawMenyLogAdapter(Context context, List<MenyLogList> cardListData) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_moneylog, null);
			holder = new ViewHolder();			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
	    }else{
			holder=(WithdrawMenyLogAdapter.ViewHolder) convertView.getTag();
	    }
		item = cardListData.get(position);
		// getAmount() must be non-null; its value field is concatenated as is.
		holder.tv_money.setText("金额:￥"+item.getAmount().value+"元");
		holder.tv_time.setText("申请时间:"+item.getCreateDate());
		holder.tv_state.setText("收款帐号:"+item.getBankCardNum());
		// Applied on every bind, so recycled rows also show red.
		holder.tv_money.setTextColor(Color.RED);
		String type = "";
		// Type 1 maps to 银行卡; any other number, such as 0 or 2, maps to 支付宝, giving 收款方式:支付宝.
		if(item.getType()==1){
			type = "银行卡";
		}else{
			type = "支付宝";
		}
		holder.tv_type.setText("收款方式:"+type);

		return convertView;
	}
	
	
	public void setData(List<MenyLogList> cardListData) {
		if(cardListData!=null){
			// The cast needs an ArrayList; a null argument keeps the old list but still refreshes.
			this.cardListData = (ArrayList<MenyLogList>) cardListData;	
		}
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		 TextView tv_time;		 
		 TextView tv_state;
		 TextView tv_money;
		 TextView tv_type;
	 }
}
