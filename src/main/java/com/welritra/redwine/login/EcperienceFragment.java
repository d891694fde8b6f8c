/*
 * Shows a screen with a fixed title that loads a local HTML page from the app's assets, picked by
 * the integer "usertype" fragment argument, and has a back button that leaves the fragment.
 * onCreate reads the argument before the view is built, so the value is set by the time initview
 * triggers the page load through ProcessWebString. The back button is the only click this fragment
 * acts on.
 */
package com.welritra.redwine.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welritra.redwine.R;
import com.welritra.redwine.base.fragment.BaseFragment;

public class EcperienceFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String TAG = "EcperienceFragment";

	@Override
	public String getMyTag() {
		return TAG;
	}

	/**
	 * Stays 0 when the fragment has no arguments, so the page loaded is then 0.htm.
	 */
	private int usertype;
	private String url;
	private WebView webview;
	private TextView contant_textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initdata();
		super.onCreate(savedInstanceState);
	}

	private void initdata() {
		// getArguments returns null for a fragment created without setArguments, and this guard
		// keeps usertype at its default.
		if(getArguments()!=null){
			usertype = getArguments().getInt("usertype");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ecperience_layout, container,
				false);
		initview(view);
		return view;
	}

	private void initview(View view) {
		ImageButton back_Button = (ImageButton) view
				.findViewById(R.id.left_btn);
		back_Button.setOnClickListener(this);
		TextView right_textview = (TextView) view.findViewById(R.id.right_btn);
		// This screen has no right-hand header action, so that button is hidden.
		right_textview.setVisibility(View.GONE);
		TextView title_textview = (TextView) view.findViewById(R.id.title_text);
		title_textview.setText("注册协议");
		
		webview = (WebView)view.findViewById(R.id.webview);
		
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// Single-column layout together with overview mode fits the asset page to the screen
		// width.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		
		ProcessWebString();
	}

	private void ProcessWebString() {
		webview.loadUrl("file:///android_asset/" + usertype + ".htm");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			backFragment();
			break;
		default:
			break;
		}

	}
}
