/*
 * A horizontal bottom bar of four equal-width items, each an icon over a label, built in code from
 * parallel icon and title arrays. A click only reports the item's index to the listener;
 * highlighting is done by the static setIndicator, which works on static arrays so it can be
 * called without an instance. Each new bar overwrites those arrays and colors, so setIndicator
 * always acts on the bar created last.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.redwine.R;

/**
 * 底部导航栏：首页、订单、最近浏览、我的。item i 对应 MainTabActivity 的第 i 个 tab。
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

    /**
     * Both icon arrays are indexed by item position and need an entry for each of the four titles,
     * otherwise init throws on the missing index.
     */
    private static final int[] NORMAL_ICONS = { R.drawable.home_normal, R.drawable.order_normal,
            R.drawable.recent_normal, R.drawable.tab_my };
    private static final int[] SELECTED_ICONS = { R.drawable.home_select, R.drawable.order_select,
            R.drawable.recent_select, R.drawable.tab_my_selected };

    /**
     * Static so callers without an instance (MyActivity, TwoLevelActivity) can move the mark; the
     * last bar created holds them.
     */
    private static ImageView[] icons;
    private static TextView[] labels;
    private static int normalColor;
    private static int selectedColor;

    private OnIndicateListener mOnIndicateListener;

    public FragmentIndicator(Context context) {
        super(context);
        init(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.tab_main_bg));
        normalColor = getResources().getColor(R.color.tab_main_textcolor_normal);
        selectedColor = getResources().getColor(R.color.tab_main_textcolor_pressed);
        String[] titles = { getResources().getString(R.string.shop_home),
                getResources().getString(R.string.shop_order),
                getResources().getString(R.string.shop_recent), "我的" };
        icons = new ImageView[titles.length];
        labels = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            // The index stored as tag is what onClick reads back and hands to the listener.
            item.setTag(i);
            item.setOnClickListener(this);

            ImageView icon = new ImageView(context);
            icon.setImageResource(NORMAL_ICONS[i]);
            // Converts 24dp to whole pixels, rounding to nearest: at density 1.33, 31.92 + 0.5 is
            // cast to 32.
            int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
            item.addView(icon, new LayoutParams(size, size));

            TextView label = new TextView(context);
            label.setText(titles[i]);
            label.setTextSize(12);
            label.setTextColor(normalColor);
            label.setGravity(Gravity.CENTER);
            item.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            // Width 0 with weight 1 splits the bar's width evenly among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons[i] = icon;
            labels[i] = label;
        }
        setIndicator(0);
    }

    /**
     * 选中第 which 项，其他项恢复未选中
     */
    public static void setIndicator(int which) {
        // No bar has been built yet, so there is nothing to update.
        if (icons == null) {
            return;
        }
        for (int i = 0; i < icons.length; i++) {
            // A which outside 0..3 matches no item and leaves every item unselected.
            boolean selected = i == which;
            icons[i].setImageResource(selected ? SELECTED_ICONS[i] : NORMAL_ICONS[i]);
            labels[i].setTextColor(selected ? selectedColor : normalColor);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnIndicateListener != null) {
            // The bar does not change its own highlight on click; it stays as is until
            // setIndicator is called.
            mOnIndicateListener.onIndicate(v, (Integer) v.getTag());
        }
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    public interface OnIndicateListener {
        public void onIndicate(View v, int which);
    }
}
