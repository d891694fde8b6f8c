/*
 * Stand-in for UMSocialService of the Umeng social share SDK (com.umeng.socialize), which no registry serves. Written
 * from the app's callers only (through ShareUtils.getmController()). There is no share platform here: opening the
 * share panel reports the share as not done.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** The text to share; the stand-in shares nothing, so it is not kept. */
    public void setShareContent(String shareContent) {
    }

    public void openShare(Activity activity, boolean forceShowPanel) {
        Toast.makeText(activity.getApplicationContext(), "分享未完成", Toast.LENGTH_SHORT).show();
    }
}
