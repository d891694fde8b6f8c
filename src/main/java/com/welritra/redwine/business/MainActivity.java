/*
 * Acts as the merchant home screen: a title bar, a profile header and a set of entry rows.
 * onCreate registers the activity with BusinessFragmentManager and routes every row to onClick.
 * onClick switches on the view id and either adds a fragment to root_layout under this activity's
 * TAG or starts another activity. onResume fills the profile header from Utils.getUser().
 * Fragments given this activity as their OnFinishListener trigger onFinish, which refills the
 * header the same way. onDestroy clears the entry flag on both fragment managers.
 */
package com.welritra.redwine.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragmentActivity;
import com.welritra.redwine.base.fragment.OnFinishListener;
import com.welritra.redwine.base.fragment.control.BusinessFragmentManager;
import com.welritra.redwine.base.fragment.control.JuyourenFragmentManager;
import com.welritra.redwine.dao.RedWindInfo;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.ShopOrderActivity;
import com.welritra.redwine.shop.activity.WebViewActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.utils.ShareUtils;
import com.welritra.redwine.utils.Utils;
import com.welritra.redwine.volley.ImageLoaderManager;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.CircleImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnFinishListener {
	public static final String TAG = "com.aiyg.travel.business";
	private RelativeLayout info_Layout;
	private RelativeLayout btn_my_income;
	private RelativeLayout btn_wait_send;
	private RelativeLayout btn_already_send;
	private RelativeLayout btn_manager_layout;
	private RelativeLayout btn_returning_layout;
	private RelativeLayout btn_setting_layout;
	private RelativeLayout btn_aboutme_layout;
	private CircleImageView head_ImageView;
	private TextView name_TextView;
	private TextView invitation_TextView;

	@Override
	public String getMyTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.business_main_layout);
		// Hands this activity to the fragment manager singleton before any entry fragment is
		// added.
		BusinessFragmentManager.getInstance().setFragmentActivity(this);
		ImageButton back_Button = (ImageButton) this.findViewById(R.id.left_btn);
		ImageButton right_Button = (ImageButton) this.findViewById(R.id.right_btn);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(this);
		right_Button.setVisibility(View.GONE);
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText("我是商家");
		info_Layout = (RelativeLayout) this.findViewById(R.id.info_layout);
		btn_my_income = (RelativeLayout) this.findViewById(R.id.btn_my_income);
		btn_wait_send = (RelativeLayout) this.findViewById(R.id.btn_wait_send);
		btn_already_send = (RelativeLayout) this.findViewById(R.id.btn_already_send);
		btn_manager_layout =  (RelativeLayout) this.findViewById(R.id.btn_manager_layout);
		btn_returning_layout =  (RelativeLayout) this.findViewById(R.id.btn_returning_layout);
		btn_setting_layout =  (RelativeLayout) this.findViewById(R.id.btn_setting_layout);
		btn_aboutme_layout =  (RelativeLayout) this.findViewById(R.id.btn_aboutme_layout);
		head_ImageView = (CircleImageView) this.findViewById(R.id.head_imageview);
		name_TextView = (TextView) this.findViewById(R.id.name_textview);
		invitation_TextView =  (TextView) this.findViewById(R.id.invitation_textview);
		info_Layout.setOnClickListener(this);
		btn_my_income.setOnClickListener(this);
		btn_wait_send.setOnClickListener(this);
		btn_already_send.setOnClickListener(this);
		btn_returning_layout.setOnClickListener(this);
		btn_manager_layout.setOnClickListener(this);
		head_ImageView.setOnClickListener(this);
		invitation_TextView.setOnClickListener(this);
		btn_setting_layout.setOnClickListener(this);
		btn_aboutme_layout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs on every resume and whenever onFinish calls it. With no user, the header keeps
		// whatever it showed before; the avatar URL is the server base path followed by the user's
		// logoUrl.
		if (Utils.getUser() != null) {
			VolleyManager.getInstance().displayImage("http://203.0.113.10:8080/Shengzhuli/" + Utils.getUser().getLogoUrl(), head_ImageView, ImageLoaderManager.getInstance().getHeadOptions());
			name_TextView.setText(Utils.getUser().getRealName());
			invitation_TextView.setText(Utils.getUser().getSn());
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			dialog();
			break;
		// The info row and the avatar both open InfoFragment. It gets a finish listener so profile
		// changes show up through onFinish.
		case R.id.info_layout:
		case R.id.head_imageview:
			InfoFragment infoFragment = new InfoFragment();
			infoFragment.setOnFinishListener(this);
			addFragment(R.id.root_layout, infoFragment, TAG , "InfoFragment");
			break;
		// Limits the share panel to four platforms, sets the share content, then opens the panel.
		case R.id.invitation_textview: {
			ShareUtils.getInstance(this).getmController().getConfig()
					.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			ShareUtils.getInstance(this).setShareContent("");
			ShareUtils.getInstance(this).getmController().openShare(this, false);
			break;
		}
		// Adds an IncomeActivity fragment under the entry name "IncomeMyAccountActivity".
		case R.id.btn_my_income:
			IncomeActivity incomeMyAccountActivity = new IncomeActivity();
			addFragment(R.id.root_layout,incomeMyAccountActivity, TAG  , "IncomeMyAccountActivity");
			break;
		// The wait-send and already-send rows both use OrderWaitSendFragment; only the "type"
		// argument differs, 2 here and 3 below, and both use the same entry name.
		case R.id.btn_wait_send:
			OrderWaitSendFragment orderWaitSendFragment = new OrderWaitSendFragment();
			orderWaitSendFragment.setOnFinishListener(this);
			Bundle bundle = new Bundle();
			bundle.putInt("type",2);
			orderWaitSendFragment.setArguments(bundle);
			addFragment(R.id.root_layout, orderWaitSendFragment, TAG  , "OrderWaitSendFragment");
			break;
		case R.id.btn_already_send:
			OrderWaitSendFragment orderalreadySendFragment = new OrderWaitSendFragment();
			orderalreadySendFragment.setOnFinishListener(this);
			Bundle alreadybundle = new Bundle();
			alreadybundle.putInt("type",3);
			orderalreadySendFragment.setArguments(alreadybundle);
			addFragment(R.id.root_layout, orderalreadySendFragment, TAG  , "OrderWaitSendFragment");
			break;
		// Return requests are shown in ShopOrderActivity rather than a fragment; "leftbutton" true
		// is passed along with type 5.
		case R.id.btn_returning_layout:
			Intent  waitreturnIntent = new Intent(this, ShopOrderActivity.class);
			waitreturnIntent.putExtra("leftbutton", true);
			waitreturnIntent.putExtra("type", 5);//5 待退货
			startActivity(waitreturnIntent);
			break;
		case R.id.btn_manager_layout:
			ManagerGoodsFragment managerGoodsFragment = new ManagerGoodsFragment();
			managerGoodsFragment.setOnFinishListener(this);
			addFragment(R.id.root_layout, managerGoodsFragment, TAG  , "ManagerGoodsFragment");
			break;
		case R.id.btn_setting_layout:
			BusinessFreightFragment freightFragment = new BusinessFreightFragment();
			addFragment(R.id.root_layout, freightFragment, TAG  , "BusinessFreightFragment");
			break;
		// About-us opens WebViewActivity with a RedWindInfo carrying id 98 and a title, passed as
		// the serializable "item" extra.
		case R.id.btn_aboutme_layout:
			RedWindInfo info = new RedWindInfo();
			 info.setId(98);
			 info.setTitle("关于我们");
			 Intent  aboutme = new Intent(this, WebViewActivity.class);
			 aboutme.putExtra("title", "关于我们");
			 Bundle bundle1 = new Bundle();
			 bundle1.putSerializable("item" , info);
			 aboutme.putExtras(bundle1);
			 startActivity(aboutme);
			break;
		}
	}

	/**
	 * Confirming overwrites the "myself.json" entry in ACache, opens LoginActivity and finishes
	 * this activity; cancelling only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ACache.get(MainActivity.this).put("myself.json", "");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	/**
	 * Ignores flag and data and reruns onResume so the profile header shows the current user.
	 */
	@Override
	public void onFinish(String flag, Bundle data) {
		onResume();
	}

	/**
	 * Clears setIsentryBuess on both the business and Juyouren fragment managers before the
	 * activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		BusinessFragmentManager.getInstance().setIsentryBuess(false);
		JuyourenFragmentManager.getInstance().setIsentryBuess(false);
		super.onDestroy();
	}
}
