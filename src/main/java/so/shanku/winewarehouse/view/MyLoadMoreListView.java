/*
 * Keeps its paging state in four flags and countAtLoad. onScroll starts a load, a DataSetObserver
 * on the raw adapter ends it, and loadDataError ends it with a retry footer; showFooter maps the
 * flags to one footer text, hidden when none applies. Callers must call setAutoLoadMore(true) and
 * set a listener before any load starts. They report a result by changing the adapter data or by
 * calling loadDataError.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 可自动加载下一页的ListView。当前页由适配器的条数和每页条数算出；
 * 最后一行可见、未在加载且最后一页是满页时，显示“加载中…”并回调一次loadMore()，
 * 数据改变或重新设置适配器时结束加载；一次加载没有新增数据则显示“没有更多”并不再加载。
 */
public class MyLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface LoadMoreDataListener {
		void loadMore();
	}

	private LoadMoreDataListener loadMoreDataListener;
	/**
	 * Kept separate from getAdapter because ListView wraps the adapter once footers exist; counts
	 * taken from here leave out the footer.
	 */
	private ListAdapter dataAdapter;
	/**
	 * Must be positive, because the paging maths divides by it.
	 */
	private int pageSize = 10;
	/**
	 * autoLoadMore turns loading on; loading, noMore and error choose the footer text and block
	 * new loads.
	 */
	private boolean autoLoadMore, loading, noMore, error;
	/** 开始加载时的条数 */
	private int countAtLoad;
	private TextView footerText;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			loadFinished();
		}

		@Override
		public void onInvalidated() {
			loadFinished();
		}
	};

	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/** 打开/关闭滑到底部自动加载 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		if (autoLoadMore && footerText == null) {
			LinearLayout footer = new LinearLayout(getContext());
			footerText = new TextView(getContext());
			footerText.setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			footerText.setPadding(0, pad, 0, pad);
			footerText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (error)
						startLoad();
				}
			});
			footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Not selectable, so taps reach only the text's listener; the footer is built once,
			// even if autoLoadMore is toggled again.
			addFooterView(footer, null, false);
		}
		showFooter();
	}

	/** 按每页条数pageSize由适配器条数算当前页 */
	public void openAutoCorrectCurrentPage(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener) {
		this.loadMoreDataListener = loadMoreDataListener;
	}

	private int dataCount() {
		return dataAdapter == null ? 0 : dataAdapter.getCount();
	}

	/** 已加载的页数，没有数据时为0 */
	public int getCurrentPage() {
		// Ceiling division: 25 items with pageSize 10 give page 3, so getNextPage returns 4.
		return (dataCount() + pageSize - 1) / pageSize;
	}

	public int getNextPage() {
		return getCurrentPage() + 1;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** 加载失败：结束加载，点底部可重试 */
	public void loadDataError() {
		loading = false;
		error = true;
		showFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moving the observer to the new adapter means only that adapter's changes can end a load.
		if (dataAdapter != null)
			dataAdapter.unregisterDataSetObserver(observer);
		dataAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		loading = false;
		noMore = false;
		error = false;
		showFooter();
		super.setAdapter(adapter);
	}

	private void loadFinished() {
		// Only a change during a load can mark the end of the data: 30 items before the load and
		// still 30 after means there are no more pages.
		if (loading)
			noMore = dataCount() == countAtLoad;
		loading = false;
		error = false;
		showFooter();
	}

	private void startLoad() {
		loading = true;
		error = false;
		countAtLoad = dataCount();
		showFooter();
		loadMoreDataListener.loadMore();
	}

	private void showFooter() {
		if (footerText == null)
			return;
		int text = !autoLoadMore ? 0 : loading ? R.string.view_load_more_loading
				: error ? R.string.view_load_more_error : noMore ? R.string.view_load_more_none : 0;
		footerText.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
		if (text != 0)
			footerText.setText(text);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int count = dataCount();
		// A last page that is not full cannot have a next page. With pageSize 10, 25 items never
		// trigger a load, while 30 trigger one once the end position comes into view.
		if (autoLoadMore && loadMoreDataListener != null && !loading && !noMore && !error && count > 0
				&& count % pageSize == 0 && firstVisibleItem + visibleItemCount >= count)
			startLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
