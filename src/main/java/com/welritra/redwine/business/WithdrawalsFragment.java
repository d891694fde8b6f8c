/*
 * Shows a chooser between two withdrawal screens and passes the available balance from its own
 * arguments on, unchanged, to whichever screen the user picks. onCreate reads the "balance" double
 * before the view exists. onCreateView inflates the layout and wires the header and the two option
 * rows. onClick then either pushes a new fragment into R.id.root_layout or goes back.
 */
package com.welritra.redwine.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;

public class WithdrawalsFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Returned by getMyTag and passed to addFragment as the third argument, next to the TAG of the
	 * fragment being opened.
	 */
	public static final String TAG = "WithdrawalsFragment";

	/**
	 * Copied from the arguments in onCreate; this screen never displays it, only forwards it.
	 */
	private double balance;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.juyouren_income_myaccount_tixian_layout, container,
				false);
		initview(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bundle.getDouble returns 0.0 when the key is absent, so a caller that omits "balance"
		// hands a zero balance to both child screens.
		balance = getArguments().getDouble("balance");
		super.onCreate(savedInstanceState);
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		// The shared header shows its back button and hides the right button; both views come from
		// the inflated layout.
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		TextView right_btn = (TextView) view.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		TextView textid = (TextView) view.findViewById(R.id.title_text);
		textid.setText("提现");

		RelativeLayout btn_zhifubao = (RelativeLayout) view
				.findViewById(R.id.btn_zhifubao);
		btn_zhifubao.setOnClickListener(this);
		RelativeLayout btn_yinhangka = (RelativeLayout) view
				.findViewById(R.id.btn_yinhangka);
		btn_yinhangka.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhifubao:
			// Each option builds a fresh Bundle under the same "balance" key that the child's
			// onCreate reads back.
			WithdrawalsZhifubaoFragment withdrawalsZhifubaoFragment = new WithdrawalsZhifubaoFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putDouble("balance", balance);
			withdrawalsZhifubaoFragment.setArguments(bundle2);
			addFragment(R.id.root_layout, withdrawalsZhifubaoFragment, TAG,
					WithdrawalsZhifubaoFragment.TAG);
			break;
		case R.id.btn_yinhangka:
			WithdrawalsYinhangFragment withdrawalsYinhangFragment = new WithdrawalsYinhangFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putDouble("balance", balance);
			withdrawalsYinhangFragment.setArguments(bundle3);
			addFragment(R.id.root_layout, withdrawalsYinhangFragment, TAG,
					WithdrawalsYinhangFragment.TAG);
			break;
		case R.id.left_btn:
			backFragment();
			break;
		}
	}
}
