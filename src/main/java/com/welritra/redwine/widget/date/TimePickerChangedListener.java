package com.welritra.redwine.widget.date;

/**
 * Listener invoked when the time wheel has changed.
 */
public interface TimePickerChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose value has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue);
}
