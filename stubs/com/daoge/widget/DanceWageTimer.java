// Replacement for the "dancing wage" counter widget (our own code): rolls a TextView's amount up to a target.
package com.daoge.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.DecimalFormat;

public class DanceWageTimer extends CountDownTimer {
	private final DecimalFormat fmt = new DecimalFormat("0.00");
	private final long total;
	private final TextView target;
	private final float value;

	public DanceWageTimer(long totalMillis, long intervalMillis, TextView target, float value) {
		super(totalMillis, intervalMillis);
		this.total = totalMillis;
		this.target = target;
		this.value = value;
	}

	/** 滚动总时长：金额越大步数越多，10到30步 */
	public static long getTotalExecuteTime(float value, int interval) {
		return (long) Math.max(10, Math.min(30, Math.abs(value))) * interval;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		target.setText(fmt.format(value * (total - millisUntilFinished) / total));
	}

	@Override
	public void onFinish() {
		cancel();
		target.setText(fmt.format(value));
	}
}
