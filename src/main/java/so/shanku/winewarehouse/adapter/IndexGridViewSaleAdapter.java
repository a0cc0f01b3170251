/*
 * Appends one extra binding, the Path key to the grid item's picture view, before handing both
 * arrays to HasClickAdapter.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 特卖/品牌宫格适配器:图片(Path)不在调用方的from中,由本类补上绑定
 */
public class IndexGridViewSaleAdapter extends HasClickAdapter {

	public IndexGridViewSaleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, withPath(from), withPic(to), defaultImgResource);
	}

	private static String[] withPath(String[] from) {
		// Copies the array instead of changing the caller's, so from {"Name","Price"} becomes
		// {"Name","Price","Path"}; withPic extends to in the same way, so the indices stay paired.
		String[] f = Arrays.copyOf(from, from.length + 1);
		f[from.length] = "Path";
		return f;
	}

	private static int[] withPic(int[] to) {
		int[] t = Arrays.copyOf(to, to.length + 1);
		t[to.length] = R.id.item_index_sale_aiv_pic;
		return t;
	}
}
