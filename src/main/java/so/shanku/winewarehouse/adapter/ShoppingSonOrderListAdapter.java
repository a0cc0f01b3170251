/*
 * Reuses OrderDetilAdapter's row formatting for the products of one order and only changes which
 * key holds the unit price.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 订单列表中每个订单的商品列表适配器(单价字段为SalePirce)
 */
public class ShoppingSonOrderListAdapter extends OrderDetilAdapter {

	public ShoppingSonOrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Set after super returns, which still works because OrderDetilAdapter reads priceKey in
		// getView rather than in its constructor.
		priceKey = "SalePirce";
	}
}
