/*
 * Lists a product's detail images in a ListView. updata refills one long-lived list from
 * GoodDetailData and notifies the adapter if it exists yet; an adapter created later reads the
 * same list, so data that arrives before the view still shows. Each row loads a fixed server base
 * path plus the relative image path.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情-图文详情：依次显示商品的详情图片
 */
public class DetailPicFragment extends BaseFragment {

    public static final String TAG = "DetailPicFragment";
    private LayoutInflater mInflater;
    private MyAdapter adapter;
    /**
     * Never reassigned, only cleared and refilled, so the adapter always reads the current
     * contents.
     */
    private List<String> data = new ArrayList<String>();

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapter, which inflates its rows outside this method.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.goods_detail_pic_layout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * 商品详情加载后调用；页面尚未创建时先保存数据
     */
    public void updata(GoodDetailData goodDetailData) {
        // Clearing first means a repeated call replaces the images instead of adding them after
        // the old ones.
        data.clear();
        data.addAll(goodDetailData.getGoods().getGoodsDetailsArray());
        // Before onCreateView the adapter is null; the list is filled anyway and shown once the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class MyAdapter extends BaseAdapter {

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
            // Recycled rows keep their inflated view and only get a new image request.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.goods_detail_picture_list_item_layout,
                        parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_imageview);
            // Paths are relative and are appended to the base path, then loaded with the
            // large-image display options.
            VolleyManager.getInstance().displayImage(
                    "http://203.0.113.10:8080/app/" + data.get(position), imageView,
                    ImageLoaderManager.getInstance().getLagerOptions());
            return convertView;
        }
    }
}
