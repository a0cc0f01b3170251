/*
 * Turns a finite list into a looping carousel by reporting a huge count and folding every position
 * back onto the real data.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * 首页广告轮播适配器:条数无限,位置对数据条数取余,可向两边一直滑动
 */
public class IndexAdvertisingAdapter extends HasClickAdapter {

	public IndexAdvertisingAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}

	@Override
	public int getCount() {
		// Reports 0 for empty data so that nothing is shown; otherwise Integer.MAX_VALUE lets the
		// user scroll very far in both directions.
		return super.getCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position % super.getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, with 3 ads, position 7 maps to 7 % 3 = 1, the second ad.
		return super.getView(position % super.getCount(), convertView, parent);
	}
}
