/*
 * Shows each point record's value with an explicit sign, after the inherited binding.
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
 * 积分明细适配器
 */
@SuppressWarnings("unchecked")
public class UserIntegralListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public UserIntegralListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Point带符号:获得为正,消耗为负
		int point = data.get(position).getInt("Point");
		TextView tvPoint = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_point);
		// Negative values already carry their minus from the int, so only non-negative values get
		// a prefix: 20 shows as +20, -15 as -15, and 0 as +0.
		tvPoint.setText((point < 0 ? "" : "+") + point);
		return v;
	}
}
