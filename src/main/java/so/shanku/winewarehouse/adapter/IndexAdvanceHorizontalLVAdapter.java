/*
 * Relies entirely on HasClickAdapter's short constructor, so rows bind only through the caller's
 * from/to arrays and no child click listener is attached.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页高利润商品横向列表适配器(图片和名称)
 */
public class IndexAdvanceHorizontalLVAdapter extends HasClickAdapter {

	public IndexAdvanceHorizontalLVAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
