/*
 * Callbacks a wheel sends to a listener when it starts and when it stops scrolling, passing
 * itself.
 */
package so.shanku.winewarehouse.view.wheelview.listener;

import so.shanku.winewarehouse.view.wheelview.WheelView;

/**
 * 滚轮开始/停止滚动的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
