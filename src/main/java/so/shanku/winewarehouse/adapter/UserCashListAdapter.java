/*
 * Shows each cash transaction amount with an explicit sign, the money sign and two decimals, after
 * the inherited binding.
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
 * 现金账户交易明细适配器
 */
@SuppressWarnings("unchecked")
public class UserCashListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;
	DecimalFormat fmt = new DecimalFormat("0.00");

	public UserCashListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Amount带符号:收入为正,支出为负
		double amount = data.get(position).getDouble("Amount");
		TextView tvMoney = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_money);
		// The sign is written separately and the absolute value is formatted, so -12.5 shows as a
		// minus, the money sign, then 12.50; an amount of 0 gets a plus.
		tvMoney.setText((amount < 0 ? "-" : "+") + context.getString(R.string.money_sign) + fmt.format(Math.abs(amount)));
		return v;
	}
}
