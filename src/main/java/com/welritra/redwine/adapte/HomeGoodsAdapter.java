/*
 * Feeds a Gallery with one picture per product, leaving out the first product in the list. Count
 * and lookups are both shifted by one. A view is reused when the gallery passes back an ImageView.
 * Each cell shows a placeholder until the shared image loader replaces it with the product picture
 * from the server.
 */
package com.welritra.redwine.adapte;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodsCatesData;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;

/**
 * 首页商品画廊: 第一个商品由首页单独显示 (iv_gallery_first), 所以这里从第二个开始, position p 对应
 * goods[p + 1] (与 HomeActivity.onItemClick 一致)
 */
@SuppressWarnings("deprecation")
public class HomeGoodsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoodsCatesData> goods = new ArrayList<GoodsCatesData>();

	public HomeGoodsAdapter(Context context, ArrayList<GoodsCatesData> goods) {
		// A null list leaves the empty default in place, so getCount and getView never see null.
		this.context = context;
		if (goods != null) {
			this.goods = goods;
		}
	}

	public void setData(ArrayList<GoodsCatesData> goods) {
		// Null becomes an empty list. The notify call makes the gallery re-query the count and
		// views.
		this.goods = goods == null ? new ArrayList<GoodsCatesData>() : goods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Five products give four cells. One or zero products give zero, so the count never goes
		// negative.
		return goods.size() > 1 ? goods.size() - 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A fresh ImageView is built only when there is nothing to reuse. Its size and padding are
		// set once here.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			// On a 1080x1920 screen each cell is 270 wide and (int)(1920*0.2)-20 = 364 high.
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			// 与首页第一个商品图 iv_gallery_first 同样大小
			imageView.setLayoutParams(new Gallery.LayoutParams(width / 4, (int) (height * 0.2) - 20));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 20, 0, 20);
		}
		GoodsCatesData item = goods.get(position + 1);
		// The placeholder is set first, so a reused view does not keep the previous product's
		// picture while the new one loads.
		imageView.setImageResource(R.drawable.default_icon_gridview_item);
		VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + item.getGoodsPics(), imageView,
				ImageLoaderManager.getInstance().getGoods());
		return imageView;
	}
}
