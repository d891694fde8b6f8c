/*
 * Home screen for tour-role users. In onCreate it reads the cached user's tourUserType once to
 * choose the title and whether the shop row appears, then wires every row to one click handler.
 * The header (avatar, name, invitation code) is redrawn from the cached user on each resume and
 * whenever the info page reports back through onFinish. Sub-pages open as fragments inside
 * root_layout via addFragment, while the shop row starts a separate activity after setting a flag
 * on the shared JuyourenFragmentManager.
 */
package com.welritra.redwine.juyouren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.base.fragment.control.JuyourenFragmentManager;
import com.welritra.redwine.business.IncomeActivity;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;

/**
 * 聚游人（领队、领队经理、导游、导游经理）主页
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnFinishListener {

	/**
	 * Passed to addFragment with each sub-page, so every fragment opened here is registered under
	 * this activity's tag.
	 */
	public static final String TAG = "com.aiyg.travel.juyouren";

	private CircleImageView head_ImageView;
	private TextView name_TextView;
	private TextView invitation_TextView;
	/**
	 * Cached in onCreate and never refreshed, so a role change only shows after the activity is
	 * recreated.
	 */
	private int usertype;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juyouren_main_layout);
		// Registers this activity with the shared singleton before any sub-page can be opened from
		// it.
		JuyourenFragmentManager.getInstance().setFragmentActivity(this);
		ImageButton back_Button = (ImageButton) findViewById(R.id.left_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);

		// Dereferences getUser() without a null check, so this screen requires a logged-in user; a
		// role outside 2 to 5 leaves the layout's default title.
		usertype = Utils.getUser().getTourUserType();
		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (usertype == 2) {
			titleView.setText("我是领队");
		} else if (usertype == 3) {
			titleView.setText("我是领队经理");
		} else if (usertype == 4) {
			titleView.setText("我是导游");
		} else if (usertype == 5) {
			titleView.setText("我是导游经理");
		}

		RelativeLayout info_Layout = (RelativeLayout) findViewById(R.id.info_layout);
		head_ImageView = (CircleImageView) findViewById(R.id.head_imageview);
		name_TextView = (TextView) findViewById(R.id.name_textview);
		invitation_TextView = (TextView) findViewById(R.id.invitation_textview);
		RelativeLayout btn_myclient = (RelativeLayout) findViewById(R.id.btn_myclient);
		RelativeLayout btn_feedback = (RelativeLayout) findViewById(R.id.btn_feedback);
		RelativeLayout btn_my_income = (RelativeLayout) findViewById(R.id.btn_my_income);
		RelativeLayout btn_myshop = (RelativeLayout) findViewById(R.id.btn_myshop);
		// 领队、领队经理 有自己的店铺
		if (usertype == 2 || usertype == 3) {
			btn_myshop.setVisibility(View.VISIBLE);
		} else {
			// Every other role, including 4 and 5, hides the row with GONE so it also takes no
			// space in the layout.
			btn_myshop.setVisibility(View.GONE);
		}

		info_Layout.setOnClickListener(this);
		head_ImageView.setOnClickListener(this);
		btn_myclient.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_my_income.setOnClickListener(this);
		btn_myshop.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every return to this screen, so edits made on other
		// screens show in the header.
		showUser();
		super.onResume();
	}

	/**
	 * 头像、姓名、邀请码
	 */
	private void showUser() {
		// With no cached user the header views keep whatever they showed before.
		if (Utils.getUser() != null) {
			// The relative logo path is appended to a fixed server base path and loaded with the
			// head-image display options.
			VolleyManager.getInstance().displayImage(
					"http://203.0.113.10:8080/app/" + Utils.getUser().getLogoUrl(),
					head_ImageView, ImageLoaderManager.getInstance().getHeadOptions());
			name_TextView.setText(Utils.getUser().getRealName());
			invitation_TextView.setText(Utils.getUser().getSn());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.info_layout:
		// Both the info row and the avatar fall through to the same case and open the same
		// InfoFragment.
		case R.id.head_imageview:
			InfoFragment infoFragment = new InfoFragment();
			// Registering this activity as listener is what makes the header refresh when the info
			// page closes.
			infoFragment.setOnFinishListener(this);
			addFragment(R.id.root_layout, infoFragment, TAG, "InfoFragment");
			break;
		case R.id.btn_myclient:
			MyClientActivity clientFragment = new MyClientActivity();
			addFragment(R.id.root_layout, clientFragment, TAG, "MyClientActivity");
			break;
		case R.id.btn_feedback:
			FeedBackActivity feedBackFragment = new FeedBackActivity();
			addFragment(R.id.root_layout, feedBackFragment, TAG, "FeedBackActivity");
			break;
		case R.id.btn_my_income:
			IncomeActivity incomeFragment = new IncomeActivity();
			// 按聚游人身份查询账单
			incomeFragment.setType();
			addFragment(R.id.root_layout, incomeFragment, TAG, "IncomeActivity");
			break;
		case R.id.btn_myshop:
			// 以商家身份进入店铺，商家页面关闭时复位
			JuyourenFragmentManager.getInstance().setIsentryBuess(true);
			// Starts the business-side MainActivity as a separate activity, not as a fragment in
			// root_layout.
			Intent intent = new Intent(this, com.welritra.redwine.business.MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinish(String flag, Bundle data) {
		// Ignores flag and data; any finish reported by a fragment that registered this listener
		// just redraws the header.
		showUser();
	}
}
