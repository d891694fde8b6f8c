/*
 * Shows a pull-to-refresh list of goods loaded page by page from a shop server, and opens a detail
 * screen when a row is tapped. Every load goes through task(state), which picks an endpoint from
 * id, sends a GsonRequest with the current page and the user's location, and fills the shared list
 * data from the response callbacks. The state code decides how the response is used: 0 is a first
 * or retry load that clears the list, 2 is a pull-down refresh that replaces it, and 5 is a
 * pull-up that appends the next page. MyAdapter draws rows straight from data, so each change to
 * data is followed by notifyDataSetChanged.
 */
package com.welritra.redwine.base.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.R;
import com.welritra.redwine.dao.GoodData;
import com.welritra.redwine.dao.GoodDataResult;
import com.welritra.redwine.shop.activity.DetailActivity;
import com.welritra.redwine.utils.MSystem;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class GoodsFragment extends BasicFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    public static final String TAG = "GoodsFragment";
    private String content, city, title;
    /**
     * Backing list for the adapter: states 0 and 2 replace its contents and state 5 appends to it.
     */
    private ArrayList<GoodData> data = new ArrayList<GoodData>();
    private ArrayList<GoodData> data_more = new ArrayList<GoodData>();
    private GoodsFragment.MyAdapter adapter;
    private RefreshListViewLayout refreshListViewLayout;
    /**
     * id selects the endpoint in task: -1 and -3 share one list request, -2 asks for favourites,
     * and any other value runs a goods search.
     */
    private int id = 0,child_id=0;
    /**
     * 1-based page number sent as curPage. It is raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page=1;
    private  CheckBox pop_1_1, pop_1_2, pop_1_3,pop_1_4;
    private PopupWindow popupWindow1;
    /**
     * Screen size in pixels, read in onCreateView. It sets the popup width and the thumbnail size.
     */
    private int deviceWidth=0,deviceHeight=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Measured on each view creation, so the sizes follow the current orientation.
        deviceWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        deviceHeight = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        rootView = inflater.inflate(R.layout.common_listview_layout2, null);
        initViewAndDate();
        return rootView;
    }


    private void initViewAndDate() {
        data.clear();
        refreshListViewLayout = (RefreshListViewLayout) rootView.findViewById(R.id.listviewlayout);
        if(id==-3){
            refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
        }
        refreshListViewLayout.setpopviewLayoutVisible(View.GONE);

        PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
        // The retry text reruns a first load (state 0), which empties the list before the request
        // goes out.
        refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task(0);
            }
        });
        ListView listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Text with the abbreviated current date and time, shown as the last update time.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 makes the refresh fetch the first page, which then replaces
                // the whole list.
                page=1;
                task(2);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //如果不少于10条那么进行下一页的加载。
                if (data.size() >= 10) {
                    // Uses the total row count, not the size of the last page. With 25 rows
                    // loaded, a pull-up still asks for page page+1.
                    page++;
                    task(5);
                } else {
                    // With fewer than 10 rows no request is sent; the pull-up indicator is only
                    // closed.
                    refreshListViewLayout.First_loaded_Success();

                }


            }

        });
        // The adapter keeps no copy of its own and reads data on every call.
        adapter = new GoodsFragment.MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);


        task(0);

    }

    /**
     * Builds and queues one request. state is 0 for a first or retry load, 2 for a refresh and 5
     * for load more, and it is captured by the listener below to choose how the response is
     * applied.
     */
    private void task(final int state) {
        // State 0 empties the list at once, before any response arrives.
        if (state == 0)
            data.clear();
        // Any filter choice leads here, so an open popup is closed before reloading.
        if(popupWindow1!=null && popupWindow1.isShowing()){
            popupWindow1.dismiss();
         }
        String url = "";
        HashMap<String, String> params = new HashMap<>();
        // All values are sent as strings; the location comes from the values stored in MSystem.
        params.put("curPage", page + "");
        params.put("longitude", MSystem.USERLON + "");
        params.put("latitude", MSystem.USERLAT + "");
        // The two list endpoints send the user id and leave the category and parent fields blank.
        if (id == -3 || id == -1) {
            url = "http://203.0.113.10:8080/shop/mobile/browseList.htm?";
            params.put("userId", Utils.getUser().getId() + "");
            params.put("goodsCateId", "");
            params.put("pid", "");
        } else if (id == -2) {
            url = "http://203.0.113.10:8080/shop/mobile/favouriteList.htm?";
            params.put("userId", Utils.getUser().getId() + "");
        }else {
            url = "http://203.0.113.10:8080/shop/mobile/searchGoods.htm?";
            params.put("goodsType", "FUTURES");

          }

        // The listener can be called once with cached data (iscache true) and again with network
        // data, so several branches below test iscache.
        GsonRequest<GoodDataResult> mGsonRequest = new GsonRequest<GoodDataResult>(url, GoodDataResult.class, new Listener<GoodDataResult>() {
            @Override
            public void onNetworking(boolean ishavecache) {
                // Only a first load changes the loading display: a full loading view when there is
                // no cache, a lighter one when cached rows can be shown.
                if (state == 0) {
                    data.clear();
                    adapter.notifyDataSetChanged();
                    if (!ishavecache)
                        refreshListViewLayout.First_loading();
                    else
                        refreshListViewLayout.UnFirst_loading();
                }
                super.onNetworking(ishavecache);
            }

            @Override
            public void onSuccess(GoodDataResult response, boolean iscache) {
                // Code 0 marks success; any other code is handled in the else branch with the
                // server's message.
                if (response.getCode() == 0) {
                    if (state == 0) {
                        // Cached rows are shown without ending the loading state, because a
                        // network response is still expected.
                        if (iscache) {
                            data.clear();
                            if (response.getData() != null && !"".equals(response.getData()))
                                data.addAll(response.getData());
                            adapter.notifyDataSetChanged();

                        } else {
                            // The network response ends the first-load indicator before the rows
                            // are filled in.
                            refreshListViewLayout.First_loaded_Success();
                            data.clear();
                            if (response.getData() != null && !"".equals(response.getData()))
                                data.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                            // An empty result switches the layout to its failed or empty view.
                            if (data.size() == 0)
                                refreshListViewLayout.First_loaded_Failed();
                        }
                    }
                    // Refresh: ends the refresh indicator and replaces the list with page 1.
                    if (state == 2) {

                        refreshListViewLayout.UnFirst_loaded_done();
                        data.clear();
                      if(response.getData()!=null)
                        data.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        if (data.size() == 0)
                            refreshListViewLayout.First_loaded_Failed();

                    }
                    // Load more: appends the new page. An empty page shows a toast and leaves the
                    // rows already loaded in place.
                    if (state == 5) {
                        refreshListViewLayout.UnFirst_loaded_done();
                        if (response.getData() == null || response.getData().size() == 0) {
                            ToastUtil.showToast(getActivity(), R.string.loadmoreNull);

                        }
                        if (response.getData() != null)
                            data.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                        if (data.size() == 0)
                            refreshListViewLayout.First_loaded_Failed();
                    }
                } else {
                    // Server-side failure: the message is shown first, then each state closes its
                    // own indicator.
                    ToastUtil.showToast(getActivity(), response.getMsg());
                    if (state == 0) {
                        if (iscache) {

                            refreshListViewLayout.First_loaded_Failed();
                        } else {
                            refreshListViewLayout.UnFirst_loaded_done();
                            if (data.size() == 0)
                                refreshListViewLayout.First_loaded_Failed();
                        }
                    }
                    if (state == 2) {
                        refreshListViewLayout.UnFirst_loaded_done();

                    }
                    if (state == 5) {
                        // Undoes the increment from onPullUpToRefresh so the same page is asked
                        // for again. For example, if page 3 fails, page returns to 2 and the next
                        // pull-up requests 3 again.
                        page--;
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
                // Same page rollback as above for transport errors. The loading view is closed for
                // every state, and it falls back to the failed view only when no rows are left.
                if (state == 5)
                    page--;
                refreshListViewLayout.UnFirst_loaded_done();
                if (data.size() == 0)
                    refreshListViewLayout.First_loaded_Failed();
                ToastUtil.showToast(getActivity(),
                        VolleyErrorHelper.getMessage(error, getActivity()));
                super.onError(error, iscache);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        }, params);
        // Refresh and load more are forced to skip the cache; only a first load may be served from
        // it.
        if (state == 2 || state == 5)
            mGsonRequest.setForceUpdate(true);
        // Queued under this fragment's TAG.
        VolleyManager.getInstance().addToRequestQueue(mGsonRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        // The first three filter boxes each trigger a full reload from page page; ll_pop builds
        // the filter popup.
        switch (v.getId()) {
            case R.id.pop_1_1:
                task(0);
                break;
            case R.id.pop_1_2:
                task(0);
                break;
            case R.id.pop_1_3:
                task(0);
                break;
            case R.id.ll_pop:
                initPopWindow("红酒知识");
                break;
        }
    }

    /**
     * Builds the filter popup with a width of 30% of the screen (1080 px gives 324). The fourth
     * box is hidden, and the fragment handles the checkbox clicks.
     */
    private void initPopWindow(String name) {
         ViewGroup menuView = null;

            menuView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.popuwindow_4, null, true);
            popupWindow1 = new PopupWindow(menuView, (int) (deviceWidth * 0.3), (ViewGroup.LayoutParams.WRAP_CONTENT), false);
            pop_1_1 = (CheckBox) menuView.findViewById(R.id.pop_1_1);
            pop_1_2= (CheckBox) menuView.findViewById(R.id.pop_1_2);
            pop_1_3 = (CheckBox) menuView.findViewById(R.id.pop_1_3);
            pop_1_4 = (CheckBox) menuView.findViewById(R.id.pop_1_4);
        pop_1_4.setVisibility(View.GONE);
        pop_1_1.setOnClickListener(this);
        pop_1_2.setOnClickListener(this);
        pop_1_3.setOnClickListener(this);
        pop_1_4.setOnClickListener(this);
            // Focusable, so the popup takes key and touch focus while it is open.
            popupWindow1.setFocusable(true);
            popupWindow1.setOutsideTouchable(false);
            // An empty ColorDrawable gives the window a background that is not null.
            popupWindow1.setBackgroundDrawable(new ColorDrawable());
         }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets a fixed name extra and the serialized GoodData. Request code 10
        // is returned to onActivityResult.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("name", "现货交易");
        // position - 1 skips the pull-to-refresh header row
        GoodData gooddata = data.get(position - 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", gooddata);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10);
    }

    /**
     * Binds rows straight to data. Positions here are list indices, with no header offset.
     */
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
            MyAdapter.ViewHolder holder = null;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new MyAdapter.ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.goods_list_item_layout, null);
                holder.preview_imageView = (ImageView) convertView.findViewById(R.id.preview_imageview);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.title_textview);
                holder.desc_TextView = (TextView) convertView.findViewById(R.id.desc_textview);
                holder.now_price_TextView = (TextView) convertView.findViewById(R.id.now_price);
                holder.old_price_TextView = (TextView) convertView.findViewById(R.id.old_price);
                holder.rating_level = (RatingBar) convertView.findViewById(R.id.rating_level);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.all_price=(TextView)convertView.findViewById(R.id.all_price);
                // Distance, original price and rating are hidden here and again after binding, so
                // recycled rows stay the same.
                holder.tv_distance.setVisibility(View.INVISIBLE);
                holder.tv_yuanjia = (TextView) convertView.findViewById(R.id.tv_yuanjia);
                holder.tv_yuanjia.setVisibility(View.GONE);
                holder.button = (TextView) convertView.findViewById(R.id.button);
                holder.layout_but = (LinearLayout) convertView.findViewById(R.id.layout_but);
                holder.rating_level.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GoodsFragment.MyAdapter.ViewHolder) convertView.getTag();
            }
            android.view.ViewGroup.LayoutParams lp = holder.preview_imageView.getLayoutParams();
            // Square thumbnail, a quarter of the screen width: 1080 px gives 270 by 270.
            lp.width = (int) (deviceWidth * 0.25);
            lp.height = (int) (deviceWidth * 0.25);
            // The image address is the server's shop path plus the item's relative thumbnail path.
            VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + data.get(position).getThumbnail(), holder.preview_imageView, ImageLoaderManager.getInstance().getNormalOptions());
            holder.name_TextView.setText(data.get(position).getGoodsName());
            holder.layout_but.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            holder.all_price.setVisibility(View.VISIBLE);
            holder.now_price_TextView.setText("单价:￥"+data.get(position).getPrice().getValue());
            holder.all_price.setText("总价:￥"+data.get(position).getInvestment_amount());
            holder.old_price_TextView.setVisibility(View.VISIBLE);
            // Quantity arrives as a string. A null or empty value counts as 0, and a non-numeric
            // value makes parseDouble throw.
            String number=data.get(position).getQuantity();
            if(number == null||"".equals(number))
                number="0";
            Double money=Double.parseDouble(number);
            // Pattern "0" rounds to a whole number with DecimalFormat's default half-even mode:
            // "12.6" gives 13 and "12.5" gives 12.
            DecimalFormat df = new DecimalFormat("0");
            String num=df.format(money);
            int rate= Integer.parseInt(num);
            holder.old_price_TextView.setText("数量:"+rate);
            holder.tv_distance.setVisibility(View.GONE);
            holder.rating_level.setVisibility(View.INVISIBLE);

            return convertView;

        }

        /**
         * Holds the row's child views so getView avoids repeated findViewById calls.
         */
        public class ViewHolder {
            private TextView name_TextView;
            public ImageView preview_imageView;
            public TextView desc_TextView;
            public TextView now_price_TextView;
            public TextView old_price_TextView;
            public RatingBar rating_level;
            public TextView tv_distance;
            public TextView tv_yuanjia;
            public TextView button;
            public LinearLayout layout_but;
            public TextView all_price;
        }
    }

    /**
     * Opens the detail screen for a fixed index in data, using the same extras and request code as
     * onItemClick. The index is used as is, without the header offset.
     */
    class MyOnclickListener implements View.OnClickListener {
        private int position;

        public MyOnclickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("name", "现货交易");
            GoodData gooddata = data.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", gooddata);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10);
        }
    }
}
