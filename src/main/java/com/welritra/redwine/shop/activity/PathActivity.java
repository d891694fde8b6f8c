/*
 * Shows a screen with a back button and a join button. Either button closes the screen; join first
 * shows a success toast, and no request is made.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.utils.ToastUtil;

public class PathActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "PathActivity";
	private TextView tv_more;
	private Button btn_join;
	
	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path);
		ImageButton leftBack = (ImageButton) findViewById(R.id.left_btn);
		leftBack.setVisibility(View.VISIBLE);
		leftBack.setOnClickListener(this);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// The success toast is shown before finish(). Nothing is sent or stored here.
		case R.id.btn_join:
			ToastUtil.showToast(PathActivity.this, "加盟成功");
			finish();
			break;
		default:
			break;
		}
	}
}
