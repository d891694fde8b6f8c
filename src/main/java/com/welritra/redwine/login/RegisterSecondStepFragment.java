/*
 * Drives the second step of a phone sign-up or password reset: the user enters the texted code and
 * a new password, and the form is posted to one of two endpoints. Fragment arguments supply the
 * phone, an expected code, a user type and a reset flag, and these decide which fields show and
 * where a submit goes. A 60-second countdown locks the resend button when the view is built, and
 * again each time a resend request reaches the network. After a successful sign-up, ToNextFragment
 * routes by user type; a successful reset pops every login fragment. An SMS receiver registered in
 * onStart fills the code field from incoming messages and is unregistered in onDestroy.
 */
package com.welritra.redwine.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.ZXing.Scanning.CaptureActivity;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.base.fragment.control.LoginFragmentManager;
import com.welritra.redwine.business.InfoFragment;
import com.welritra.redwine.dao.MyResult;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.dao.VerifyResult;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.MyConstant;
import com.welritra.redwine.utils.SMSBroadcastReceiver;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

public class RegisterSecondStepFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "RegisterSecondStepFragment";
    /**
     * Read from the arguments; when true, submit goes to the reset endpoint, the invitation field
     * is hidden, and no inviteID or userType is sent.
     */
    private boolean isforget_password;
    /**
     * Stays 1 only when there are no arguments at all; if arguments exist without "usertype",
     * Bundle.getInt gives 0, which matches no branch in ToNextFragment.
     */
    private int usertype = 1;
    private LinearLayout invitation_view;
    private Button verify_Button, submit_Button;
    /**
     * phone and code come from the arguments and may be null if absent; verify holds the trimmed
     * code-field text captured by SetPassword.
     */
    private String phone, code, verify;
    private EditText invitation_EditText, verify_EditText, password_EditText,
            password_sure_EditText;

    /**
     * One timer is shared by the start in initview and the restart in getVerfiy's onNetworking,
     * and it is cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so these fields are already set when the base
        // class's onCreate runs.
        initdata();
        super.onCreate(savedInstanceState);
    }

    private void initdata() {
        if (getArguments() != null) {
            isforget_password = getArguments()
                    .getBoolean("isforget_password");
            usertype = getArguments().getInt("usertype");
            // A missing key leaves the field null, and a non-String value makes the cast throw
            // ClassCastException.
            phone = (String) getArguments().get("phone");
            code = (String) getArguments().get("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_second_layout,
                container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        ImageButton back_Button = (ImageButton) view
                .findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        TextView right_View = (TextView) view.findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText("手机验证码");

        invitation_view = (LinearLayout) view.findViewById(R.id.invitation_view);
        invitation_EditText = (EditText) view
                .findViewById(R.id.invitation_edittext);
        verify_EditText = (EditText) view.findViewById(R.id.verify_edittext);
        password_EditText = (EditText) view.findViewById(R.id.password_edittext);
        password_sure_EditText = (EditText) view.findViewById(R.id.password_sure_edittext);

        verify_Button = (Button) view.findViewById(R.id.verify_button);
        submit_Button = (Button) view.findViewById(R.id.submit_button);
        verify_Button.setOnClickListener(this);
        submit_Button.setOnClickListener(this);
        view.findViewById(R.id.invitation_btn).setOnClickListener(this);

        // User types 5, 3 and 6 hide the whole invitation row; every other type keeps it.
        if (usertype == 5 || usertype == 3 || usertype == 6) {
            invitation_view.setVisibility(View.GONE);
        }

        // Reset mode relabels submit and hides the invitation edit text; the surrounding row stays
        // unless the user-type check above already hid it.
        if (isforget_password) {
            submit_Button.setText("确认");
            invitation_EditText.setVisibility(View.GONE);
            view.findViewById(R.id.invitation_edittext).setVisibility(View.GONE);
        }
        // 60000 ms total with a tick every 1000 ms, so the resend button is disabled for the first
        // minute after the view appears.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        time.start();// 开始计时

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                backFragment();
                break;
            case R.id.submit_button:
                close_key();
                SetPassword();
                break;
            case R.id.verify_button:
                close_key();
                getVerfiy();
                break;
            case R.id.invitation_btn:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 1 is matched in onActivityResult to pick up the scanned text.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned intent is used. Every occurrence of
        // MyConstant.downUrl is removed, so a scan of that value followed by an ID leaves just the
        // ID in the field.
        if (requestCode == 1 && data != null) {
            String code = data.getStringExtra("code");
            code = code.replace(MyConstant.downUrl, ""); // 去除二维码URL的无用信息
            invitation_EditText.setText(code);
        }
    }
    /**
     * 获取验证码
     */
    private void getVerfiy() {
        // Only the phone number is sent; the code itself comes back by SMS.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        GsonRequest<VerifyResult> gsonRequest = new GsonRequest<VerifyResult>(
                "http://203.0.113.10:8080/app/mobile/serCode.htm", VerifyResult.class,
                new Listener<VerifyResult>() {
                    @Override
                    public void onSuccess(VerifyResult response, boolean iscache) {
                        DismissLoadDialog();
                        // A null response is ignored, code 0 passes silently, and any other code
                        // shows the server's message.
                        if (response != null) {
                            if(response.getCode()!= 0){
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
                        // CountDownTimer.start restarts from the full 60 s, so each resend that
                        // reaches the network relocks the button for another minute.
                        time.start();
                        super.onNetworking(ishavecache);
                    }
                }, params);
        // A zero cache lifetime plus forced update are set for every resend request.
        gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
    }

    /**
     * 设置密码
     */
    private void SetPassword() {
        // All four inputs are trimmed, so a password padded with spaces is sent without them and a
        // blank-only field counts as empty.
        verify = verify_EditText.getText().toString().trim();
        String password = password_EditText.getText().toString().trim();
        String invitation = invitation_EditText.getText().toString().trim();
        String password_sure = password_sure_EditText.getText().toString().trim();

        // This repeats the row hiding for types 5 and 3 on each submit; type 6 is not included
        // here.
        if (usertype == 5 || usertype == 3) {
            invitation_view.setVisibility(View.GONE);
        }

        // An empty code, password or confirmation stops the submit; the invitation may be empty
        // and is then sent as an empty string.
        if (TextUtils.isEmpty(verify) || TextUtils.isEmpty(password) || TextUtils.isEmpty(password_sure)) {
            ToastUtil.showToast(getActivity(), "请输入完整信息");
        } else {
            // 验证码不符时只提示，不中断提交
            if (!TextUtils.isEmpty(code) && !verify.equals(code)) {
                ToastUtil.showToast(getActivity(), "验证码错误,请重新输入");
            }
            // The match check comes before the length check, and only lengths under 6 are refused:
            // "abcde" is rejected, "abcdef" passes.
            if (!password.equals(password_sure)) {
                ToastUtil.showToast(getActivity(), "两次密码不一致");
            } else if (password.length() < 6) {
                ToastUtil.showToast(getActivity(), "密码长度必须大于6位数");
            } else {

                String url;
                // Both modes send mobile, verifynumber and password; sign-up also adds inviteID
                // and userType as a decimal string, e.g. 2 becomes "2".
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                params.put("verifynumber", verify);
                params.put("password", password);
                if (isforget_password) {
                    url = "http://203.0.113.10:8080/app/mobile/forgetPswd.htm";
                } else {
                    url = "http://203.0.113.10:8080/app/mobile/setpwd.htm";
                    params.put("inviteID", invitation);
                    params.put("userType", usertype + "");
                }
                // The two branches differ in the parsed type and the success step: sign-up reads a
                // UserResult and navigates, while reset reads a MyResult and unwinds the login
                // screens.
                if (!isforget_password) {
                    GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>(
                            url, UserResult.class, new Listener<UserResult>() {
                        @Override
                        public void onSuccess(UserResult response, boolean iscache) {
                            DismissLoadDialog();
                            if (response != null) {
                                // Code 0 is success; any other code shows the server's message and
                                // leaves the user on this screen.
                                if (response.getCode() == 0) {
                                    ToNextFragment(response);
                                } else {
                                    ToastUtil
                                            .showToast(getActivity(), response.getMsg());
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
                            // The loading dialog opens when the request reaches the network and is
                            // closed in onSuccess or onError.
                            ShowLoadDialog("正在注册，请稍后...");
                            super.onNetworking(ishavecache);
                        }
                    }, params);
                    gsonRequest.setForceUpdate(true);
                    VolleyManager.getInstance()
                            .addToRequestQueue(gsonRequest, TAG);
                } else {
                    GsonRequest<MyResult> gsonRequest = new GsonRequest<MyResult>(
                            url, MyResult.class, new Listener<MyResult>() {
                        @Override
                        public void onSuccess(MyResult response, boolean iscache) {
                            DismissLoadDialog();
                            if (response != null) {
                                if (response.getCode() == 0) {
                                    ToastUtil.showToast(getActivity(),
                                            response.getMsg());
                                    // Clears the whole login fragment stack of the activity held
                                    // by LoginFragmentManager, returning the user to its start.
                                    backAllFragment(LoginFragmentManager.getInstance().getM_fragmentActivity());
                                } else {
                                    ToastUtil.showToast(getActivity(),
                                            response.getMsg());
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
                            ShowLoadDialog("正在重置，请稍后...");
                            super.onNetworking(ishavecache);
                        }
                    }, params);
                    gsonRequest.setForceUpdate(true);
                    VolleyManager.getInstance()
                            .addToRequestQueue(gsonRequest, TAG);
                }
            }
        }
    }

    /**
     * 成功注册后的跳转界面
     */
    private void ToNextFragment(UserResult response) {

        // Type 1 caches the returned user, records "1" in preferences, opens the main tabs and
        // finishes the login host activity, so Back does not return here.
        if (usertype == 1) {

            saveInfoToFile(response);
            SystemPreferences.getinstance().save("usertype", "1");

            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            startActivity(intent);
            LoginFragmentManager.getInstance().getM_fragmentActivity().finish();

        } else if (usertype == 6) {
            InfoFragment businessInfoFragment = new InfoFragment();
            Bundle bundle = new Bundle();
            SystemPreferences.getinstance().save("usertype", "6");
            bundle.putBoolean("isregister", true);
            bundle.putString("phone", response.getData().getUserName());
            bundle.putInt("uid", response.getData().getId());
            businessInfoFragment.setArguments(bundle);
            addFragment(R.id.root_layout, businessInfoFragment, TAG,
                    "InfoFragment");
        } else if (usertype == 2 || usertype == 3 || usertype == 4 || usertype == 5) {
            com.welritra.redwine.juyouren.InfoFragment infoFragment = new com.welritra.redwine.juyouren.InfoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isregister", true);
            bundle.putString("phone", response.getData().getUserName());
            bundle.putInt("usertype", usertype);
            bundle.putInt("uid", response.getData().getId());
            infoFragment.setArguments(bundle);
            addFragment(R.id.root_layout, infoFragment, TAG, "InfoFragment");
        }
    }

    /**
     * 本地化用户信息
     */
    private void saveInfoToFile(UserResult response) {
        ACache aCache = ACache.get(getActivity());
        Gson gson = new Gson();
        // The whole UserResult, including code and msg, is serialized with Gson and stored under
        // "myself.json".
        String json = gson.toJson(response);
        aCache.put("myself.json", json);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            verify_Button.setText("重新获取");
            verify_Button.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            verify_Button.setEnabled(false);
            // Integer division rounds down, e.g. 59400 ms left shows "59秒".
            verify_Button.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * The system broadcast action for an incoming SMS.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    @Override
    public void onStart() {
        super.onStart();
        // 初始化短信接收广播
        if (mSMSBroadcastReceiver == null) {
            mSMSBroadcastReceiver = new SMSBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(ACTION);
            // Maximum priority places this receiver ahead of lower-priority ones when the
            // broadcast is delivered in order.
            intentFilter.setPriority(Integer.MAX_VALUE);
            getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);
        }
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // Whatever text the receiver passes is placed directly into the code field.
                verify_EditText.setText(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the fragment is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        // 注销广播
        getActivity().unregisterReceiver(mSMSBroadcastReceiver);
    }
}
