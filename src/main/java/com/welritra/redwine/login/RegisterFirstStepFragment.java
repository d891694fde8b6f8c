/*
 * First step of registration or password recovery. It reads a user type and a recovery flag from
 * its arguments, shapes the screen from them, and asks the server for a verification code for an
 * 11-character phone number. The arguments are read in onCreate, before onCreateView builds the
 * view, because both initview and onClick branch on them. On submit, registration with user types
 * 1 to 5 must pass an agreement check, and then getVerfiy validates the number and posts it. On a
 * result code of 0, the next step gets the phone, the returned data, the user type and the flag.
 */
package com.welritra.redwine.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.dao.VerifyResult;
import com.welritra.redwine.shop.activity.WebViewActivity;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;

import java.util.HashMap;

import bririvel.Listener;
import bririvel.BririvelError;

/**
 * 
 * <p>
 * 第一步 输入注手机号
 * </p>
 */
public class RegisterFirstStepFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returned by getMyTag, passed to addFragment when the second step opens, and used as the
     * queue tag for the code request.
     */
    public static final String TAG = "RegisterFirstStepFragment";
    // UI
    private EditText phone_EditText ;
    private Button submit_Button ;
    private LinearLayout user_layout ;
    private CheckBox cb_experience;
    private TextView experience_deal;
    
    //data
    private String phone;
    
    /**
     * Stays false when there are no arguments or the Bundle lacks the key.
     */
    private boolean isforget_password;
    
    /**
     * Stays 8 only when no arguments are set. If arguments exist without the key, getInt returns
     * 0.
     */
    private int usertype = 8;
    

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments before the superclass's onCreate and before any view code runs.
        initdata();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_firststep_layout, container,false);
        initview(view);
        return view;
    }

    /**
     * 初始化数据
     */
    private void initdata(){
        // Both callers in view set both keys. Without arguments the field defaults remain, so the
        // screen acts as registration with user type 8: the user section is hidden and there is no
        // agreement check.
        if(getArguments() != null){
            isforget_password = getArguments().getBoolean("isforget_password");
            usertype = getArguments().getInt("usertype");
        }
    }

    /**
     * 初始化View
     */
    private void initview(View view){
        
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        back_Button.setOnClickListener(this);
        
        TextView right_View = (TextView) view.findViewById(R.id.right_btn);
        right_View.setVisibility(View.GONE);
        
        TextView title_View = (TextView) view.findViewById(R.id.title_text);
        user_layout = (LinearLayout)view.findViewById(R.id.user);
        
        //注册协议
        cb_experience=(CheckBox)view.findViewById(R.id.cb_experience);
        experience_deal=(TextView)view.findViewById(R.id.experience_deal);
        experience_deal.setOnClickListener(this);
        
        if(!isforget_password){
            title_View.setText("新用户注册");
            // During registration, user types 1 to 5 show the user section. Other types, such as 6
            // from the login screen's register button or 6 and 7 from the choice screen, hide it.
            if(usertype == 1 || usertype == 4 || usertype == 5| usertype == 2 || usertype == 3){
                user_layout.setVisibility(View.VISIBLE);
            }else{
                user_layout.setVisibility(View.GONE);
            }
            
        }else{
            title_View.setText("找回密码");
            // In recovery the user section is hidden whatever the user type is.
            user_layout.setVisibility(View.GONE);
        }
        phone_EditText = (EditText)view.findViewById(R.id.phone_edittext);
        submit_Button = (Button)view.findViewById(R.id.submit_button);
        submit_Button.setOnClickListener(this);
    }

    /*请求验证码 */
    private void getVerfiy(){
        
        // Trimmed before validation, so surrounding spaces don't count toward the length.
        phone = phone_EditText.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getActivity(), "请输入手机号");
        } else if (phone.length() != 11) {
            ToastUtil.showToast(getActivity(), "请输入正确的手机号");
        }else{
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phone);
            GsonRequest<VerifyResult> gsonRequest = new GsonRequest<VerifyResult>("http://203.0.113.10:8080/shop/mobile/serCode.htm", VerifyResult.class,
                    new Listener<VerifyResult>() {

                        @Override
                        public void onSuccess(VerifyResult response, boolean iscache) {
                            DismissLoadDialog();
                            // A null response only dismisses the dialog. Any non-zero code shows
                            // the message the server returned.
                            if(response != null){
                                if(response.getCode() == 0){
                                    RegisterSecondStepFragment registerSecondStepFragment = new RegisterSecondStepFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", phone);
                                    // The response's data string is passed to the second step
                                    // under the key code, alongside the phone number, user type
                                    // and recovery flag.
                                    bundle.putString("code", response.getData());
                                    bundle.putInt("usertype", usertype);
                                    bundle.putBoolean("isforget_password", isforget_password);
                                    registerSecondStepFragment.setArguments(bundle);
                                    addFragment(R.id.root_layout,registerSecondStepFragment,TAG,"RegisterSecondStepFragment");
                                }else{
                                    ToastUtil.showToast(getActivity(), response.getMsg());
                                }
                            }
                            
                        }

                        @Override
                        public void onError(bririvel.BririvelError error, boolean iscache) {
                            DismissLoadDialog();
                            ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error,getActivity()));
                            super.onError(error, iscache);
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }

                        @Override
                        public void onNetworking(boolean ishavecache) {
                            ShowLoadDialog("正在获取验证码，请稍后...");
                            super.onNetworking(ishavecache);
                        }
                        

                    }, params);
            // No cache expiry is set here, unlike the login request; only a forced update is
            // requested.
            gsonRequest.setForceUpdate(true);
            VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);
        }

    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.left_btn:
            backFragment();
            break;
        case R.id.submit_button:
            // Runs close_key before any of the submit branches, including the ones that only show
            // a toast.
            close_key();
            
            if(!isforget_password){
                
                // Only registration with user types 1 to 5 requires cb_experience to be checked.
                // Recovery and every other type go straight to getVerfiy. For example,
                // choice-screen option 03 yields type 2 and needs the box checked.
                if(usertype == 1 || usertype == 4 || usertype == 5 || usertype == 2 || usertype == 3){
                    boolean isChecked=cb_experience.isChecked();
                    if(isChecked){
                        getVerfiy();
                    }else{
                        ToastUtil.showToast(getActivity(), "请阅读注册协议并勾选");
                    }
                    
                }else{
                    getVerfiy();
                }
                
            }else{
                getVerfiy();
            }
            
            break;
            case R.id.experience_deal:
                //协议
                close_key();
                // The RedWindInfo carries id 97 and a title and is passed as a Serializable extra
                // under item, next to a separate title extra. WebViewActivity is started with
                // request code 1.
                RedWindInfo redWindInfo = new RedWindInfo();
                redWindInfo.setId(97);
                redWindInfo.setTitle("注册协议");
                Intent aboutme = new Intent(getActivity(), WebViewActivity.class);
                aboutme.putExtra("title","注册协议");
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", redWindInfo);
                aboutme.putExtras(bundle);
                startActivityForResult(aboutme, 1);
                break;
        default:
            break;
        }
    }

}
