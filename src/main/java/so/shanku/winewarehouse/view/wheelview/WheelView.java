/*
 * Vertical picker that draws the items around currentItem and moves them by touch. Drags go
 * through scrollBy, which adds to offset and shifts currentItem each time the offset passes half
 * an item. On release, fling animates to a whole-item position by feeding further scrollBy steps,
 * then clears offset and tells the added listeners that scrolling has ended. normalize keeps every
 * index in range, wrapping around when cyclic.
 */
package so.shanku.winewarehouse.view.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import so.shanku.winewarehouse.view.wheelview.adapter.WheelViewAdapter;
import so.shanku.winewarehouse.view.wheelview.listener.OnWheelScrollListener;

/**
 * 竖向滚轮选择器：画出可见的几项，中间一项为当前项；拖动或快速滑动改变当前项。
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem, visibleItems = 5;
	private boolean cyclic, scrolling;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private GradientDrawable topShadow, bottomShadow;
	/** 拖动中当前项偏离中间的像素 */
	private float offset, lastY;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Each row is 40dp high, which is 80px at density 2.
		itemHeight = (int) (40 * density);
		setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0x3FFFFFFF);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Applies the index again so it is in range for the new adapter's item count.
		setCurrentItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 上下阴影的渐变色(从边缘到中间) */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = normalize(index);
		invalidate();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** 循环时取模，否则限制在范围内 */
	private int normalize(int index) {
		int n = itemsCount();
		if (n == 0)
			return 0;
		// With 12 items, cyclic -1 becomes (-1 + 12) % 12 = 11; non-cyclic 15 becomes 11 and -3
		// becomes 0. An empty adapter always gives 0.
		return cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is visibleItems rows, 5 x 80 = 400px at density 2, reduced if the parent
		// allows less.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = itemsCount();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Subtracting half of descent plus ascent centres the text vertically on cy, since ascent
		// is negative.
		float baseline = cy + offset - (paint.descent() + paint.ascent()) / 2;
		// One extra row on each side fills the gap while items scroll in: 5 visible items draw the
		// offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic && n > 0)
				index = normalize(index);
			else if (index < 0 || index >= n)
				continue;
			canvas.drawText(viewAdapter.getItemText(index).toString(), cx, baseline + i * itemHeight, paint);
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		// Each shadow covers one and a half rows from its edge.
		int shadow = itemHeight * 3 / 2;
		topShadow.setBounds(0, 0, getWidth(), shadow);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadow, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0)
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Listeners are removed before cancel so the stopped fling neither clears offset nor
			// reports the end; the drag carries on from where the wheel stopped.
			if (animator != null) {
				animator.removeAllListeners();
				animator.cancel();
			}
			lastY = event.getY();
			// Keeps scrolling parents from taking vertical drags away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingStarted(this);
			}
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			fling(velocityTracker.getYVelocity());
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** 移动dy像素，每满一项高度换一次当前项 */
	private void scrollBy(float dy) {
		int n = itemsCount();
		offset += dy;
		// With 80px rows and offset 0, a 130px drag down rounds to 2 steps, moves to currentItem -
		// 2 and leaves offset at -30.
		int steps = Math.round(offset / itemHeight);
		int item = normalize(currentItem - steps);
		// Without wrapping, steps shrinks to the move that normalize allowed: from item 1 the same
		// drag reaches item 0 and leaves offset at 50, which the edge check below sets back to 0.
		if (!cyclic)
			steps = currentItem - item;
		offset -= steps * itemHeight;
		// 不循环时首尾不能再拉出去
		if (!cyclic && ((item == 0 && offset > 0) || (item == n - 1 && offset < 0)))
			offset = 0;
		currentItem = item;
		invalidate();
	}

	/** 按速度惯性滑动约0.25秒的距离，停在整项上 */
	private void fling(float velocity) {
		// Adds a quarter second of travel at the release speed and rounds to whole rows: offset
		// 20, 1000px/s and 80px rows give 270/80 ≈ 3.4, so 3 rows and a distance of 220.
		float distance = Math.round((offset + velocity / 4) / itemHeight) * itemHeight - offset;
		animator = ValueAnimator.ofFloat(0, distance);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Tracks how much has already been applied, so scrollBy receives only each frame's
			// increment.
			private float done;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				scrollBy(value - done);
				done = value;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				offset = 0;
				invalidate();
				// A tap without movement never sets scrolling, so only real scrolls report a
				// finish.
				if (scrolling) {
					scrolling = false;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingFinished(WheelView.this);
				}
			}
		});
		animator.start();
	}
}
