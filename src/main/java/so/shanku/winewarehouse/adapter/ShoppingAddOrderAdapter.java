/*
 * Adds an x-prefixed quantity, taken from each row's Amount, to the rows bound by the inherited
 * from/to mapping.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 确认订单页商品列表适配器
 */
@SuppressWarnings("unchecked")
public class ShoppingAddOrderAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public ShoppingAddOrderAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvNum = (TextView) v.findViewById(R.id.i_s_a_o_tv_productnum);
		// Written on every bind so a recycled row never keeps another product's count; for
		// example, an Amount of 3 shows as x3.
		tvNum.setText("x" + data.get(position).getStringNoNull("Amount"));
		return v;
	}
}
