/*
 * Collects a courier company and tracking number for one sub-order and submits them as a courier
 * shipment. onCreate reads the sub-order id from the fragment arguments, and onCreateView loads
 * the company names from a string-array resource. Tapping the company text opens a popup list
 * built from those names. Picking a row stores its index in center_select, copies the name into
 * the text view and closes the popup. send reads both fields, posts them with empty driver fields,
 * and on result code 0 tells the host through callOnFinish.
 */
package com.welritra.redwine.business;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 订单详情->订单配送-> 物流
 */
public class SendExpressageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returned by getMyTag, used as the tag when queuing the request, and passed as the flag to
     * callOnFinish.
     */
    public static final String TAG = "SendExpressageFragment";

    @Override
    public String getMyTag() {
        return TAG;
    }

    private PopupWindow popupWindow_pulldown;
    private LayoutInflater mInflater;
    private LinearLayout popview_layout;
    private ListView pulldown_listView;
    private PullDownAdapter pullDownAdapter;
    /**
     * Index of the row drawn in green. It starts at 0, so the first company is highlighted even
     * before the user has picked one.
     */
    private int center_select = 0;
    private TextView pulldown_textview_company;//选择物流公司

    private EditText code_EditText;//物流单号
    private Button submit_button;//提交

    /**
     * Sub-order id read from the arguments. It is sent as subOrderId.
     */
    private int id;//传递进来的订单id
    /**
     * Replaced in onCreateView by the resource list. Popup row positions map one-to-one onto
     * indexes in this list.
     */
    private List<String> types = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initdata();
    }

    /**
     * @MethodName: initdata
     * @Description: 初始化数据
     */
    private void initdata() {
        // The host puts the id under "id" before attaching this fragment. Bundle.getInt yields 0
        // when the key is absent.
        id = getArguments().getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because the popup and its rows are inflated later with this inflater, so
        // showPopupWindow relies on onCreateView having run.
        this.mInflater = inflater;
        View view = inflater.inflate(R.layout.business_send_expressage_layout, container, false);
        popview_layout = (LinearLayout) view.findViewById(R.id.popview_layout);
        pulldown_textview_company = (TextView) view.findViewById(R.id.pulldown_textview_company);
        pulldown_textview_company.setOnClickListener(this);
        code_EditText = (EditText) view.findViewById(R.id.code_EditText);
        submit_button = (Button) view.findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Loaded before the view is returned, so the list is filled before any tap can open the
        // popup.
        types = Arrays.asList(getResources().getStringArray(R.array.express_company));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pulldown_textview_company:
                // Only the company text view is routed here; the submit button has its own
                // listener.
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }

    //弹出选择物流公司的pop
    public void showPopupWindow(View v) {
        // The first call builds the popup and its list view once. Later calls reuse them but
        // attach a fresh adapter, so row colours reflect the current center_select.
        if (popupWindow_pulldown == null) {// 第一次展示
            pullDownAdapter = new PullDownAdapter();
            View pop_view = mInflater.inflate(
                    R.layout.popup_city_layout, null);
            pulldown_listView = (ListView) pop_view
                    .findViewById(R.id.pop_listview);
            pulldown_listView.setAdapter(pullDownAdapter);
            // Fills the parent in both directions and is shown below popview_layout with no
            // offset.
            popupWindow_pulldown = new PopupWindow(pop_view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Giving the window a background together with outside-touchable and focusable lets a
            // touch outside or the back key dismiss it.
            popupWindow_pulldown.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_pulldown.setOutsideTouchable(true);
            popupWindow_pulldown.setFocusable(true);
            popupWindow_pulldown.showAsDropDown(popview_layout, 0,
                    0);
        }else{
            pullDownAdapter = new PullDownAdapter();
            pulldown_listView.setAdapter(pullDownAdapter);
            popupWindow_pulldown.showAsDropDown(popview_layout, 0, 0);
        }
        popupWindow_pulldown.isShowing();

        popupWindow_pulldown
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });

        // Set again on every show. Position indexes types directly; for example, tapping the third
        // row sets center_select to 2 and shows types.get(2).
        pulldown_listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        center_select = position;
                        pulldown_textview_company.setText(
                                types.get(position)
                        );
                        // Redraws the rows so the green highlight moves to the chosen row before
                        // the popup closes.
                        pullDownAdapter.notifyDataSetChanged();
                        popupWindow_pulldown.dismiss();
                    }
                });
    }

    private void send() {
        // The company is taken from the text view's current text, not looked up through
        // center_select.
        final String logisticsCompany = pulldown_textview_company.getText().toString().trim();
        final String logisticsNo = code_EditText.getText().toString().trim();

        // Both values are trimmed first, so whitespace-only input also counts as missing and no
        // request is sent.
        if(logisticsCompany.equals("")||logisticsNo.equals("")){
            ToastUtil.showToast(getActivity(),"请输入完整信息");
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        // String concatenation turns the int into text, for example 57 becomes "57".
        params.put("subOrderId",id+"");//子订单id
        params.put("logisticsCompany",logisticsCompany);//物流公司
        params.put("logisticsNo",logisticsNo);//快递单号
        params.put("driverName","");//司机
        params.put("driverMobile","");//司机电话
        // Courier shipments send type "2" with empty driver fields, so the server gets the same
        // key set as from the local form.
        params.put("type","2");//1本地配送，2物流配送
        params.put("userId",String.valueOf(Utils.getUser().getId()));

        GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>("http://203.0.113.10:8080/shop/mobile/send.htm",
                MyResult.class, new Listener<MyResult>() {
            @Override
            public void onSuccess(MyResult result, boolean iscache) {
                DismissLoadDialog();
                // A null result only closes the loading dialog, with no message.
                if (result != null) {
                    // Code 0 means success. The server's message is shown in both branches, but
                    // only success closes the host.
                    if (result.getCode() == 0){
                        ToastUtil.showToast(getActivity(),result.getMsg());
                        Bundle bundle = new Bundle();
                        callOnFinish(TAG,bundle);
                    }else{
                        ToastUtil.showToast(getActivity(), result.getMsg());
                    }
                }
            }

            @Override
            public void onError(BririvelError error, boolean iscache) {
                DismissLoadDialog();
                ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
                // The fragment's own dialog and toast handling runs before the base listener's.
                super.onError(error, iscache);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onNetworking(boolean ishavecache) {
                // The loading dialog opens when the request goes to the network and is closed in
                // both onSuccess and onError.
                ShowLoadDialog("正在提交，请稍后...");
                super.onNetworking(ishavecache);
            }
        }, params);
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    /**
     * Reads types and center_select from the fragment at draw time, so getCount follows the loaded
     * list.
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.popup_city_layout_item_city, null);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.name);
                holder.mark_imageview = (TextView) convertView.findViewById(R.id.mark_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The selected row is drawn green and all others black.
            if (position == center_select) {
                holder.name_TextView.setTextColor(getResources().getColor(R.color.main_green));
                holder.mark_imageview.setVisibility(View.GONE);
            } else {
                holder.name_TextView.setTextColor(getResources().getColor(R.color.black));
                holder.mark_imageview.setVisibility(View.GONE);
            }
            holder.name_TextView.setText(types.get(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView name_TextView;
            public TextView mark_imageview;

        }
    }
}
