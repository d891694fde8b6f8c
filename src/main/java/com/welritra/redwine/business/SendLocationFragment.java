/*
 * Collects a driver name and phone for one sub-order and submits them as a local delivery,
 * remembering drivers whose submission succeeded. onCreate reads the id from the arguments and
 * loads drivers saved earlier from the ACache entry "driver.json" into data. A popup listing those
 * names opens when an empty name field is tapped or when either field becomes empty, and closes
 * when a field gains text. Picking a row fills both fields. After a successful submit, saveDriver
 * appends a new name/phone pair to data and rewrites the cache entry, so the driver is offered the
 * next time.
 */
package com.welritra.redwine.business;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserListResult;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 订单详情->订单配送-> 本地
 */
public class SendLocationFragment extends BaseFragment{
    public static final String TAG = "SendLocationFragment";

    @Override
    public String getMyTag() {
        return TAG;
    }

    private PopupWindow popupWindow_pulldown;
    private LayoutInflater mInflater;
    private LinearLayout popview_layout;
    private ListView pulldown_listView;
    private PullDownAdapter pullDownAdapter;
    private int center_select = 0;

    private EditText name_Edittext;//司机姓名
    private EditText mobile_EditText;//司机手机号
    private Button submit_button;//提交

    private int id;//传递进来的订单id

