/*
 * Shows a pull-to-refresh list of goods rows under a header whose left and right buttons are
 * hidden. Tapping any row opens DetailActivity. The pull gestures load nothing: each handler ends
 * the refresh right away, and a pull-down also stamps the current time as the last-updated label.
 * The inner adapter builds rows with the inflater captured in onCreate and keeps the child lookups
 * of each row in a ViewHolder stored as the row's tag.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.GoodsData;

import java.util.ArrayList;
import java.util.List;

public class ShopRecentActivity extends BaseFragmentActivity {
    public static final String TAG = "ShopRecentActivity";
	private LayoutInflater mInflater;
	private List<GoodsData> data = new ArrayList<GoodsData>();
	private List<GoodsData> data_more = new ArrayList<GoodsData>();
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter adapter;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the adapter is attached, because getView inflates every new row with
		// it.
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.shop_recent_layout);
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		back_Button.setVisibility(View.GONE);
		TextView right_View = (TextView) this.findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView title_TextView = (TextView) this.findViewById(R.id.title_text);
		title_TextView.setText("最近浏览");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables the pull-down and the pull-up gesture, and each one is routed to its own
		// method of the listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The label is the current date and time in abbreviated form, formatted for the
				// device locale.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Calling this at once hides the loading indicator; without it the header would
				// stay in its refreshing state.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.onRefreshComplete();
			}
		});
		adapter = new MyAdapter();
		// The adapter and click listener go on the inner ListView from getRefreshableView, not on
		// the pull-to-refresh wrapper.
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemListener());

	}

	class ItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The intent carries no extras, so every row opens the same detail screen whatever
			// position was tapped.
			Intent intent = new Intent(ShopRecentActivity.this, DetailActivity.class);
			startActivity(intent);
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed at fifteen and does not depend on the data lists.
			return 15;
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
			ViewHolder holder = null;
			// Only a fresh row is inflated and has its children looked up; a recycled row gets its
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goods_list_item_layout, null);
				holder.preview_imageView = (ImageView) convertView.findViewById(R.id.preview_imageview);
				holder.name_TextView = (TextView) convertView.findViewById(R.id.title_textview);
				holder.desc_TextView = (TextView) convertView.findViewById(R.id.desc_textview);
				holder.now_price_TextView = (TextView) convertView.findViewById(R.id.now_price);
				holder.old_price_TextView = (TextView) convertView.findViewById(R.id.old_price);
				// setFlags replaces every paint flag, so anti-aliasing is set again next to the
				// strike-through on the old price.
				holder.old_price_TextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Caches the child views of one row so a recycled row needs no new findViewById calls.
		 */
		public class ViewHolder {
			private TextView name_TextView;
			public ImageView preview_imageView;
			public TextView desc_TextView;
			public TextView now_price_TextView;
			public TextView old_price_TextView;
		}
	}
}
