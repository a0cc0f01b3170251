/*
 * Inflates the product list layout and wires its three sort headers. Each click relabels and
 * recolours the headers and reports the sort type and direction to the callback, if one is set.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 商品列表：标题栏、排序栏(销量0、价格1、新品2)和可下拉刷新的分页列表。
 * 点一个排序项即选中它并回调fulshData，再点同一项则反转升降序。
 */
public class LayoutProductList extends LinearLayout {

	public interface IFlushDataCallBack {
		void fulshData(int type, boolean isSequence);
	}

	private static final int[] SORT_IDS = { R.id.l_p_tv_sort_sales, R.id.l_p_tv_sort_price, R.id.l_p_tv_sort_new };
	private static final int[] SORT_TEXTS = { R.string.view_sort_sales, R.string.view_sort_price,
			R.string.view_sort_new };
	private IFlushDataCallBack callBack;
	/**
	 * -1 means no header has been chosen yet, so the first click on any header counts as a new
	 * choice.
	 */
	private int type = -1;
	private boolean isSequence;

	public LayoutProductList(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_layout_product_list, this);
		for (int i = 0; i < SORT_IDS.length; i++) {
			final int t = i;
			findViewById(SORT_IDS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sort(t);
				}
			});
		}
	}

	public void setCallBack(IFlushDataCallBack callBack) {
		this.callBack = callBack;
	}

	private void sort(int t) {
		// A newly chosen header starts descending, and repeated clicks on it toggle: clicking
		// sales three times gives down, up, down.
		isSequence = t == type && !isSequence;
		type = t;
		for (int i = 0; i < SORT_IDS.length; i++) {
			TextView tv = (TextView) findViewById(SORT_IDS[i]);
			String text = getContext().getString(SORT_TEXTS[i]);
			tv.setText(i == t ? text + (isSequence ? " ↑" : " ↓") : text);
			// Only the chosen header shows an arrow and the app colour.
			tv.setTextColor(getResources().getColor(i == t ? R.color.AppMainColor : R.color.TextColorBlack));
		}
		if (callBack != null)
			callBack.fulshData(type, isSequence);
	}

	@Override
	protected void onAttachedToWindow() {
		// Comparing the parent's id with android.R.id.content tells whether this view was set
		// directly as the activity's content; the parent must be a View.
		super.onAttachedToWindow();
		// 嵌在其他页面里时用那个页面的标题栏
		if (((View) getParent()).getId() != android.R.id.content)
			findViewById(R.id.l_p_title).setVisibility(GONE);
	}
}
