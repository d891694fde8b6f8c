/*
 * Builds standard AlertDialogs from plain strings and click listeners, a fresh builder and a new
 * dialog on each call.
 */
package com.welritra.redwine.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用对话框
 */
public class DialogTool {

    /**
     * 标题 + 内容 + 确定/取消两个按钮的对话框, 由调用者 show(); 点击任一按钮后对话框关闭
     */
    public static Dialog createNormalDialog(Context context, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The dialog's theme and window come from this context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }
}
