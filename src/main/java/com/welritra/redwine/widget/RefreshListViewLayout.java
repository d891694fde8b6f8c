/*
 * Combines a pull-to-refresh list, a loading spinner and an error text under a header bar that
 * holds a city label and a category label, all inflated from one layout into this RelativeLayout.
 * Callers choose which of the three shows through the First_*, UnFirst_* and Load_More_* methods
 * as a load starts, succeeds or fails. getTypes fills the shared types list from a network
 * request. The dropdown popup, its adapter and the row click handler all read that list, and a
 * picked row reaches the popItemSelect listener as a category id. Tapping the city label opens
 * CityList for a result instead.
 */
package com.welritra.redwine.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welritra.redwine.MyApplication;
import com.welritra.redwine.R;
import com.welritra.redwine.city.list.main.CityList;
import com.welritra.redwine.dao.GoodsCatesData;
import com.welritra.redwine.dao.GoodsCatesResult;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

public class RefreshListViewLayout extends RelativeLayout {

    public static final String TAG = "RefreshListViewLayout";

    private PopupWindow popupWindow_pulldown;
    private PullDownAdapter pullDownAdapter;
    private LinearLayout list_layout;
    private ListView pulldown_listView;
    private ProgressBar pop_ProgressBar;

    /**
     * Row index of the chosen category in types. The adapter paints that row green, and the index
     * is kept across popup reopens and list reloads.
     */
    private int center_select = 0;

    private PullToRefreshListView listView;
    private TextView again_textView;
    private ProgressBar progressBar;
    private LayoutInflater mInflater;
    private TextView pulldown_TextView_city;
    private TextView pulldown_TextView_type;
    private LinearLayout popview_layout;
    /**
     * Starts empty, so the category label will not open the popup until getTypes succeeds or
     * setTypes supplies entries.
     */
    private List<GoodsCatesData> types = new ArrayList<GoodsCatesData>();
    private popItemSelect itemSelect;

    public PullToRefreshListView getListView() {
        return listView;
    }

    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    public TextView getAgain_textView() {
        return again_textView;
    }

    public void setAgain_textView(TextView again_textView) {
        this.again_textView = again_textView;
    }

    public void setcityName(String city) {
        pulldown_TextView_city.setText(city);
    }

    /**
     * The context must be an Activity; any other context fails the cast.
     */
    public RefreshListViewLayout(Context context) {
        super(context);
        ((Activity) getContext()).getLayoutInflater().inflate(
                R.layout.refreshlistviewlayout, this);
    }


