/*
 * Paged list that allows pulling down only when it is scrolled to the very top and never allows
 * pulling up.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新的分页列表，翻页仍由自动加载完成，所以不能上拉
 */
public class PullableListView extends MyLoadMoreListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// An empty list can always be pulled.
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean canPullUp() {
		return false;
	}
}
