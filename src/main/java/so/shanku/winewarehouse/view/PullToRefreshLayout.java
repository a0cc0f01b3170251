/*
 * Positions its header directly above the content child, both shifted down by pullDownY.
 * dispatchTouchEvent turns downward moves into pullDownY while the content allows it, choosing
 * between INIT and RELEASE_TO_REFRESH against the header height. On release it either snaps back
 * or enters REFRESHING and calls onRefresh; refreshFinish later shows the result in DONE and
 * resets to INIT.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 下拉刷新布局：唯一的子控件须实现Pullable；拉过头部高度后松开即刷新，
 * 调用者用refreshFinish结束刷新。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	/**
	 * Moves are handled only in INIT and RELEASE_TO_REFRESH, so touches during REFRESHING and DONE
	 * leave the header where it is.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, DONE = 3;

	private OnRefreshListener listener;
	private TextView header;
	private int state = INIT;
	private float pullDownY, lastY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		// Added at index 0 after inflation, so the inflated content becomes child 1, which
		// dispatchTouchEvent casts to Pullable and onLayout positions.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(INIT);
	}

	private void setState(int state) {
		this.state = state;
		if (state == INIT)
			header.setText(R.string.view_pull_to_refresh);
		else if (state == RELEASE_TO_REFRESH)
			header.setText(R.string.view_release_to_refresh);
		else if (state == REFRESHING)
			header.setText(R.string.view_refreshing);
	}

	/** 结束刷新，SUCCEED或FAIL，显示结果1秒后收起 */
	public void refreshFinish(int refreshResult) {
		state = DONE;
		header.setText(refreshResult == SUCCEED ? R.string.view_refresh_succeed : R.string.view_refresh_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				setState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if ((state == INIT || state == RELEASE_TO_REFRESH)
					&& (pullDownY > 0 || ((Pullable) getChildAt(1)).canPullDown())) {
				// 阻尼：手指移动一半的距离
				float before = pullDownY;
				// Clamping at 0 stops an upward drag from lifting the content above its top:
				// moving 100px up from an offset of 30 gives 30 - 50, clamped to 0.
				pullDownY = Math.max(0, pullDownY + (ev.getY() - lastY) / 2);
				if (before > 0 || pullDownY > 0) {
					setState(pullDownY >= header.getHeight() ? RELEASE_TO_REFRESH : INIT);
					requestLayout();
				}
				// 下拉时不让列表滚动
				if (pullDownY > 0)
					ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				// Holding the offset at the header height keeps the header visible while the
				// refresh runs.
				pullDownY = header.getHeight();
				if (listener != null)
					listener.onRefresh(this);
			} else if (state == INIT)
				pullDownY = 0;
			requestLayout();
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always returns true, so this layout keeps receiving the rest of every gesture whatever
		// the children return.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(1);
		int y = (int) pullDownY;
		header.layout(0, y - header.getMeasuredHeight(), header.getMeasuredWidth(), y);
		content.layout(0, y, content.getMeasuredWidth(), y + content.getMeasuredHeight());
	}
}