    /**
     * Starts as an empty list and is replaced by the cached drivers if any exist. The adapter, the
     * popup and saveDriver all share this one list, and saveDriver changes it in place.
     */
    private ArrayList<UserData> data = new ArrayList<>();
    /**
     * Created in initdata and reused by saveDriver for serialising, so saveDriver depends on
     * onCreate having run.
     */
    private Gson gson;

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
        id = getArguments().getInt("id");
        // The cached value is JSON in the UserListResult shape, the same shape saveDriver writes.
        String mString = ACache.get(getActivity()).getAsString("driver.json");
        gson = new Gson();
        // A missing or empty entry leaves data empty, and every path that opens the popup checks
        // data.size()>0.
        if (!TextUtils.isEmpty(mString)) {
            data = gson.fromJson(mString, UserListResult.class).getData();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        View view = inflater.inflate(R.layout.business_send_location_layout, container, false);
        popview_layout = (LinearLayout) view.findViewById(R.id.popview_layout);
        name_Edittext = (EditText) view.findViewById(R.id.name_Edittext);
        mobile_EditText = (EditText) view.findViewById(R.id.mobile_EditText);
        submit_button = (Button) view.findViewById(R.id.submit_button);

        // A tap opens the list only when the name field is empty and at least one driver is saved;
        // changes while typing are handled by the watcher below.
        name_Edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(name_Edittext.getText().toString().length() == 0 && data.size()>0){
                    showPopupWindow();
                }

            }
        });
        name_Edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Posting delays the show or dismiss until the current text change has finished.
                // The Handler is bound to the thread running the watcher.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Typing a first character closes the popup. Deleting the last character
                        // reopens it if saved drivers exist.
                        if(s.length()>0){
                            // Null check, because text can change before the popup has ever been
                            // built.
                            if(popupWindow_pulldown != null && popupWindow_pulldown.isShowing())
                                popupWindow_pulldown.dismiss();
                        }else if(s.length()==0){
                            if(data.size()>0){
                                showPopupWindow();
                            }
                        }
                    }
                });
            }
        });
        // Same rules as the name field. Clearing the phone also reopens the popup, still anchored
        // below the name field.
        mobile_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(s.length()>0){
                            if(popupWindow_pulldown != null && popupWindow_pulldown.isShowing())
                                popupWindow_pulldown.dismiss();
                        }else if(s.length()==0){
                            if(data.size()>0){
                                showPopupWindow();
                            }
                        }
                    }
                });
            }
        });
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        final String name = name_Edittext.getText().toString().trim();
        final String mobile = mobile_EditText.getText().toString().trim();

        // Both fields are trimmed and required; if either is blank, no request is sent.
        if(name.equals("")||mobile.equals("")){
            ToastUtil.showToast(getActivity(),"请输入完整信息");
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("subOrderId",id+"");//子订单id
        params.put("driverName",name);//司机
        params.put("driverMobile",mobile);//司机电话
        params.put("logisticsCompany","");//物流公司
        params.put("logisticsNo","");//快递单号
        // Local delivery sends type "1" with empty courier fields.
        params.put("type","1");//1本地配送
        params.put("userId",String.valueOf(Utils.getUser().getId()));

        GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>("http://203.0.113.10:8080/shop/mobile/send.htm",
                MyResult.class, new Listener<MyResult>() {
            @Override
            public void onSuccess(MyResult result, boolean iscache) {
                DismissLoadDialog();
                if (result != null) {
                    if (result.getCode() == 0){
                        // The driver is remembered only on result code 0, before the host is told
                        // to finish.
                        saveDriver(name, mobile);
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
                super.onError(error, iscache);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onNetworking(boolean ishavecache) {
                ShowLoadDialog("正在提交，请稍后...");
                super.onNetworking(ishavecache);
            }
        }, params);
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    /**
     * @MethodName: saveDriver
     * @Description：保存配送司机信息
     * @param name
     * @param mobile
     */
    private void saveDriver(String name,String mobile) {
        // Set when any saved entry matches both name and mobile exactly. For example, with
        // ("Li","100") saved, submitting ("Li","200") counts as new and is added.
        boolean issave = false;//true == 已保存过
        for(int i=0;i<data.size();i++){
            if(data.get(i).getRealName().equals(name)&&data.get(i).getUserNumber().equals(mobile)){
                issave = true;
            }
        }
        if(!issave){//将新增信息保存
            UserData userdata = new UserData();
            userdata.setRealName(name);
            userdata.setUserNumber(mobile);
            data.add(userdata);

            UserListResult listResult = new UserListResult();
            listResult.setData(data);
            // The whole list, including the new entry, is written back under the same key that
            // initdata reads.
            ACache.get(getActivity()).put("driver.json",gson.toJson(listResult));
        }
    }

    public void showPopupWindow() {
        // The popup is as wide as the name field. It is shown below that field, shifted right by
        // the field's getLeft() pixels.
        if (popupWindow_pulldown == null) {// 第一次展示,显示本地的数据
            pullDownAdapter = new PullDownAdapter();
            View pop_view = mInflater.inflate(
                    R.layout.popup_city_layout, null);
            pulldown_listView = (ListView) pop_view
                    .findViewById(R.id.pop_listview);
            pulldown_listView.setAdapter(pullDownAdapter);
            popupWindow_pulldown = new PopupWindow(pop_view,
                    name_Edittext.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow_pulldown.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_pulldown.setOutsideTouchable(true);
            popupWindow_pulldown.setFocusable(true);
            popupWindow_pulldown.showAsDropDown(name_Edittext, name_Edittext.getLeft(),
                    0);
        }else{
            pullDownAdapter = new PullDownAdapter();
            pulldown_listView.setAdapter(pullDownAdapter);
            popupWindow_pulldown.showAsDropDown(name_Edittext, name_Edittext.getLeft(),
                    0);
        }
        popupWindow_pulldown.isShowing();

        popupWindow_pulldown
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });

        // Position indexes data. Setting the name text fires the watcher, which posts another
        // dismiss; the direct dismiss below closes the popup anyway.
        pulldown_listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        center_select = position;
                        name_Edittext.setText(
                                data.get(position).getRealName()
                        );
                        mobile_EditText.setText(
                                data.get(position).getUserNumber()+""
                        );
                        pullDownAdapter.notifyDataSetChanged();
                        popupWindow_pulldown.dismiss();
                    }
                });
    }

    /**
     * Reads data from the fragment at draw time. Every row is drawn in black, whatever
     * center_select holds.
     */
    class PullDownAdapter extends BaseAdapter {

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
                convertView = mInflater.inflate(R.layout.popup_city_layout_item_city, null);
                holder.name_TextView = (TextView) convertView.findViewById(R.id.name);
                holder.mark_imageview = (TextView) convertView.findViewById(R.id.mark_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mark_imageview.setVisibility(View.GONE);
            holder.name_TextView.setTextColor(getActivity().getResources().getColor(R.color.black));
            // Only the real name is listed; the phone appears only after a row is picked.
            holder.name_TextView.setText(data.get(position).getRealName()+"");
            return convertView;
        }

        public class ViewHolder {
            public TextView name_TextView;
            public TextView mark_imageview;

        }
    }
}
