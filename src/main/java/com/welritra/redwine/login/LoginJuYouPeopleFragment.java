/*
 * Shows a phone-and-password sign-in form, sends the pair as a login request with user type fixed
 * at 6, and on success caches the result and moves to the next activity. Taps go through one
 * listener class that dispatches on view id. Back pops the fragment, the title-bar right button
 * and the forgot-password link each open RegisterFirstStepFragment with different arguments, and
 * the login button runs Login. Login queues a GsonRequest on the shared VolleyManager; its
 * callbacks open and close the loading dialog and, for a result code of 0, call LoginSuccess.
 * LoginSuccess starts the next activity and finishes the one held by LoginFragmentManager.
 */
package com.welritra.redwine.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;
import com.welritra.redwine.base.fragment.control.LoginFragmentManager;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.dao.UserResult;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.SystemPreferences;
import com.welritra.redwine.utils.ToastUtil;
import com.welritra.redwine.volley.GsonRequest;
import com.welritra.redwine.volley.VolleyErrorHelper;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.InputMethodRelativeLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import bririvel.Listener;
import bririvel.BririvelError;

public class LoginJuYouPeopleFragment extends BaseFragment implements InputMethodRelativeLayout.OnSizeChangedListenner {
    /**
     * Returned by getMyTag, passed to addFragment for both fragments opened from here, and used as
     * the tag when the login request is queued.
     */
    public static final String TAG = "LoginJuYouPeopleFragment";

    private InputMethodRelativeLayout root_layout;
    private ScrollView scrollView;
    
    private Button login_button;
    private TextView forget_textview;
    private TextView juyouren_textview;

