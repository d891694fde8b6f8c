/*
 * Shows up to five reviews of a product inside the detail screen, with a footer that opens the
 * full review screen. setData stores the product data, seeds the list with the appraises it
 * carries and calls task. task requests page 1 from the appraise list endpoint with force update
 * set and replaces the rows with the response. The footer text switches between the no-comments
 * and view-all wording depending on whether the list is empty, and is updated in onResume and in
 * each request callback. setData expects onCreateView to have run, because the callbacks use the
 * adapter and footer view created there.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.AppariseData;
import com.welritra.redwine.dao.AppariseListResult;
import com.welritra.redwine.dao.GoodDetailData;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 显示前5个评论
 */
public class DetailCommentFragment extends BaseFragment {

    public static final String TITLE = "title";
    public static final String TAG = "DetailCommentFragment";
    private TextView tips_textview;
    /**
     * Product data from setData; its appraises are the seed and the error fallback, and its goods
     * id is used both by task and by the footer click.
     */
    private GoodDetailData goodData;
    private MyAdapter adapter;
    /**
     * Rows for MyAdapter; it may hold more than five entries, but only the first five are shown.
     */
    private List<AppariseData> data = new ArrayList<>();
    private ListView mListView;
    private List<String> mDatas = new ArrayList<>();
    private LayoutInflater mInflater;
	
	@Override
	public String getMyTag() {
		return TAG;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the appraises from gdata into the rows before starting the request, so gdata and its
     * appraise list must not be null.
     */
    public void setData(GoodDetailData gdata) {
        this.goodData = gdata;
        data.clear();
        data.addAll(gdata.getAppraises());
        // 获取评论列表
        task();
    };

    @Override
    public void onResume() {
        // Resyncs the footer text and the list with data each time the fragment resumes;
        // tips_textview and adapter exist only after onCreateView.
        if (data.size() == 0) {
            tips_textview.setText("暂无评论");
        } else {
            tips_textview.setText("查看全部评论");
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.goods_comment_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // The footer is inflated without a parent and added after the adapter is set; it stays
        // below the capped rows.
        View foot_view = mInflater.inflate(R.layout.goods_detail_comment_more_layout, null);
        tips_textview = (TextView) foot_view.findViewById(R.id.tips_textview);
        mListView.addFooterView(foot_view);
        foot_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetailAllCommentFragment is started as an activity with the goodsId extra it
                // reads in onCreate; goodData must already be set by setData when the footer is
                // tapped.
                Intent intent = new Intent(getActivity(), DetailAllCommentFragment.class);
                intent.putExtra("goodsId", goodData.getGoods().getId());
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 拉取数据
     */
    private void task() {
        HashMap<String, String> params = new HashMap<>();
        String url = "http://203.0.113.10:8080/app/mobile/appraiseList.htm?";
        params.put("goodsId", goodData.getGoods().getId() + "");
        // Always page 1, since only the first few comments are displayed here.
        params.put("curPage", 1 + "");
        GsonRequest<AppariseListResult> gsonRequest = new GsonRequest<AppariseListResult>(url,
                AppariseListResult.class, new Listener<AppariseListResult>() {

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        // Clears the seeded rows as soon as the request starts. The list stays
                        // empty until the response arrives; a failure shows them again.
                        data.clear();
                        adapter.notifyDataSetChanged();
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(AppariseListResult response, boolean iscache) {
                        // On code 0 the rows are replaced with the response in both the cached and
                        // the network case, and the footer text follows the new size; any other
                        // code shows the server message and the no-comments text.
                        if (response.getCode() == 0) {
                            if (iscache) {
                                data.clear();
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    tips_textview.setText("暂无评论");
                                } else {
                                    tips_textview.setText("查看全部评论");
                                }
                            } else {
                                data.clear();
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    tips_textview.setText("暂无评论");
                                } else {
                                    tips_textview.setText("查看全部评论");
                                }
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), response.getMsg());
                            tips_textview.setText("暂无评论");
                        }
                    }

                    @Override
                    public void onUsedCache() {
                        super.onUsedCache();
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        // 加载失败
                        if (data.size() == 0) {
                            // The seeded appraises come back only when no rows remain, so rows
                            // from an earlier successful reply are not mixed with them.
                            data.addAll(goodData.getAppraises());
                            adapter.notifyDataSetChanged();
                        }
                        // The footer text is then picked from the final row count.
                        if (data.size() == 0) {
                            tips_textview.setText("暂无评论");
                        } else {
                            tips_textview.setText("查看全部评论");
                        }
                        ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                }, params);
        // Every request from this view is sent with force update set, unlike the first load of the
        // full review screen.
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the rows at five: with 12 comments getCount returns 5, with 3 it returns 3.
            return data.size() <= 5 ? data.size() : 5;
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.goods_detail_comment_list_item_layout, null);
                holder.head_imageView = (ImageView) convertView.findViewById(R.id.head_imageview);
                holder.time_TextView = (TextView) convertView.findViewById(R.id.time_textview);
                holder.comment_TextView = (TextView) convertView.findViewById(R.id.comment_textview);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.name_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/" + data.get(position).getUser().getLogoUrl(),
                    holder.head_imageView, ImageLoaderManager.getInstance().getHeadOptions());
            holder.name_TextView.setText(data.get(position).getUser().getRealName() + "");
            holder.comment_TextView.setText(data.get(position).getContent() + "");
            holder.time_TextView.setText(data.get(position).getCreateDate());
            return convertView;
        }

        /**
         * Holds a row's four child views so they are found once per inflated row.
         */
        public class ViewHolder {
            public ImageView head_imageView;
            public TextView time_TextView;
            public TextView comment_TextView;
            private TextView name_TextView;
        }

    }


}
