/*
 * Shows a paged, pull-to-refresh list of shop orders and requests them with goodsType FUTURES and
 * futuresStatus TRANSFER. Each row shows the order's first sub-order detail. onCreate reads the
 * intent extras, sets up the header and refresh layout, and wires the pull gestures to task with a
 * state code (0, 2 or 5). task sends the current page counter and, in its listener, updates the
 * shared data list, the page counter and the refresh layout's loading state; the adapter renders
 * rows straight from that same list. Tapping a row's description opens DetailActivity with request
 * code 10, and the result handlers then finish, pass the result on, or open ShopOrderActivity,
 * depending on whether id is -1.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.dao.Goods;
import com.welritra.redwine.dao.GoodsInfoList;
import com.welritra.redwine.dao.SubOrderDetails;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.FragmentIndicator;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class TwoLevelActivity extends BaseFragmentActivity implements View.OnClickListener,
        RefreshListViewLayout.popItemSelect {
    /**
     * Used as the request-queue tag when task enqueues its request.
     */
    public static final String TAG = "TwoLevelActivity";
    @Override
    public String getMyTag() {
        return "TwoLevelActivity";
    }
    private LayoutInflater mInflater;
    private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();
    private RefreshListViewLayout refreshListViewLayout;
    private MyAdapter adapter;
    /**
     * A value of -1 makes row clicks start the detail screen through the parent activity, and
     * changes how results 11 and 12 are handled.
     */
    private int id = 0;// 从一级页面带过来的id
    private int child_id = 0;
    private String title;//一级页面带过来的头
    /**
     * One-based page number sent as curPage. It is reset to 1 for an initial load and a pull-down,
     * raised before a load-more, and lowered again when that load returns nothing, fails or
     * errors.
     */
    private int page = 1;
    private boolean isRequirement=false;// 是否有菜单请求
    private String city;//切换的城市
    private TextView title_View;
    /**
     * Only the width is read later, to size each row's thumbnail.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra("id", 0);
        deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
        title = getIntent().getStringExtra("name");
        // need_tab decides whether the filter popup is wired to this activity and its types
        // fetched, or hidden.
        boolean need_tab=getIntent().getBooleanExtra("need_tab", false);
        // The city comes from ACache under the key "city" and falls back to 北京市 when missing or
        // empty.
        city=TextUtils.isEmpty(
                ACache.get(this)
                        .getAsString("city"))?"北京市":ACache.get(this)
                .getAsString("city");
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.common_listview_layout);
        ImageButton back_Button=(ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView right_View=(TextView) findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);
        title_View=(TextView) findViewById(R.id.title_text);
        refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
        title_View.setText(title);

        // With need_tab, a filter choice arrives in ItemSelect; otherwise the popup area is
        // removed from layout.
        if(need_tab){
            refreshListViewLayout.setpopItemSelect(this);
        }else {
            refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
        }
        PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();

        // The retry text reruns the initial load, which also resets page to 1.
        refreshListViewLayout.getAgain_textView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task(0);
            }
        });
        ListView listview = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新操作
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page must be reset here because task resets it only for state 0.
                page=1;
                task(2);
            }
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // 上啦操作
                page++;
                // If this page comes back empty or fails, the listener lowers page again, so the
                // next pull-up asks for the same page number.
                task(5);
            }
        });

        // The adapter must exist before task(0), because the request callbacks call
        // notifyDataSetChanged on it.
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        if(need_tab){
            refreshListViewLayout.getTypes(id);
        }
        task(0);
    }

    /**
     * state: 0 initial load, 2 pull-down refresh, 5 load next page
     */
    private void task(final int state) {
        // The URL is fixed; the query values go in this map and are handed to GsonRequest.
        HashMap<String, String> params = new HashMap<String, String>();
        if (state == 0) {
            page = 1;
        }
        params.put("curPage", page + "");
        String url = "http://203.0.113.10:8080/shop/mobile/myOrder.htm?";
        params.put("goodsType", "FUTURES");
        params.put("futuresStatus", "TRANSFER");
        GsonRequest<Goods> gsonRequest = new GsonRequest<Goods>(url, Goods.class,
                new Listener<Goods>() {
                    @Override
                    public void onNetworking(boolean ishavecache) {

                        // For an initial load the old rows are cleared before any response. The
                        // full first-load indicator is shown when no cache exists, the lighter one
                        // when it does.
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
                    public void onSuccess(Goods response, boolean iscache) {
                        // A code of 0 means the response carries data; any other code is handled
                        // in the else branch with the server's message.
                        if (response.getCode() == 0) {
                            if (state == 0) {
                                // A cached response only refills the list. The non-cache branch
                                // also ends the first-load indicator and shows the failed view
                                // when the result is empty.
                                if (iscache) {
                                    data.clear();
                                    if (response.getData() != null) data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshListViewLayout.First_loaded_Success();
                                    data.clear();
                                    if (response.getData() != null) data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                    if (data.size() == 0) {
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }
                            // Pull-down replaces the whole list. If getData() is null, the list is
                            // simply left empty.
                            if (state == 2) {
                                refreshListViewLayout.UnFirst_loaded_done();
                                data.clear();
                                adapter.notifyDataSetChanged();
                                if(response.getData()!=null){
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                                }
                            }
                            // Load-more appends. For example, if page 3 returns no rows, a toast
                            // is shown and page drops back to 2; the rows already loaded stay.
                            if (state == 5) {
                                refreshListViewLayout.UnFirst_loaded_done();
                                if (response.getData() == null || response.getData().size() == 0) {
                                    ToastUtil
                                            .showToast(TwoLevelActivity.this, R.string.loadmoreNull);
                                    page--;
                                }
                                if(response.getData()!=null){
                                    data.addAll(response.getData());
                                }
                                adapter.notifyDataSetChanged();
                                // The failed view appears only when, after appending, there are
                                // still no rows at all.
                                if (data.size() == 0) {
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                            }
                        } else {
                            // For a non-zero code, the server's message is shown before the
                            // loading state is settled below.
                            ToastUtil.showToast(TwoLevelActivity.this, response.getMsg());
                            if (state == 0) {
                                // On an initial load, a cached error response shows the failed
                                // view at once. The network one ends the lighter indicator and
                                // shows the failed view only if no rows are present.
                                if (iscache) {
                                    refreshListViewLayout.First_loaded_Failed();
                                } else {
                                    refreshListViewLayout.UnFirst_loaded_done();
                                    if (data.size() == 0) {
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }
                            // Refresh and load-more only stop their indicator; load-more also
                            // undoes its page increment.
                            if (state == 2 || state == 5) {
                                refreshListViewLayout.UnFirst_loaded_done();
                                if (state == 5) {
                                    page--;
                                }
                            }
                        }
                    }

                    @Override
                    public void onUsedCache() {
                        super.onUsedCache();
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        // On any error the indicator stops. The failed view is shown only when the
                        // list is empty, so rows already on screen stay visible.
                        refreshListViewLayout.UnFirst_loaded_done();
                        if (data.size() == 0) {
                            refreshListViewLayout.First_loaded_Failed();
                        }
                        if (state == 5) {
                            // Undo the increment made in onPullUpToRefresh so the failed page can
                            // be requested again.
                            page--;
                        }
                        ToastUtil.showToast(TwoLevelActivity.this,
                                VolleyErrorHelper.getMessage(error, TwoLevelActivity.this));
                        super.onError(error, iscache);

                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                }, params);
        // Pull-down and load-more set force update on the request; the initial load leaves it
        // unset, and only state 0 looks at the cache flags above.
        if (state == 2 || state == 5) {
            gsonRequest.setForceUpdate(true);
        }
        // Queued under TAG, so requests from this screen share one tag.
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }
    @Override
    public void onClick(View v) {
        click_return();
        // Only the back button is handled; click_return runs for every click first.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            default:
                break;
        }
    }
    @Override
    public void ItemSelect(int type) {
        // Stores the chosen type, then reloads from the first page.
        child_id=type;
        task(0);
    }
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling of request code 10 as onActivityResult, except that ShopOrderActivity is
        // started directly instead of posted.
        if (requestCode == 10) {
            // Result 11 finishes this screen unless id is -1, in which case it stays open.
            if (resultCode == 11) {
                if(id!=-1){
                    finish();
                }
            }else if(resultCode == 12){
                // Result 12 either passes 12 back to the caller and finishes, or, when id is -1,
                // opens ShopOrderActivity with leftbutton true and type 0 and stays open.
                if(id!=-1){
                    setResult(resultCode);
                    finish();
                }else {
                    Intent allIntent=new Intent(TwoLevelActivity.this,ShopOrderActivity.class);
                    allIntent.putExtra("leftbutton", true);
                    allIntent.putExtra("type", 0);
                    startActivity(allIntent);
                }
            }
        }
        super.onTabActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == 11) {
                if(id!=-1){
                    finish();
                }
            }else if(resultCode == 12){
                if(id!=-1){
                    setResult(resultCode);
                    finish();
                }else {
                    // Posting to a Handler defers the start until the current result callback has
                    // returned.
                    new Handler().post(new Runnable() {
                        public void run() {
                            Intent allIntent=new Intent(TwoLevelActivity.this,ShopOrderActivity.class);
                            allIntent.putExtra("leftbutton", true);
                            allIntent.putExtra("type", 0);
                            startActivity(allIntent);
                        }
                    });
                }
            }
        }
        // Request 102 with result 103 carries a new city. The layout label is updated and the list
        // reloads from page 1; a null intent is ignored.
        if (requestCode == 102 && resultCode == 103) {
            if (data != null) {
                city=data.getStringExtra("city");
                refreshListViewLayout.setcityName(city);
                task(0);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default back handling does not also run.
        boolean result = true;
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the title reads 最近浏览, back switches the tab host to A_TAB and sets the
            // indicator to index 0 instead of finishing.
            if(title_View.getText().toString().equals("最近浏览")){
                MainTabActivity.tabHost.setCurrentTabByTag("A_TAB");
                FragmentIndicator.setIndicator(0);
            }else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Rows are read straight from data. getItem returns null and getItemId returns 0, so position
     * is the only handle on a row.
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
            ViewHolder holder = null;
            // New rows are inflated once, and their rating and distance views are hidden because
            // this list does not fill them. Recycled rows get their holder back from the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.goods_list_item_layout, null);
                holder.preview_imageView = (ImageView) convertView.findViewById(R.id.preview_imageview);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.title_textview);
                holder.desc_TextView = (TextView) convertView.findViewById(R.id.desc_textview);
                holder.now_price_TextView = (TextView) convertView.findViewById(R.id.now_price);
                holder.old_price_TextView = (TextView) convertView.findViewById(R.id.old_price);
                holder.rating_level=(RatingBar) convertView.findViewById(R.id.rating_level);
                holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
                holder.tv_yuanjia =  (TextView) convertView.findViewById(R.id.tv_yuanjia) ;
                holder.rating_level.setVisibility(View.INVISIBLE);
                holder.tv_distance.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // rebind on every call so recycled rows open their current item
            holder.desc_TextView.setOnClickListener(new MyOnclickListener(position));
            // The thumbnail is made square at a quarter of the screen width; for example, 1080 px
            // gives (int)(1080*0.25) = 270 px each side.
            ViewGroup.LayoutParams params=holder.preview_imageView.getLayoutParams();
            params.width=(int) (deviceWidth*0.25);
            params.height=(int) (deviceWidth*0.25);
            // Each row shows only the first sub-order detail; an order without one is shown with
            // the default icon and empty text.
            if (data.get(position).subOrderDetails == null
                    || data.get(position).subOrderDetails.isEmpty()) {
                // The listener is removed because MyOnclickListener reads subOrderDetails.get(0),
                // which has no element here. The texts are blanked so a recycled row shows nothing
                // stale.
                holder.desc_TextView.setOnClickListener(null);
                holder.preview_imageView.setBackgroundResource(R.drawable.default_icon_160159);
                holder.name_TextView.setText("");
                holder.tv_yuanjia.setText("");
                holder.now_price_TextView.setText("");
                holder.old_price_TextView.setText("");
                return convertView;
            }
            SubOrderDetails item=data.get(position).subOrderDetails.get(0);
            // Two loads target the same view: goodsPics through ImageLoader, then thumbnail
            // through VolleyManager with the normal options.
            String url2 = "http://203.0.113.10:8080/shop/" + item.getGoodsPics();
            ImageLoader.getInstance().displayImage(url2,holder.preview_imageView);
            if (data.size()>0&&data.get(position).subOrderDetails!=null) {
                String url = "http://203.0.113.10:8080/shop/" + item.getThumbnail();
                VolleyManager.getInstance().displayImage(url, holder.preview_imageView,
                        ImageLoaderManager.getInstance().getNormalOptions());
            } else {
                holder.preview_imageView.setBackgroundResource(R.drawable.default_icon_160159);
            }
            holder.name_TextView.setText(item.getGoodsName());
            if(getIntent().hasExtra("go_type")){
                    holder.rating_level.setVisibility(View.INVISIBLE);
                    holder.tv_distance.setVisibility(View.INVISIBLE);
            }
            // tv_yuanjia is made visible again on every bind, since the setup code does not hide
            // it.
            holder.tv_yuanjia.setVisibility(View.VISIBLE);
            // The labels show the original total price, the transfer price and the goods count of
            // the first sub-order only.
            holder.tv_yuanjia.setText("原价："+"￥"+item.getTotalPrice().value);
            holder.now_price_TextView.setText("转让价格："+"￥"+item.transferPrice);
            holder.old_price_TextView.setText("数量："+item.getGoodsCount());
            return convertView;
        }
        public class ViewHolder {
            public ImageView preview_imageView;
            private TextView name_TextView;
            public TextView desc_TextView;
            public TextView now_price_TextView;
            public TextView old_price_TextView;
            public RatingBar rating_level;
            public TextView tv_distance;
            public TextView tv_yuanjia;
        }
    }
    /**
     * Holds the position captured when the row was bound; getView makes a new one on each bind so
     * a recycled row opens its current order.
     */
    class MyOnclickListener implements View.OnClickListener {

        private int position;

        public MyOnclickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            click_return();
            Intent intent = new Intent(TwoLevelActivity.this, DetailActivity.class);
            // The header title is forwarded only when one was passed in.
            if (title != null) {
                intent.putExtra("name", title);
            }
            // The detail screen receives the first sub-order as twolevel_data, plus its goods id
            // and the order's tour order id.
            SubOrderDetails item=data.get(position).subOrderDetails.get(0);
            intent.putExtra("twolevel_data", item);
            intent.putExtra("id", data.get(position).subOrderDetails.get(0).getGoodsId());
            intent.putExtra("orderId", data.get(position).getTourOrderId());
            // With id -1 the request goes through the parent activity; either way, request code 10
            // ties the result to the handlers above.
            if(id==-1){
                getParent().startActivityForResult(intent, 10);
            }else {
                startActivityForResult(intent, 10);
            }
        }
    }
}
