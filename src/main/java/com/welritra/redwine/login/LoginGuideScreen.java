/*
 * Shows a four-page welcome carousel in a ViewPager with a row of dot indicators, and the last
 * page reveals a start button. One loop builds pages and dots together, so page i and dot i share
 * an index, and the page-change listener relies on that. The start button and onDestroy both set
 * "first_open" to false, so leaving the guide in either way marks it as seen. Where the start
 * button leads depends on whether Utils.getUser returns a user.
 */
package com.welritra.redwine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritra.redwine.R;
import com.welritra.redwine.dao.UserData;
import com.welritra.redwine.shop.activity.MainActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.PreferenceUtil;
import com.welritra.redwine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginGuideScreen extends Activity {

	private ViewPager viewPager;
	private MyAdapter adapter;
	private List<View> views = new ArrayList<View>();
	private LinearLayout dot_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_guide_layout);

		// 初始化引导界面
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		dot_view = (LinearLayout) findViewById(R.id.dot_layout);

		// Dot size and horizontal margin are both 7dp converted to pixels, and one LayoutParams
		// object is shared by all four dots.
		int width = Utils.DipToPixels(this, 7);
		int margin = Utils.DipToPixels(this, 7);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, width);
		layoutParams.setMargins(margin, 0, margin, 0);

		for (int i = 0; i < 4; i++) {
			ImageView dot_ImageView = new ImageView(this);
			dot_ImageView.setLayoutParams(layoutParams);
			View guide_view = getLayoutInflater().inflate(
					R.layout.login_guide_item_layout, null);

			ImageView imageview = (ImageView) guide_view
					.findViewById(R.id.imageview);
			// Only the first dot starts with dot_1, the selected look, which matches oldPosition
			// starting at 0 in the listener.
			if (i == 0) {
				imageview.setImageResource(R.drawable.weclome1);
				dot_ImageView.setBackgroundResource(R.drawable.dot_1);
			} else if (i == 1) {
				imageview.setImageResource(R.drawable.weclome2);
				dot_ImageView.setBackgroundResource(R.drawable.dot_2);
			} else if (i == 2) {
				imageview.setImageResource(R.drawable.weclome3);
				dot_ImageView.setBackgroundResource(R.drawable.dot_2);
			} else if (i == 3) {
				// The start button exists in every inflated page but is made visible only on the
				// fourth.
				ImageView btn_start = (ImageView) guide_view
						.findViewById(R.id.btn_start);
				btn_start.setVisibility(View.VISIBLE);
				btn_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						PreferenceUtil.getInstance(LoginGuideScreen.this)
								.saveBoolean("first_open", false);

						LoginSuccess();
					}
				});

				imageview.setImageResource(R.drawable.weclome4);
				dot_ImageView.setBackgroundResource(R.drawable.dot_2);
			}

			views.add(guide_view);
			dot_view.addView(dot_ImageView);
		}

		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);

	}

	/**
	 * With no user it opens MainTabActivity and finishes; with a user it opens MainActivity
	 * without finishing, so the guide stays on the back stack.
	 */
	private void LoginSuccess() {
		UserData user = Utils.getUser();
		if (user == null) {
			Intent intent_bareact = new Intent(LoginGuideScreen.this,
					MainTabActivity.class);
			startActivity(intent_bareact);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page at index 0 and returns that same view as the key, which
			// isViewFromObject matches by identity.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container but keeps it in views, so instantiateItem can
			// add it again later.
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// For example, selecting page 1 from page 0 resets dot 0 to dot_2, marks dot 1 with
			// dot_1, and sets oldPosition to 1.
			dot_view.getChildAt(oldPosition).setBackgroundResource(
					R.drawable.dot_2);
			dot_view.getChildAt(position).setBackgroundResource(
					R.drawable.dot_1);
			oldPosition = position;
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceUtil.getInstance(this).saveBoolean("first_open", false);
		super.onDestroy();
	}
}