    /**
     * Binds every child view the other methods use and gives both header labels the same click
     * handler type. Like the one-argument form, it needs an Activity context.
     */
    public RefreshListViewLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) getContext()).getLayoutInflater().inflate(
                R.layout.refreshlistviewlayout, this);
        mInflater = LayoutInflater.from(getContext());
        popview_layout = (LinearLayout) findViewById(R.id.popview_layout);
        pulldown_TextView_city = (TextView) findViewById(R.id.pulldown_textview_city);
        pulldown_TextView_city.setOnClickListener(new Pop_Listener());
        pulldown_TextView_type = (TextView) findViewById(R.id.pulldown_textview_type);
        pulldown_TextView_type.setOnClickListener(new Pop_Listener());
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Mode.BOTH turns on both pull-down refresh and pull-up load-more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        again_textView = (TextView) findViewById(R.id.again);
        // TextUtils.isEmpty covers both a missing cache entry (null) and an empty one, and either
        // falls back to the generic label.
        if (TextUtils.isEmpty(ACache.get(context).getAsString("city"))) {
            pulldown_TextView_city.setText("城市");
        } else {
            pulldown_TextView_city.setText(ACache.get(context).getAsString(
                    "city"));
        }
    }

    /**
     * xp is read as dp and converted by Utils.DipToPixels. The cast requires listView's layout
     * params to be RelativeLayout.LayoutParams.
     */
    public void SetMarginToTop(int xp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView
                .getLayoutParams();
        layoutParams.setMargins(0, Utils.DipToPixels(getContext(), xp), 0, 0);
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Initial-load state: only the spinner shows, and the still-empty list is hidden.
     */
    public void First_loading() {

        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        again_textView.setVisibility(View.GONE);
    }

    public void First_loaded_Success() {
        // onRefreshComplete stops any pull animation before the list is shown, whether the load
        // came from a pull or a first load.
        listView.onRefreshComplete();// 停止刷新
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        again_textView.setVisibility(View.GONE);
    }

    /**
     * Swaps the list for the retry text showing the given message. The no-argument overload shows
     * the loaddata_nodata string instead.
     */
    public void First_loaded_Failed(String errormessage) {
        listView.onRefreshComplete();
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        again_textView.setVisibility(View.VISIBLE);
        again_textView.setText(errormessage);
    }

    public void First_loaded_Failed() {
        listView.onRefreshComplete();
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        again_textView.setVisibility(View.VISIBLE);
        again_textView.setText(getResources().getString(R.string.loaddata_nodata));
    }

    /**
     * Reload while data is already shown: the list stays visible and shows its header refresh
     * indicator instead of the full-screen spinner.
     */
    public void UnFirst_loading() {
        listView.setVisibility(View.VISIBLE);
        listView.showHeadRefreshing();//自动进入刷新状态
        progressBar.setVisibility(View.GONE);
        again_textView.setVisibility(View.GONE);
    }

    public void UnFirst_loaded_done() {
        listView.onRefreshComplete();
    }

    public void Load_More_Success() {
        listView.onRefreshComplete();
    }

    /**
     * Only stops the footer animation and shows a toast; rows already in the list stay as they
     * are.
     */
    public void Load_More_Failed() {
        listView.onRefreshComplete();
        ToastUtil.showToast(MyApplication.getApplication(), R.string.loadmorefailed);
    }

    public void setpopItemSelect(popItemSelect itemSelect1) {
        itemSelect = itemSelect1;
    }

    /**
     * popup第二级
     */
    public void showPopupWindow_second(View v) {
        // The popup is built on first open. Later opens reuse the window and list but attach a
        // fresh adapter, so the rows match the current types.
        if (null == popupWindow_pulldown) {
            pullDownAdapter = new PullDownAdapter();
            View pop_view = mInflater.inflate(
                    R.layout.popup_city_layout, null);
            list_layout = (LinearLayout) pop_view.findViewById(R.id.listview_Layout);
            pulldown_listView = (ListView) pop_view
                    .findViewById(R.id.pop_listview);
            pop_ProgressBar = (ProgressBar) pop_view.findViewById(R.id.pop_progressbar);
            pulldown_listView.setAdapter(pullDownAdapter);
            popupWindow_pulldown = new PopupWindow(pop_view,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // 点击空白处时，隐藏掉pop窗口
            popupWindow_pulldown.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_pulldown.setOutsideTouchable(true);
            // Being focusable lets the popup receive key events such as Back, which also dismisses
            // it.
            popupWindow_pulldown.setFocusable(true);
            // Anchored below the header bar, not below the tapped view, with no offset.
            popupWindow_pulldown.showAsDropDown(popview_layout, 0, 0);
        } else {
            pullDownAdapter = new PullDownAdapter();
            pulldown_listView.setAdapter(pullDownAdapter);
            popupWindow_pulldown.showAsDropDown(popview_layout, 0, 0);
        }

        // The arrow flips up only if the window actually appeared. The dismiss listener below
        // flips it back down however the popup closes.
        if (popupWindow_pulldown.isShowing()) {
            pulldown_TextView_type.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.title_arrow_up, 0);
        }

        popupWindow_pulldown.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pulldown_TextView_type.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.title_arrow_down, 0);
            }
        });

        // Set again on every open, replacing the previous handler.
        pulldown_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row index is stored before notifying, so the highlight moves at once. The
                // listener gets the category id, not the position, for example 0 for the leading
                // 全部 row.
                center_select = position;
                pulldown_TextView_type.setText(types.get(position).getName());
                pullDownAdapter.notifyDataSetChanged();
                popupWindow_pulldown.dismiss();
                if (itemSelect != null) {
                    itemSelect.ItemSelect(types.get(position).getId());
                }

            }
        });
    }

    /**
     * 下拉菜单Adapter
     */
    class PullDownAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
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
            final PullDownAdapter.ViewHolder viewHolder;
            // Recycled rows are reused through the ViewHolder tag; child views are inflated and
            // looked up only for new rows.
            if (convertView == null) {
                viewHolder = new PullDownAdapter.ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.popup_city_layout_item_city, null);
                viewHolder.name_TextView = (TextView) convertView
                        .findViewById(R.id.name);
                viewHolder.mark_imageview = (TextView) convertView.findViewById(R.id.mark_imageview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PullDownAdapter.ViewHolder) convertView.getTag();
            }
            // Only the row that matches center_select is highlighted.
            if (position == center_select) {
                viewHolder.name_TextView.setTextColor(getResources().getColor(R.color.main_green));
                viewHolder.mark_imageview.setVisibility(GONE);
            } else {
                viewHolder.name_TextView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.mark_imageview.setVisibility(GONE);
            }
            viewHolder.name_TextView.setText(types.get(position).getName());
            return convertView;
        }

        public class ViewHolder {
            public TextView name_TextView;
            public TextView mark_imageview;
        }

    }

    /**
     * Requests the child categories of pCateId; for example, 7 sends the parameter pCateId=7.
     * Popup views are updated only if the popup has already been built. Otherwise types is just
     * filled for the next open.
     */
    public void getTypes(final int pCateId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pCateId", pCateId + "");
        String url = "http://203.0.113.10:8080/shop/mobile/goodsCates.htm";
        GsonRequest<GoodsCatesResult> gsonRequest = new GsonRequest<GoodsCatesResult>(url, GoodsCatesResult.class, new Listener<GoodsCatesResult>() {
            @Override
            public void onSuccess(GoodsCatesResult response, boolean iscache) {
                // A null response does nothing: types, the popup and toasts all stay as they were.
                if (response != null) {
                    // Code 0 is the only success. Any other code hides the popup list and shows
                    // the server's message.
                    if (response.getCode() == 0) {
                        GoodsCatesData goodsCatesData = new GoodsCatesData(0, "全部", pCateId, "");
                        goodsCatesData.setName("全部");
                        goodsCatesData.setId(0);
                        goodsCatesData.setpId(pCateId);
                        // "全部" (id 0, parent pCateId) first, then the categories the answer lists.
                        types.clear();
                        types.add(goodsCatesData);
                        // A missing data block still leaves the single 全部 entry, so the label can
                        // still open the popup.
                        if (response.data != null && response.data.goodsEntity != null) {
                            types.addAll(response.data.goodsEntity);
                        }
                        // list_layout, pop_ProgressBar and pullDownAdapter exist only after the
                        // first popup open, which is why the window is checked for null.
                        if (null != popupWindow_pulldown) {
                            list_layout.setVisibility(View.VISIBLE);
                            pop_ProgressBar.setVisibility(GONE);
                            pullDownAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (null != popupWindow_pulldown) {
                            list_layout.setVisibility(View.GONE);
                            pop_ProgressBar.setVisibility(GONE);
                        }
                        ToastUtil.showToast(getContext(), response.getMsg());
                    }
                }
            }


            @Override
            public void onError(BririvelError error, boolean iscache) {
                // Hides the popup list and spinner, then shows the message VolleyErrorHelper
                // derives from the error.
                if (null != popupWindow_pulldown) {
                    list_layout.setVisibility(View.GONE);
                    pop_ProgressBar.setVisibility(GONE);
                }
                ToastUtil.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                super.onError(error, iscache);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onNetworking(boolean ishavecache) {
                // Called when the request goes to the network: the popup, if built, shows its
                // spinner in place of the list.
                if (null != popupWindow_pulldown) {
                    list_layout.setVisibility(View.GONE);
                    pop_ProgressBar.setVisibility(View.VISIBLE);
                }
                super.onNetworking(ishavecache);
            }
        }, params);
        // A cached answer stays valid for one day. The request is queued under TAG.
        gsonRequest.setCacheExpireTime(TimeUnit.DAYS, 1);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    /**
     * Replaces the list reference. The adapter and click handlers read the field on every call, so
     * they use the new list, and later getTypes calls clear and refill this same object.
     */
    public void setTypes(List<GoodsCatesData> types) {
        this.types = types;
    }

    public void setpopviewLayoutVisible(int visible) {
        popview_layout.setVisibility(visible);
    }

    class Pop_Listener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Request code 102 marks the city choice. The result arrives in the hosting
                // Activity's onActivityResult, not here.
                case R.id.pulldown_textview_city:
                    ((Activity) getContext()).startActivityForResult(new Intent((Activity) getContext(),
                            CityList.class), 102);
                    break;
                case R.id.pulldown_textview_type:
                    // Empty until a successful getTypes, which always leaves at least the 全部 row.
                    if (types.size() == 0) {
                        ToastUtil.showToast(RefreshListViewLayout.this.getContext(), "暂时没有数据，请稍后再试");
                        return;
                    }
                    showPopupWindow_second(v);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the chosen category's id, which is 0 when 全部 is picked.
     */
    public interface popItemSelect {
        void ItemSelect(int categoryId);
    }
}
