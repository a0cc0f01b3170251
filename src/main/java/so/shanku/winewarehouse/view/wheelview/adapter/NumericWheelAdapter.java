/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue, each rendered through
 * a String.format pattern and followed by an optional unit label.
 */
package so.shanku.winewarehouse.view.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮数据：min到max，可带格式(如"%02d")和单位后缀
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final int minValue, maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, "%d");
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 设置单位，如 年/月/日 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive, so 1950 to 2025 gives 76 items, and a maxValue one below
		// minValue gives zero items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Index 0 maps to minValue, so with min 1, format "%02d" and label "月", index 4 gives
		// "05月"; with no label set the text is just the number.
		return String.format(format, minValue + index) + label;
	}
}
