/*
 * Stand-in for WXCallbackActivity of the Umeng social share SDK (com.umeng.socialize.weixin.view), which no registry
 * serves. Written from the app's callers only: the base class of the app's WXEntryActivity screens, which WeChat
 * would open after a share. There is no WeChat here, so nothing opens them.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
