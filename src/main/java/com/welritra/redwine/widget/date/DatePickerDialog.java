/*
 * Dialog that lets the user pick a date and time on five wheels and passes the result to a
 * TimeListener as a yy-MM-dd HH:mm string. onCreate sets the year, month, hour and minute wheels
 * from the current time, and the day wheel starts as offsets of 0 to 29 days from today. Moving
 * the month wheel switches the day wheel to the real days of that month and sets
 * dayWheelIsCalendar, which tells the confirm handler how to read the day index.
 */
package com.welritra.redwine.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welritra.redwine.R;
import com.welritra.redwine.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择时间Dialog
 * 
 */
public class DatePickerDialog extends Dialog {

	private TimePickerWidgetView wv_day, wv_hours, wv_mins;

	private TimeListener listener;

	/**
	 * Year wheel bounds; a wheel index is the year minus START_YEAR, so 2024 sits at index 34.
	 */
	private int START_YEAR = 1990, END_YEAR = 2100;

	private TimePickerWidgetView wv_year;

	private TimePickerWidgetView wv_month;

	/**
	 * False while the day wheel holds offsets from today; set true once the month wheel changes
	 * and the day wheel shows calendar days.
	 */
	private boolean dayWheelIsCalendar;

	public DatePickerDialog(Context context) {
		super(context, R.style.custom_dlg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerpicker_dialog_layout);
		Calendar c = Calendar.getInstance();
		int initDay_current = c.get(Calendar.DAY_OF_YEAR);
		c.setTime(new Date()); // 要设置想要的时间
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);

		int day = c.get(Calendar.DAY_OF_YEAR);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);

		String[] str1 = { "1", "3", "5", "7", "8", "10", "12" };
		String[] str2 = { "4", "6", "9", "11" };
		final List<String> strlist1 = Arrays.asList(str1);
		final List<String> strlist2 = Arrays.asList(str2);

		// 年
		wv_year = (TimePickerWidgetView) findViewById(R.id.year);
		NumericTimePickerAdapter numericAdapter = new NumericTimePickerAdapter(START_YEAR, END_YEAR);
		wv_year.setAdapter(numericAdapter);
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (TimePickerWidgetView) findViewById(R.id.month);
		NumericTimePickerAdapter numericAdapter_month = new NumericTimePickerAdapter(1, 12);
		wv_month.setAdapter(numericAdapter_month);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar.MONTH is zero-based, which matches the index of the 1 to 12 wheel.
		wv_month.setCurrentItem(month);
		/*
		 * 天数
		 */
		wv_day = (TimePickerWidgetView) findViewById(R.id.day);
		// 设置参数显示当前时间
		wv_day.setCyclic(false);
		// Days start as offsets from today, 0 to 29; until the month wheel moves, the confirm
		// handler adds the selected index to today's day of year.
		DatePickerAdapter adapter_day = new DatePickerAdapter(0, 29);
		wv_day.setAdapter(adapter_day);

		// Both readings come from the current time, so the offset is normally 0 and today is
		// selected; any offset outside 1 to 29 also falls back to index 0.
		int offset = day - initDay_current;
		if (offset > 0 && offset <= 29) {
			wv_day.setCurrentItem(offset);
		} else {
			wv_day.setCurrentItem(0);
		}
		/*
		 * 小时
		 */
		wv_hours = (TimePickerWidgetView) findViewById(R.id.hour);
		NumericTimePickerAdapter numericAdapter1 = new NumericTimePickerAdapter(0, 23);
		wv_hours.setAdapter(numericAdapter1);
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hours);
		/*
		 * 分钟
		 */
		wv_mins = (TimePickerWidgetView) findViewById(R.id.mins);
		NumericTimePickerAdapter numericAdapter_ = new NumericTimePickerAdapter(0, 59, "%02d");
		wv_mins.setAdapter(numericAdapter_);
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(mins);

		// 月份的滑动监听事件，按月份更新天数
		TimePickerChangedListener wheelListener_month = new TimePickerChangedListener() {
			public void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue) {
				dayWheelIsCalendar = true;
				int n_year = wv_year.getCurrentItem() + START_YEAR;// 年
				int n_month = newValue + 1;// 月
				// currentItem is the 1-based day shown before the adapter swap; a shorter month
				// clamps it, e.g. day 31 moved to April becomes index 29, which is day 30.
				int currentItem = wv_day.getCurrentItem() + 1;// 日

				if (strlist1.contains(String.valueOf(n_month))) {
					wv_day.setAdapter(new NumericTimePickerAdapter(1, 31));
				} else if (strlist2.contains(String.valueOf(n_month))) {
					wv_day.setAdapter(new NumericTimePickerAdapter(1, 30));
					if (currentItem > 30) {
						wv_day.setCurrentItem(29);
					}
				} else {
					// Gregorian leap rule: 2024 and 2000 give a 29-day February, 1900 gives 28.
					if ((n_year % 4 == 0 && n_year % 100 != 0) || n_year % 400 == 0) {
						wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
						if (currentItem > 29) {
							wv_day.setCurrentItem(28);
						}
					} else {
						wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
						if (currentItem > 28) {
							wv_day.setCurrentItem(27);
						}
					}
				}
			}
		};

		wv_month.addChangingListener(wheelListener_month);
		int textSize = 0;
		// 18 dp converted to pixels and applied to all five wheels.
		textSize = Utils.DipToPixels(getContext(), 18);
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		findViewById(R.id.btn_datetime_sure).setOnClickListener(new AvoidDoubleClickListener() {

			@Override
			public void onViewClick(View v) {
				try {
					StringBuilder sbr = new StringBuilder();
					// 格式化天，加上时间
					Calendar c = Calendar.getInstance();
					if (dayWheelIsCalendar) {
						// The month index passes straight through because Calendar months are
						// zero-based too.
						c.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
					} else {
						// Adds the offset to today's day of year; the default lenient Calendar
						// rolls overflow into the next year, e.g. day 354 plus 20 becomes January
						// 9.
						c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + wv_day.getCurrentItem());
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Hours and minutes are appended unpadded, e.g. 2024-03-07 9:5; the parse
					// below accepts this, and the last format pads it to 24-03-07 09:05.
					sbr.append(sdf.format(c.getTime())).append(" ").append(wv_hours.getCurrentItem()).append(":").append(wv_mins.getCurrentItem());

					// 解析时间
					String formater = "yyyy-MM-dd HH:mm";
					sdf = new SimpleDateFormat(formater);
					Date date = sdf.parse(sbr.toString());
					sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
					String tmpStr = sdf.format(date);
					System.out.println(tmpStr);
					listener.click(tmpStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success or after any caught failure, including an unset listener,
				// so confirm closes the dialog either way.
				DatePickerDialog.this.dismiss();
			}
		});
		// AvoidDoubleClickListener shares one static timestamp, so a cancel within 500 ms of any
		// accepted click is ignored.
		findViewById(R.id.btn_datetime_cancel).setOnClickListener(new AvoidDoubleClickListener() {

			@Override
			public void onViewClick(View v) {
				DatePickerDialog.this.dismiss();
			}
		});
	}

	/**
	 * Must be set before confirm is pressed for the chosen time to be delivered.
	 */
	public void setTimeListener(TimeListener listener) {
		this.listener = listener;
	}

	public interface TimeListener {
		void click(String text);
	}

}
