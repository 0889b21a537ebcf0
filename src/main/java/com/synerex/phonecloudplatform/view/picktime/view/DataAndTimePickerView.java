/*
 * Builds a horizontal row of three NumberPickers: a date column of today and the next seven days,
 * an hour column and a minute column, preset to ten minutes after construction. Each picker
 * reports its changes to this view, which rebuilds the full date from the stored today plus the
 * date column's offset and passes year, month, day, hour and minute as strings to the listener.
 * onValueChange calls the listener directly, so it should be set before the user turns a wheel.
 */
package com.synerex.phonecloudplatform.view.picktime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约会议的时间选择：日期（今天起一周内）、时、分三列，默认当前时间10分钟后；
 * 每次改动回传{年, 月, 日, 时, 分}
 */
public class DataAndTimePickerView extends LinearLayout implements
		NumberPicker.OnValueChangeListener {

	public interface OnDateAndTimeChangeListrner {
		void onDateAndTimeChange(String[] changeDate);
	}

	/**
	 * Gives date indices 0 to 7, and addPicker sets the column's maximum to DAYS - 1.
	 */
	private static final int DAYS = 8;// 今天及之后7天

	/**
	 * Fixed at construction. The date labels and onValueChange both count day offsets from it, so
	 * a label and the date it reports stay aligned.
	 */
	private Calendar today;
	private NumberPicker np_date;
	private NumberPicker np_hour;
	private NumberPicker np_minute;
	private OnDateAndTimeChangeListrner listener;

	public DataAndTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		today = Calendar.getInstance();
		Calendar start = (Calendar) today.clone();
		// For example, at 23:55 start becomes 00:05 on the next day.
		start.add(Calendar.MINUTE, 10);

		String[] days = new String[DAYS];
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		Calendar day = (Calendar) today.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// If the ten minutes crossed midnight, the day of year differs and the date column opens
		// on index 1 (tomorrow). At 23:55 the columns open on 1, 00 and 05.
		int startDay = start.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? 0 : 1;
		// A weight of 2 against 1 and 1 gives the date column half the row.
		np_date = addPicker(days, startDay, 2);
		np_hour = addPicker(twoDigits(24), start.get(Calendar.HOUR_OF_DAY), 1);
		np_minute = addPicker(twoDigits(60), start.get(Calendar.MINUTE), 1);
	}

	public void setOnDateAndTimeChangeListrner(OnDateAndTimeChangeListrner listener) {
		this.listener = listener;
	}

	/**
	 * Values are indices into the array, and setDisplayedValues shows the strings in place of the
	 * numbers.
	 */
	private NumberPicker addPicker(String[] values, int value, float weight) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(value);
		// 不弹出输入法
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		// Zero width with a weight splits the row's width by the weights.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return picker;
	}

	/**
	 * The label at index i is i written as two digits, so a picker's value is the hour or minute
	 * itself.
	 */
	private String[] twoDigits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = String.format(Locale.CHINA, "%02d", i);
		}
		return values;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Reads all three pickers whichever one changed. Cloning keeps today unchanged across
		// calls.
		Calendar day = (Calendar) today.clone();
		// Adding days rolls over months and years. For example, offset 1 from the 31st of a month
		// gives the 1st of the next month, so month and day are read from the result.
		day.add(Calendar.DAY_OF_MONTH, np_date.getValue());
		// Calendar.MONTH counts from 0, hence the + 1.
		String[] changeDate = new String[] {
				String.valueOf(day.get(Calendar.YEAR)),
				String.format(Locale.CHINA, "%02d", day.get(Calendar.MONTH) + 1),
				String.format(Locale.CHINA, "%02d", day.get(Calendar.DAY_OF_MONTH)),
				String.format(Locale.CHINA, "%02d", np_hour.getValue()),
				String.format(Locale.CHINA, "%02d", np_minute.getValue()) };
		listener.onDateAndTimeChange(changeDate);
	}
}
