/*
 * Formats each ordered product's unit price with the money sign and two decimals, and shows its
 * quantity with an x prefix, after the inherited binding.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 订单详情商品列表适配器
 */
@SuppressWarnings("unchecked")
public class OrderDetilAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * Always prints two decimals and at least one integer digit, so 12.5 becomes 12.50 and 0.456
	 * becomes 0.46, using DecimalFormat's default HALF_EVEN rounding.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");
	/** 单价字段名 */
	String priceKey = "FactPrice";

	public OrderDetilAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvPrice = (TextView) v.findViewById(R.id.i_s_a_o_tv_productprice);
		// Overwrites whatever from/to bound to this view; priceKey is read on each bind, so a
		// subclass that changes it in its constructor affects every row.
		tvPrice.setText(context.getString(R.string.money_sign) + fmt.format(data.get(position).getDouble(priceKey)));
		TextView tvNum = (TextView) v.findViewById(R.id.i_s_a_o_tv_productnum);
		// For example, an Amount of 2 shows as x2.
		tvNum.setText("x" + data.get(position).getStringNoNull("Amount"));
		return v;
	}
}
