/*
 * Supplies day labels for a wheel over a range of day offsets from the current date, building each
 * label from the current time whenever it is asked for.
 */
package com.welritra.redwine.widget.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day wheel adapter: item i is the day at offset (minOffset + i) from today, "今天" for today.
 */
public class DatePickerAdapter implements TimePickerAdapter {

    private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private int minOffset;
    private int maxOffset;

    public DatePickerAdapter(int minOffset, int maxOffset) {
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive: offsets -1..6 give 8 items.
        return maxOffset - minOffset + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int offset = minOffset + index;
        if (offset == 0) {
            return "今天";
        }
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends.
        c.add(Calendar.DAY_OF_YEAR, offset);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 into WEEK.
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(c.getTime()) + " "
                + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Override
    public int getMaximumLength() {
        // "MM月dd日 周X"
        return 10;
    }

    @Override
    public int getCurrentIndex() {
        // index of today
        int index = -minOffset;
        // With offsets -1..6 today is index 1; a range without today starts at index 0.
        return index >= 0 && index < getItemsCount() ? index : 0;
    }
}
