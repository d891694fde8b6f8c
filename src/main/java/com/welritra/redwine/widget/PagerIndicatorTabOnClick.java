/*
 * Declares a callback interface whose only method takes one int argument.
 */
package com.welritra.redwine.widget;

public interface PagerIndicatorTabOnClick{
		void OnTabOnClick(int i);
}
