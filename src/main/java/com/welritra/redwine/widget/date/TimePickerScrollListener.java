package com.welritra.redwine.widget.date;

/**
 * Scrolling listener interface.
 */
public interface TimePickerScrollListener {
	/**
	 * Scrolling callback called when scrolling starts
	 * @param wheel the time wheel
	 */
    void onScrollingStarted(TimePickerWidgetView wheel);
    
    /**
     * Scrolling callback called when scrolling ends
     * @param wheel the time wheel
     */
    void onScrollingFinished(TimePickerWidgetView wheel);
}
