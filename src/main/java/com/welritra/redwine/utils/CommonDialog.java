/*
 * Builds a title-less dialog whose content is the given layout; getViewById looks up views inside
 * it.
 */
package com.welritra.redwine.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 无标题的通用对话框, 内容为传入的布局
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int layoutId) {
        super(context);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
    }

    public static CommonDialog createDialog(Context context, int layoutId) {
        return new CommonDialog(context, layoutId);
    }

    /**
     * 查找布局中的控件
     */
    public View getViewById(int id) {
        return findViewById(id);
    }
}
