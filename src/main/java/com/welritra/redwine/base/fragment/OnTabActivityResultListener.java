/*
 * Callback that receives an activity result: request code, result code and returned Intent.
 */
package com.welritra.redwine.base.fragment;

import android.content.Intent;

public interface OnTabActivityResultListener {
    public void onTabActivityResult(int requestCode, int resultCode,
                                    Intent data);
}
