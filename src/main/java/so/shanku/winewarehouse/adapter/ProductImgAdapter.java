/*
 * Reuses IndexAdvertisingAdapter unchanged, so product images loop endlessly with positions folded
 * modulo the image count, and an empty list shows nothing.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 商品详情图片轮播适配器(与首页广告一样无限循环)
 */
public class ProductImgAdapter extends IndexAdvertisingAdapter {

	public ProductImgAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