    private EditText username_editText;
    private EditText password_editText;
    

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.login_juyouren, null, false);
        initview(view);
        return view;
    }

    /**
     * Must run before Login can work, because Login reads the two EditText fields assigned here.
     */
    private void initview(View view) {
        
        ImageButton back_Button = (ImageButton) view.findViewById(R.id.left_btn);
        // A new stateless Click_listener is created for each clickable view, and each one acts
        // only on the clicked view's id.
        back_Button.setOnClickListener(new Click_listener());
        TextView right_View = (TextView) view.findViewById(R.id.right_btn);
        right_View.setText("注册");
        right_View.setOnClickListener(new Click_listener());
        TextView title_View = (TextView) view.findViewById(R.id.title_text);
        title_View.setText("商家登录");
        
        root_layout = (InputMethodRelativeLayout)view.findViewById(R.id.root);
        // Registers this fragment for the root layout's size-change callback, implemented by
        // onSizeChange below.
        root_layout.setOnSizeChangedListenner(this);
        
        scrollView = (ScrollView)view.findViewById(R.id.login_scrollview);
        
        username_editText = (EditText)view.findViewById(R.id.login_usename);
        password_editText = (EditText)view.findViewById(R.id.login_password);
        login_button = (Button)view.findViewById(R.id.login_button);
        forget_textview = (TextView)view.findViewById(R.id.forget_password_button);
        
        login_button.setOnClickListener(new Click_listener());
        forget_textview.setOnClickListener(new Click_listener());
        // Runs close_key on every touch of the scroll area and returns false, so the event is not
        // consumed and the ScrollView still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close_key();
                return false;
            }
        });
    }

    /**
     * Every handled branch calls close_key before navigating or sending the request.
     */
    class Click_listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.right_btn:
                close_key();
                RegisterFirstStepFragment registerFirstStepFragment = new RegisterFirstStepFragment();
                Bundle bundle = new Bundle();
                // Registration from here skips the choice screen and passes user type 6, the same
                // value Login sends. With isforget_password false, RegisterFirstStepFragment shows
                // its registration title, hides its user section and requests a code without the
                // agreement check.
                bundle.putInt("usertype", 6);
                bundle.putBoolean("isforget_password", false);
                registerFirstStepFragment.setArguments(bundle);
                addFragment(R.id.root_layout,registerFirstStepFragment,TAG,"RegisterChoiceFragment");
                break;
            case R.id.left_btn:
                close_key();
                backFragment();
                break;
            case R.id.login_button:
                close_key();
                Login();
                break;
            case R.id.forget_password_button:
                close_key();
                RegisterFirstStepFragment forget_passwordFragment = new RegisterFirstStepFragment();
                Bundle bundle2 = new Bundle();
                // Recovery passes user type 1 with isforget_password true, so the next fragment
                // shows its recovery title, hides its user section and skips the agreement check.
                bundle2.putInt("usertype", 1);
                bundle2.putBoolean("isforget_password", true);
                forget_passwordFragment.setArguments(bundle2);
                addFragment(R.id.root_layout,forget_passwordFragment,TAG,"RegisterFirstStepFragment");
                break;

            default:
                break;

            }
        }

    }
    
    @Override
    public void onSizeChange(boolean isShow, int w, int h) {
    }
    
    /**
     * Reads and trims both fields, and stops with a toast if either is empty. Otherwise it builds
     * the form parameters and queues the request. The callbacks run later and use the final phone
     * and password captured here.
     */
    private void Login() {

        final String phone = username_editText.getText().toString().trim();
        final String password = password_editText.getText().toString().trim();
        // Because of the trim, a field holding only spaces counts as empty.
        if (phone.equals("")||password.equals("")) {
            ToastUtil.showToast(getActivity(), "请输入用户名和密码");
            return;
        }
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("password", password);
        // The user type is fixed at 6 for this screen, and the same literal is cached after a
        // successful login.
        params.put("userType", "6");
        
        GsonRequest<UserResult> gsonRequest = new GsonRequest<UserResult>("http://203.0.113.10:8080/shop/mobile/login.htm", UserResult.class,
                new Listener<UserResult>() {

                    @Override
                    public void onSuccess(UserResult response, boolean iscache) {
                        // The dialog is dismissed first on every success, including a null
                        // response, which otherwise does nothing. The iscache flag is not read.
                        DismissLoadDialog();
                        
                        if(response != null ){
                            if(response.getCode() ==0){
                                // Both branches store the serialized response under myself.json,
                                // store user type 6 in ACache and in SystemPreferences, and then
                                // call LoginSuccess. Only data with getFullInfo equal to 1 also
                                // saves the entered password to PreferenceUtil. A null data object
                                // takes the else branch, and LoginSuccess then restarts
                                // LoginActivity.
                                if(response.getData() != null && response.getData().getFullInfo() == 1){
                                    PreferenceUtil.getInstance(getActivity()).saveString("password", password);
                                    Gson gson = new Gson();
                                    ACache.get(getActivity()).put("myself.json", gson.toJson(response));
                                    // The cache key is the literal text MyConstant.USER_TYPE, not
                                    // the value of a constant.
                                    ACache.get(getActivity()).put("MyConstant.USER_TYPE",  "6");
                                    SystemPreferences.getinstance().save("usertype", "6");
                                    LoginSuccess(response);
                                }else{
                                    saveInfoToFile(response);
                                    ACache.get(getActivity()).put("MyConstant.USER_TYPE",  "6");
                                    SystemPreferences.getinstance().save("usertype", "6");
                                    LoginSuccess(response);
                                }
                                
                            }else if(response.getCode() ==1){
                                // Codes 1 and 2 show the same message. Codes 3 and 4, and any code
                                // outside 0 to 5, show nothing.
                                ToastUtil.showToast(getActivity(), "用户名或密码错错误");
                            }else if(response.getCode() ==2){
                                ToastUtil.showToast(getActivity(), "用户名或密码错错误");
                            }else if(response.getCode() == 3){
                                
                            }else if(response.getCode() == 4){
                                
                            }else if(response.getCode() ==5){
                                ToastUtil.showToast(getActivity(), "用户状态异常，请联系客服");
                            }
                        }
                        
                        
                    }

                    @Override
                    public void onError(bririvel.BririvelError error, boolean iscache) {
                        DismissLoadDialog();
                        // Shows the message that VolleyErrorHelper derives from the error, then
                        // continues to the listener's default error handling.
                        ToastUtil.showToast(getActivity(), VolleyErrorHelper.getMessage(error, getActivity()));
                        super.onError(error, iscache);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onNetworking(boolean ishavecache) {
                        // Opens the loading dialog that the success and error callbacks dismiss.
                        ShowLoadDialog("正在登陆，请稍后...");
                        super.onNetworking(ishavecache);
                    }

                }, params);
        // Together these two settings mean every press of the login button goes through the full
        // network path and its callbacks.
        gsonRequest.setCacheExpireTime(TimeUnit.SECONDS, 0);
        gsonRequest.setForceUpdate(true);
        VolleyManager.getInstance().addToRequestQueue(gsonRequest, TAG);

    }
    
    /**
     * The next screen depends only on whether the response has data. Null data starts
     * LoginActivity, and anything else starts MainTabActivity. In both cases the activity held by
     * LoginFragmentManager is finished after the new one is started.
     */
    private void LoginSuccess(UserResult response){
        
        UserData userData = response.getData();
        if (userData == null){
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            startActivity(intent);
            LoginFragmentManager.getInstance().getM_fragmentActivity().finish();
        }else{
            /* 跳转到主页面 */
            Intent intent = new Intent(getActivity(),MainTabActivity.class);
            startActivity(intent);
            LoginFragmentManager.getInstance().getM_fragmentActivity().finish();
        }
        
    }
    
    /**
     * Serializes the whole UserResult with Gson and stores it in ACache under myself.json, the
     * same key the full-info branch of Login writes directly.
     */
    private void saveInfoToFile(UserResult response){
        ACache cache = ACache.get(getActivity());
        Gson gson = new Gson();
        cache.put("myself.json", gson.toJson(response));
    }

}
