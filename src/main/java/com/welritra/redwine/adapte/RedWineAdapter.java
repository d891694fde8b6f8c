/*
 * Adapts a list of articles to a list view, with one row per article showing its title. The data
 * is replaced through setData. Rows reuse the inflated layout, with a ViewHolder cached in the
 * row's tag so the title view is looked up only once per row.
 */
package com.welritra.redwine.adapte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.RedWindInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 红酒文化文章列表, 每行显示文章标题
 */
public class RedWineAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RedWindInfo> list = new ArrayList<RedWindInfo>();

	public RedWineAdapter(Context context, List<RedWindInfo> list) {
		inflater = LayoutInflater.from(context);
		// A null list keeps the empty default, so getCount returns 0 instead of failing.
		if (list != null) {
			this.list = list;
		}
	}

	public void setData(List<RedWindInfo> list) {
		// Null is turned into an empty list, and the notify call redraws the rows.
		this.list = list == null ? new ArrayList<RedWindInfo>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is handed back for reuse. Otherwise its tag already
		// holds the holder set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_red_wine_item, parent, false);
			holder = new ViewHolder();
			holder.tv_conter = (TextView) convertView.findViewById(R.id.tv_conter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_conter.setText(list.get(position).getTitle());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_conter;
	}
}
