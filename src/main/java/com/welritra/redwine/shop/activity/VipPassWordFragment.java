/*
 * Sets up a payment-password screen. It inflates the layout, sets the title, binds two password
 * fields and the edit layout, and sends clicks from the back and submit buttons to a single
 * onClick handler. The back button returns to the previous fragment through backFragment.
 */
package com.welritra.redwine.shop.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;

public class VipPassWordFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "MyVipPassWordFragment";
	
	private EditText password_edittext;
	private EditText password_sure_edittext;
	
	private LinearLayout edit_layout;
	private Button submit_button;
    @Override
	public String getMyTag() {
        return TAG;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vip_password_layout, container, false);
		initview(view);
		return view;
	}

	/**
	 * Looks up views in the inflated layout, so it must run from onCreateView before any field is
	 * used. Both buttons are registered with this fragment as their click listener.
	 */
	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView title_View = (TextView) view.findViewById(R.id.title_text);
		title_View.setText("设置支付密码");
		
		edit_layout = (LinearLayout) view.findViewById(R.id.edit_layout);
		password_edittext = (EditText) view.findViewById(R.id.password_edittext);
		password_sure_edittext = (EditText) view.findViewById(R.id.password_sure_edittext);
		
		submit_button = (Button) view.findViewById(R.id.submit_button);
		submit_button.setOnClickListener(this);
	}
	 @Override
	    public void onClick(View v) {
	        // The cases are chosen by view id. An id with no case falls through the switch and
	        // does nothing.
	        switch (v.getId()) {
	            case R.id.left_btn:
	                backFragment();
	                break;

	        }
	    }

}
