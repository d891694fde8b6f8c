package com.welritra.redwine.widget.date;

/**
 * Time wheel adapter.
 */
public interface TimePickerAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a time wheel item by index.
	 *
	 * @param index the item index
	 * @return the timeWheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * 显示的位数
	 * @return
	 */
	public int getMaximumLength();
	
	/**
	 * 获得当前指针指示的items index
	 * @return
	 */
	public int getCurrentIndex();

}
