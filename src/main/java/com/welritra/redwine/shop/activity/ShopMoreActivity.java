/*
 * A "more" screen with both title-bar buttons hidden; of its two rows, the nickname row opens the
 * nickname screen.
 */
package com.welritra.redwine.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;

public class ShopMoreActivity extends BaseFragmentActivity{
	public static final String TAG = "ShopMoreActivity";
	@Override
	public String getMyTag() {
		return TAG;
	}
	private RelativeLayout btn_nickname;
	private RelativeLayout btn_setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_more_layout);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		// 8 is View.GONE, so neither title-bar button takes space.
		back_Button.setVisibility(8);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(8);
		((TextView)findViewById(R.id.title_text)).setText("更多");
		btn_nickname = (RelativeLayout) findViewById(R.id.btn_nickname);
		btn_setting = (RelativeLayout) findViewById(R.id.btn_setting);
		
		btn_nickname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MyselfNickNameFragment is started through an Intent as an activity class, with
				// no extras.
				Intent intent = new Intent(ShopMoreActivity.this, MyselfNickNameFragment.class);
				startActivity(intent);
			}
		});
	}
}
