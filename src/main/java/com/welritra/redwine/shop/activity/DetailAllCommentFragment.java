/*
 * Shows every review of one product in a pull-to-refresh list, paging through the appraise list
 * endpoint by goods id. onCreate reads the goodsId extra, and initview wires the title bar, the
 * retry text and the pull listeners before task(0) starts the first load. Each call to task sends
 * the shared page counter. Its callbacks rewrite or append to the data list that MyAdapter
 * renders, and drive the loading, done and failed states of RefreshListViewLayout. A pull down
 * resets page to 1 and replaces the list; a pull up advances page and appends, stepping it back if
 * the request fails.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.AppariseData;
import com.welritra.redwine.dao.AppariseListResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

public class DetailAllCommentFragment extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "DetailAllCommentFragment";
    private LayoutInflater mInflater;
    private RefreshListViewLayout refreshListViewLayout;
    private MyAdapter adapter;
    /**
     * Rows shown by MyAdapter; only the request callbacks in task change it, and each change is
     * followed by notifyDataSetChanged so the list view matches its size.
     */
    private List<AppariseData> data = new ArrayList<>();
    /**
     * Page number sent as curPage; starts at 1, is reset to 1 by a pull down, raised by one before
     * a pull-up request and lowered again when that request fails, so page 3 becomes 4 on pull up
     * and returns to 3 after an error.
     */
    private int page = 1;
    /**
     * Goods id from the launching intent, 0 when the extra is absent; it is sent unchanged with
     * every request.
     */
    private int goodsId;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview_layout);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        mInflater = LayoutInflater.from(this);
        // mInflater is assigned before initview because the adapter created there inflates each
        // row with it.
        initview();
    }

    private void initview() {
        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView right_View = (TextView) findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);
        TextView title_View = (TextView) findViewById(R.id.title_text);
        title_View.setText("全部评论");
        refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
        refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
        PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
        // The retry text repeats the first-load request with state 0, which clears the list and
        // shows a loading view again.
        refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task(0);
            }
        });
        ListView listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // the list is reloaded from page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                task(2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request so curPage names the next page; the
                // callbacks undo this on failure.
                page += 1;
                task(5);
            }
        });
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        // The first load starts only after the adapter is attached, so the callbacks can notify
        // it.
        task(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    /**
     * 拉取数据
     * 
     * @param state
     *            0是首次加载,2是下拉，5是上拉
     */
    private void task(final int state) {
        // The page is read into the params here, so later changes to page do not affect this
        // request.
        HashMap<String, String> params = new HashMap<>();
        String url = "http://203.0.113.10:8080/app/mobile/appraiseList.htm";
        params.put("goodsId", goodsId + "");
        params.put("curPage", page + "");
        GsonRequest<AppariseListResult> gsonRequest = new GsonRequest<AppariseListResult>(url,
                AppariseListResult.class, new Listener<AppariseListResult>() {

                    // For the first load only, empties the list before data arrives and picks the
                    // full loading view when ishavecache is false, or the lighter one otherwise.
                    @Override
                    public void onNetworking(boolean ishavecache) {
                        if (state == 0) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                            if (!ishavecache) {
                                refreshListViewLayout.First_loading();
                            } else {
                                refreshListViewLayout.UnFirst_loading();
                            }
                        }
                        super.onNetworking(ishavecache);
                    }

                    @Override
                    public void onSuccess(AppariseListResult response, boolean iscache) {
                        // A code of 0 means the server accepted the request; any other code shows
                        // the server's message instead.
                        if (response.getCode() == 0) {
                            // On the first load a cached response only replaces the rows, while a
                            // network response also ends the loading view and falls back to the
                            // retry view when the result is empty.
                            if (state == 0) {
                                if (iscache) {
                                    data.clear();
                                    data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // 刷新成功
                                    refreshListViewLayout.First_loaded_Success();
                                    data.clear();
                                    data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                    if (data.size() == 0) {
                                        // 显示重新加载
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }
                            // A pull down replaces all rows with page 1; an empty result shows the
                            // retry view.
                            if (state == 2) {
                                // 刷新成功
                                refreshListViewLayout.UnFirst_loaded_done();
                                data.clear();
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    // 显示重新加载
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                            }
                            // A pull up appends the next page; an empty page adds nothing and
                            // shows a no-more toast, and the retry view appears only if the whole
                            // list is still empty.
                            if (state == 5) {
                                // 刷新成功
                                refreshListViewLayout.UnFirst_loaded_done();
                                if (response.getData().size() == 0) {
                                    ToastUtil.showToast(DetailAllCommentFragment.this, R.string.loadmoreNull);
                                }
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    // 显示重新加载
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                            }
                        } else {
                            ToastUtil.showToast(DetailAllCommentFragment.this, response.getMsg());
                            // For the first load, a rejected cached response shows the retry view
                            // directly, while a rejected network response closes the loading state
                            // and shows retry only when nothing was loaded.
                            if (state == 0) {
                                if (iscache) {
                                    refreshListViewLayout.First_loaded_Failed();
                                } else {
                                    refreshListViewLayout.UnFirst_loaded_done();
                                    if (data.size() == 0) {
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }
                            if (state == 5) {
                                // Steps page back so the next pull up asks for the same page
                                // again.
                                page -= 1;
                            }
                            // Ends the pull animation for both refresh gestures.
                            if (state == 2 || state == 5) {
                                refreshListViewLayout.UnFirst_loaded_done();
                            }

                        }
                    }

                    @Override
                    public void onUsedCache() {
                        super.onUsedCache();
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        // 加载失败
                        if (state == 5) {
                            // Same rollback as for a rejected response: a failed pull up from page
                            // 4 returns page to 3.
                            page -= 1;
                        }
                        // Closes the loading view for every state, then shows retry if no rows
                        // remain, so an error on a first load with nothing cached leaves the retry
                        // view.
                        refreshListViewLayout.UnFirst_loaded_done();
                        if (data.size() == 0) {
                            refreshListViewLayout.First_loaded_Failed();
                        }
                        ToastUtil.showToast(DetailAllCommentFragment.this,
                                VolleyErrorHelper.getMessage(error, DetailAllCommentFragment.this));
                        super.onError(error, iscache);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                }, params);
        if (state == 2 || state == 5) {
            // 下拉刷新和上拉加载时强制刷新
            gsonRequest.setForceUpdate(true);
        }
        // The request is tagged with TAG, the same value getMyTag returns.
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

    }

    /**
     * One row per entry in data with no cap, so getCount always equals data.size().
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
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
            // The avatar address is the server's app root followed by the user's logo path; the
            // head options from ImageLoaderManager control how it is loaded and shown.
            VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/app/" + data.get(position).getUser().getLogoUrl(),
                    holder.head_imageView, ImageLoaderManager.getInstance().getHeadOptions());
            holder.name_TextView.setText(data.get(position).getUser().getRealName() + "");
            holder.comment_TextView.setText(data.get(position).getContent() + "");
            holder.time_TextView.setText(data.get(position).getCreateDate());
            return convertView;
        }

        /**
         * Caches the four child views of a row so getView looks them up only once per inflated
         * row.
         */
        public class ViewHolder {
            public ImageView head_imageView;
            public TextView time_TextView;
            public TextView comment_TextView;
            private TextView name_TextView;
        }

    }

}
