/*
 * Shows the choice of withdrawal methods. When a method row is tapped, it opens that method's
 * withdrawal fragment in root_layout and passes on the withdrawable balance, which it got from the
 * caller in the "balance" extra.
 */
package com.welritra.redwine.shop.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.business.WithdrawalsYinhangFragment;
import com.welritra.redwine.business.WithdrawalsZhifubaoFragment;

public class WithdrawActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static final String TAG = "WithdrawActivity";
	public static final String TORECHARGE = "rechager";
	
	private double balance;// 可提现金额
	
	@Override
	public String getMyTag() {
		return TAG;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juyouren_income_myaccount_tixian_layout);
		
		ImageButton left_Button = (ImageButton) findViewById(R.id.left_btn);
		left_Button.setVisibility(View.VISIBLE);
		left_Button.setOnClickListener(this);
		TextView right_View = (TextView) findViewById(R.id.right_btn);
		right_View.setVisibility(View.GONE);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("提现");
		
		// Falls back to 0.00 when the caller sets no "balance" extra, and the fragments then get
		// zero.
		balance = getIntent().getDoubleExtra("balance", 0.00);
		
		RelativeLayout btn_zhifubao = (RelativeLayout) findViewById(R.id.btn_zhifubao);
		btn_zhifubao.setOnClickListener(this);
		RelativeLayout btn_yinhangka = (RelativeLayout) findViewById(R.id.btn_yinhangka);
		btn_yinhangka.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tap on a method row builds a new fragment, puts the balance in its arguments under
		// "balance", and adds it to root_layout under its own name. The braces give each case its
		// own bundle variable.
		switch (v.getId()) {
		case R.id.left_btn:// 返回
			finish();
			break;
		case R.id.btn_zhifubao:{
			WithdrawalsZhifubaoFragment withdrawalsZhifubaoFragment = new WithdrawalsZhifubaoFragment();
			Bundle bundle = new Bundle();
			bundle.putDouble("balance", balance);
			withdrawalsZhifubaoFragment.setArguments(bundle);
			addFragment(R.id.root_layout, withdrawalsZhifubaoFragment, TAG, "WithdrawalsZhifubaoFragment");
			}
			break;
		case R.id.btn_yinhangka:{
			WithdrawalsYinhangFragment withdrawalsYinhangFragment = new WithdrawalsYinhangFragment();
			Bundle bundle = new Bundle();
			bundle.putDouble("balance", balance);
			withdrawalsYinhangFragment.setArguments(bundle);
			addFragment(R.id.root_layout, withdrawalsYinhangFragment, TAG, "WithdrawalsYinhangFragment");
			}
			break;
		default:
			break;
		}
	}

}
