/*
 * Shows one block of text in a TextView. setText and setTextSize may be called before the view
 * exists: both store their value in a field and call showText, which applies them only once
 * onCreateView has set textView, and onCreateView calls it again to catch up.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;

/**
 * 商品详情-规格参数
 */
public class DetailParamsFragment extends BaseFragment {

    public static final String TAG = "DetailParamsFragment";
    private TextView textView;
    /**
     * Starts as an empty string so a view created before any setText shows nothing rather than the
     * layout's placeholder.
     */
    private String text = "";
    /** 0 表示使用布局中的字号 */
    private int textSize;

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_parame_layout, container, false);
        textView = (TextView) view.findViewById(R.id.textview);
        // Applies any text or size stored before the view was created.
        showText();
        return view;
    }

    /**
     * 参数文字；页面尚未创建时先保存，创建后显示
     */
    public void setText(String text) {
        this.text = text;
        showText();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        showText();
    }

    /**
     * Does nothing while textView is null; the stored values wait for onCreateView.
     */
    private void showText() {
        if (textView != null) {
            textView.setText(text);
            // Zero or negative keeps the layout's size; a positive value is taken as sp by
            // TextView.setTextSize(float).
            if (textSize > 0) {
                textView.setTextSize(textSize);
            }
        }
    }
}
