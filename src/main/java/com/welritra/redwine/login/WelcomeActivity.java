/*
 * Shows a splash layout, waits 1.5 seconds on a background thread, then on the handler opens the
 * guide screen on first open or the main tab screen otherwise, and finishes itself. Resume and
 * pause are reported to Umeng's MobclickAgent, and a static field exposes the most recently
 * created instance.
 */
package com.welritra.redwine.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseFragmentActivity{
    public static final String TAG = "WelcomeActivity";

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Set in onCreate, so newInstance returns null before any instance is created and still
     * returns the last instance after it finishes.
     */
    private static WelcomeActivity newFragment;

    public static WelcomeActivity newInstance() {
        return newFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        newFragment = this;

        // The sleep runs off the main thread, so the splash stays drawn and responsive; message 1
        // then hands control to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                    mHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Back during the splash has closed it already: the app stays closed.
                    if (isFinishing()) {
                        break;
                    }
                    // "first_open" defaults to true, so a missing key sends the user to the guide
                    // screen; this class never writes the key.
                    boolean isFirstOpen = PreferenceUtil.getInstance(WelcomeActivity.this).getBoolean("first_open",true);
                    if(isFirstOpen){
                        Intent intent1 = new Intent(WelcomeActivity.this,LoginGuideScreen.class);
                        startActivity(intent1);
                    }else{

                        LoginSuccess();
                    }
                    // Finishing after either branch keeps the splash out of the back stack.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登陆成功跳转页面
     */
    private void LoginSuccess(){
        Intent intent = new Intent(WelcomeActivity.this,
                MainTabActivity.class);
        startActivity(intent);
    }
}
