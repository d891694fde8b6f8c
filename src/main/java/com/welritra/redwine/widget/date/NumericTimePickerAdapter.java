/*
 * Supplies the integers from min to max as wheel items, as plain decimals or through a
 * String.format pattern, and estimates the widest label for sizing the wheel.
 */
package com.welritra.redwine.widget.date;

/**
 * Numeric wheel adapter: items min..max, optionally formatted (e.g. "%02d").
 */
public class NumericTimePickerAdapter implements TimePickerAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericTimePickerAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericTimePickerAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range: 0..59 gives 60 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Length comes from the larger magnitude, plus one for a minus sign: -5..12 gives 2 + 1 =
        // 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        if (format != null) {
            // With a format the last item is also measured: 0..9 with %02d gives "09", length 2
            // instead of 1.
            maxLen = Math.max(maxLen, getItem(getItemsCount() - 1).length());
        }
        return maxLen;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }
}
