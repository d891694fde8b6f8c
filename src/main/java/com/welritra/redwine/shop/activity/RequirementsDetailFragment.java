/*
 * Shows one requirement passed in the arguments under "data" and lets its owner close it while it
 * is open. onCreate reads the Requirements object, and initview binds the views and calls update,
 * which fills the texts, picks the status label and button state, and hands the comma-separated
 * imgPath to the header pager. Pressing the button sends a close request, and a successful reply's
 * data is rendered again through update. onDestroy reports callOnFinish with TAG whenever the
 * screen goes away.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.BannerData;
import com.welritra.redwine.dao.Requirements;
import com.welritra.redwine.dao.RequirementsReslult;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.DetailHeadViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 需求详情
 * 
 */
public class RequirementsDetailFragment extends BaseFragment implements OnClickListener {

    /**
     * Returned by getMyTag, used as the Volley tag of the close request and as the key given to
     * callOnFinish in onDestroy.
     */
    public static final String TAG = "RequirementsDetailActivity";

    @Override
    public String getMyTag() {
        return TAG;
    }

    private DetailHeadViewPager headViewPager;

    private TextView title_TextView;
    private TextView desc_TextView;
    private TextView name_TextView;
    private TextView mobile_TextView;
    private TextView type_TextView;
    private Button submit_Button;

    /**
     * Requirement from the arguments; update reads imgPath from this field and task reads its id,
     * even when update is called with a newer object from the server.
     */
    private Requirements data;
    private int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment needs a serialized Requirements under "data", because initview passes this
        // field straight to update, which dereferences it.
        if (getArguments() != null) {
            data = (Requirements) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.requirement_detail_layout, container, false);

        initview(view);
        return view;
    }

    protected void initview(View view) {
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);

        TextView right_Button = (TextView) view.findViewById(R.id.right_btn);
        right_Button.setVisibility(View.GONE);

        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText("需求详情");

        headViewPager = (DetailHeadViewPager) view.findViewById(R.id.head_viewpager);
        title_TextView = (TextView) view.findViewById(R.id.title_textview);
        desc_TextView = (TextView) view.findViewById(R.id.desc_textview);
        name_TextView = (TextView) view.findViewById(R.id.name_textview);
        mobile_TextView = (TextView) view.findViewById(R.id.mobile_textview);
        type_TextView = (TextView) view.findViewById(R.id.type_textview);

        submit_Button = (Button) view.findViewById(R.id.submit_button);
        submit_Button.setOnClickListener(this);

        // Runs once the views exist, so data must already have been set in onCreate.
        update(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                backFragment();
                break;
            case R.id.submit_button:
                task();
                break;
            default:
                break;
        }
    }

    /**
     * Status 0 shows as in progress and any other value as completed. The button, labelled close,
     * stays visible only when the status is 0 and the requirement's userId equals the logged-in
     * user's id; otherwise it is hidden.
     */
    private void update(Requirements requirements) {
        title_TextView.setText(requirements.getName());
        desc_TextView.setText(requirements.getDescrition());
        name_TextView.setText(requirements.getReqUserName());
        mobile_TextView.setText(requirements.getMobile());
       
        if (requirements.getReqStatus() == 0) {
            type_TextView.setText("进行中");
        }
        else {
            type_TextView.setText("已完成");
        }
        if (requirements.getReqStatus() == 0 && requirements.getUserId() ==Utils.getUser().getId()) {
            submit_Button.setText("关闭");
        }
        else {
            submit_Button.setVisibility(View.GONE);
        }
        
        // Each comma-separated entry of imgPath becomes a BannerData with an empty remark, for
        // example "a.jpg,b.jpg" yields two pages; an empty or null path leaves the pager
        // untouched.
        String img = data.getImgPath();
        String[] imgpath = null;
        if (!TextUtils.isEmpty(img)) {
            imgpath = img.split(",");
        }

        if (imgpath != null && imgpath.length > 0) {
            ArrayList<BannerData> banners = new ArrayList<BannerData>();
            for (int i = 0; i < imgpath.length; i++) {
                BannerData bannerData = new BannerData();
                bannerData.setUrl(imgpath[i]);
                bannerData.setRemark("");
                banners.add(bannerData);
            }

            headViewPager.Loading(banners);
        }
    }

    /**
     * 关闭需求
     */
    private void task() {
        // Sends the user id, the requirement id and status 1 to the close endpoint; only a forced
        // update is set on this request.
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "http://203.0.113.10:8080/app/mobile/shutdownReq.htm";
        params.put("userId", Utils.getUser().getId() + "");
        params.put("reqId", data.getId() + "");
        params.put("status", "1");

        GsonRequest<RequirementsReslult> gsonRequest = new GsonRequest<RequirementsReslult>(
                url,
                RequirementsReslult.class, new Listener<RequirementsReslult>() {

                    @Override
                    public void onSuccess(RequirementsReslult response, boolean iscache) {
                        DismissLoadDialog();
                        if (response != null) {
                            if (response.getCode() == 0) {
                                // Renders the requirement the server returned, which hides the
                                // button once its status is no longer 0.
                                update(response.getData());
                                ToastUtil.showToast(getActivity(), response.getMsg());
                            }
                            else {
                                ToastUtil.showToast(getActivity(), response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(BririvelError error, boolean iscache) {
                        DismissLoadDialog();
                        ToastUtil.showToast(getActivity(),
                                VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        ShowLoadDialog("正在处理，请稍后...");
                        super.onNetworking(ishavecache);
                    }
                }, params);

        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    @Override
    public void onDestroy() {
        // Tells the listener registered for this TAG that the screen is gone, whether or not
        // anything was closed.
        callOnFinish(TAG, null);
        super.onDestroy();
    }
}
