package com.welritra.redwine.widget.date;

import android.view.View;

/**
 * Click listener that ignores clicks following the previous one too quickly.
 */
public abstract class AvoidDoubleClickListener implements View.OnClickListener{
	@Override
	public void onClick(View v) {
		// The 500 ms window is shared by every instance, since ClickUtil keeps static state.
		if(!ClickUtil.isFastDoubleClick()){
			onViewClick(v);
		}
	}
	
	public abstract void onViewClick(View v);
}
