/*
 * Passes every argument unchanged to HasClickAdapter's short constructor, so rows bind only
 * through the caller's from/to arrays and no child click listener is attached.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 银行卡列表适配器(卡号已由调用方处理成掩码)
 */
public class BankCardListAdapter extends HasClickAdapter {

	public BankCardListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
