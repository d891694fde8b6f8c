/*
 * Shows a paged list of requirements fetched as JSON, either every user's or, when the "ismyself"
 * extra is true, only the current user's, which also enables a publish button. One method, task,
 * does every load and takes a state code: 0 for the first load or a retry, 2 for pull-down refresh
 * and 5 for pull-up load-more. The response callbacks replace or append to the shared data list,
 * which both the adapter and the item click handler read. The page field is shared between the
 * pull gestures and those callbacks. The add fragment opened by the publish button reports back
 * through onFinish, which triggers a refresh from page 1. Tapping a row opens a detail fragment.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.dao.Requirements;
import com.welritra.redwine.dao.RequirementsListReslult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

public class RequirementsActivity extends BaseFragmentActivity
        implements View.OnClickListener, OnFinishListener {

    public static final int ADDREQUEST = 150;
    public static final int BACKRESULT = 151;
    public static final String TAG = "RequirementsActivity";

    @Override
    public String getMyTag() {
        return TAG;
    }

    /**
     * Backing list for the adapter, mutated only inside the request callbacks; row positions in
     * MyAdapter index straight into it.
     */
    private ArrayList<Requirements> data = new ArrayList<Requirements>();
    private LayoutInflater mInflater;

    private RefreshListViewLayout refreshListViewLayout;
    private MyAdapter adapter;
    private boolean ishomeList;
    /**
     * One-based page number sent as curPage; it is moved before each paged request and moved back
     * if that request fails.
     */
    private int page = 1;
    private boolean ismyself;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so without the extra the screen lists everyone's requirements and
        // hides the publish button.
        ismyself = getIntent().getBooleanExtra("ismyself", false);
        mInflater = LayoutInflater.from(this);

        setContentView(R.layout.common_listview_layout);

        ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView right_View = (TextView) findViewById(R.id.right_btn);
        TextView title_View = (TextView) findViewById(R.id.title_text);

        if (ismyself) {
            // Only in the user's own list does the right button appear ("publish") and route to
            // onClick, under the title "my requirements"; otherwise the title reads "requirements
            // display".
            right_View.setText("发布");
            right_View.setVisibility(View.VISIBLE);
            right_View.setOnClickListener(this);
            title_View.setText("我的需求");
        } else {
            right_View.setVisibility(View.GONE);
            title_View.setText("需求展示");
        }

        refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.listviewlayout);
        refreshListViewLayout.setpopviewLayoutVisible(View.GONE);
        PullToRefreshListView mPullRefreshListView = refreshListViewLayout.getListView();
        refreshListViewLayout.getAgain_textView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reruns the state-0 load, which clears the list and shows the
                        // first-load indicators again.
                        task(0);
                    }
                });
        // Set a listener to be invoked when the list should be refreshed.

        ListView listview = mPullRefreshListView.getRefreshableView();
        // OnRefreshListener2 gives separate callbacks for the two pull directions, so refresh and
        // load-more can set page differently.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always restarts from the first page, and state 2 then replaces the
                // whole list.
                page = 1;
                task(2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is advanced before the request so curPage asks for the next page; e.g.
                // after page 2 is shown, pulling up requests 3.
                page++;
                task(5);
            }
        });

        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ItemListener());
        task(0);
    }

    /**
     * state picks both the indicator calls and how results merge: 0 clears then replaces, 2
     * replaces, 5 appends; the callbacks capture it, so each request keeps its own mode.
     */
    private void task(final int state) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        if (ismyself) {
            // The user's own list carries the user id in the query string, while the page travels
            // in params.
            url = "http://203.0.113.10:8080/shop/mobile/requirements.htm?userId=" + Utils.getUser().getId();
        } else {
            url = "http://203.0.113.10:8080/shop/mobile/requirements.htm";
        }
        params.put("curPage", page + "");

        GsonRequest<RequirementsListReslult> gsonRequest = new GsonRequest<RequirementsListReslult>(
                url, RequirementsListReslult.class,
                new Listener<RequirementsListReslult>() {
                    @Override
                    public void onNetworking(boolean ishavecache) {
                        // Only the initial load empties the list up front; the ishavecache flag
                        // chooses which loading indicator the layout shows.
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
                    public void onSuccess(RequirementsListReslult response, boolean iscache) {
                        // A nonzero code is a server-side refusal; its message is toasted and no
                        // rows are changed.
                        if (response.getCode() == 0) {

                            if (state == 0) {
                                // State 0 can receive a cached response first; that one just fills
                                // the list, while the later network response also reports success
                                // to the layout and flags an empty result as a failed load.
                                if (iscache) {
                                    data.clear();
                                    data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshListViewLayout.First_loaded_Success();
                                    data.clear();
                                    data.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                    if (data.size() == 0) {
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }

                            // Refresh replaces the list, so rows from deeper pages are dropped and
                            // the list shows only page 1.
                            if (state == 2) {
                                refreshListViewLayout.UnFirst_loaded_done();
                                data.clear();
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                            }

                            // Load-more appends; an empty page toasts a "nothing more" message but
                            // keeps the existing rows.
                            if (state == 5) {
                                refreshListViewLayout.UnFirst_loaded_done();

                                if (response.getData().size() == 0) {

                                    ToastUtil.showToast(RequirementsActivity.this,
                                            R.string.loadmoreNull);
                                }
                                data.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                if (data.size() == 0) {
                                    refreshListViewLayout.First_loaded_Failed();
                                }
                            }
                        } else {
                            ToastUtil.showToast(RequirementsActivity.this, response.getMsg());
                            if (state == 0) {
                                // For state 0 a refused cached response marks the load failed
                                // outright; a refused network response ends loading and marks
                                // failure only when no rows are shown.
                                if (iscache) {
                                    refreshListViewLayout.First_loaded_Failed();
                                } else {
                                    refreshListViewLayout.UnFirst_loaded_done();
                                    if (data.size() == 0) {
                                        refreshListViewLayout.First_loaded_Failed();
                                    }
                                }
                            }

                            if (state == 2) {
                                refreshListViewLayout.UnFirst_loaded_done();
                            }

                            if (state == 5) {
                                // Undoes the increment from the pull-up, so the next pull asks for
                                // the same page again; e.g. page 3 fails, page returns to 2, the
                                // next pull requests 3.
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
                        // Same rollback as the refused case, so a failed load-more can be retried
                        // without skipping a page.
                        if (state == 5) {
                            page--;
                        }
                        // Loading is ended for every state, and an empty list is reported as a
                        // failed load so the retry view can take over.
                        refreshListViewLayout.UnFirst_loaded_done();
                        if (data.size() == 0) {
                            refreshListViewLayout.First_loaded_Failed();
                        }

                        ToastUtil.showToast(RequirementsActivity.this,
                                VolleyErrorHelper.getMessage(error, RequirementsActivity.this));
                        super.onError(error, iscache);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                }, params);

        // Refresh and load-more are forced to update, while the initial load is not, which is why
        // only state 0 handles a cached response.
        if (state == 2 || state == 5) {
            gsonRequest.setForceUpdate(true);
        }

        // Requests are queued under TAG, the same tag this activity reports from getMyTag.
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // The add fragment reports back through onFinish with its own tag, which triggers
                // the reload.
                RequirementsAddFragment requirementsAddFragment = new RequirementsAddFragment();
                requirementsAddFragment.setOnFinishListener(this);
                addFragment(
                        R.id.root_layout,
                        requirementsAddFragment,
                        TAG,
                        "RequirementsAddFragment");
                break;
        }
    }

    /**
     * Rows come straight from data; getItem and getItemId are not used by the click handler below.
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
            // A recycled row reuses the views found once and kept in its tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.requirement_list_item_layout, null);
                holder.head_imageview = (ImageView) convertView.findViewById(R.id.head_imageview);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.title_textview);
                holder.desc_TextView = (TextView) convertView.findViewById(R.id.desc_textview);
                holder.type_textview = (TextView) convertView.findViewById(R.id.type_textview);
                holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String img = data.get(position).getImgPath();
            String[] imgpath = null;
            // imgPath may hold several comma-separated relative paths; only the first is shown,
            // prefixed with the server's shop path.
            if (!TextUtils.isEmpty(img)) {
                imgpath = img.split(",");
            }

            if (imgpath != null && imgpath.length > 0) {
                VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/shop/" + imgpath[0],
                        holder.head_imageview,
                        ImageLoaderManager.getInstance()
                                .getNormalOptions());
            } else {
                // Clearing the image matters because rows are recycled; without it a row with no
                // image would keep the previous row's picture.
                holder.head_imageview.setImageDrawable(null);
            }

            holder.name_TextView.setText(data.get(position).getName());
            holder.desc_TextView.setText(data.get(position).getDescrition());

            // A reqStatus of 0 shows "in progress"; any other value shows "completed".
            if (data.get(position).getReqStatus() == 0) {
                holder.type_textview.setText("进行中");
            } else {
                holder.type_textview.setText("已完成");
            }
            holder.time_textview.setText(data.get(position).getCreateDate());
            return convertView;
        }

        public class ViewHolder {

            private ImageView head_imageview;
            private TextView name_TextView;
            public TextView desc_TextView;
            public TextView type_textview;
            public TextView time_textview;
        }
    }

    class ItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RequirementsDetailFragment requirementsDetailFragment = new RequirementsDetailFragment();
            requirementsDetailFragment.setOnFinishListener(RequirementsActivity.this);
            Bundle bundle = new Bundle();
            // The click position is one ahead of the data index, so position 1 opens data.get(0);
            // this assumes one header row precedes the data rows.
            bundle.putSerializable("data", data.get(position - 1));
            requirementsDetailFragment.setArguments(bundle);
            // This tag differs from the one onFinish checks, so closing the detail view does not
            // reload the list.
            addFragment(R.id.root_layout, requirementsDetailFragment, TAG,
                    "RequirementsDetailActivity");
        }
    }

    @Override
    public void onFinish(String flag, Bundle data) {
        // Only the add fragment's finish reloads; any other flag is ignored.
        if (flag.equals("RequirementsAddFragment")) {
            // The reload is posted to run on a later message-loop turn rather than inside
            // onFinish, then restarts from page 1 as a refresh so the newly published item can
            // appear.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    page = 1;
                    task(2);
                }
            });
        }
    }

}
