/*
 * Callback that receives a string tag and a Bundle of result data.
 */
package com.welritra.redwine.base.fragment;

import android.os.Bundle;

public interface OnFinishListener {
    public void onFinish(String tag,Bundle data);
}
