/*
 * Countdown text that shows hours:minutes:seconds and posts itself again each second until the
 * count reaches zero.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 抢购倒计时，每秒刷新 时:分:秒，到0停止
 */
public class LayoutPanicBuyingView extends TextView {
	private int time;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// 3725 seconds shows as 1, 2 and 5; hours do not wrap at 24, and zero is shown once
			// before the countdown stops.
			setText(getContext().getString(R.string.view_panic_time, time / 3600, time / 60 % 60, time % 60));
			if (time > 0) {
				time--;
				postDelayed(this, 1000);
			}
		}
	};

	public LayoutPanicBuyingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置剩余秒数并开始倒计时 */
	public void setTime(int seconds) {
		// Removing the pending tick first keeps two chains from counting down at the same time.
		removeCallbacks(tick);
		time = seconds;
		tick.run();
	}
}
