/*
 * Region-list adapter that passes its clickable view id and listener to HasClickAdapter and only
 * adds a text color to each row.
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
 * 省/市/区选择列表适配器,选中项高亮
 */
@SuppressWarnings("unchecked")
public class AddressSelectAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;

	public AddressSelectAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		// Unchecked cast; each row must be a JsonMap for the getBoolean read.
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Rows whose select value reads as true get AppMainColor and all others get
		// TextColorBlack; the color is set on every bind, so recycled rows do not keep a stale
		// highlight.
		TextView tvName = (TextView) v.findViewById(R.id.i_tv_select_address_name);
		// select可能是Boolean true,也可能是字符串"false"
		tvName.setTextColor(context.getResources().getColor(data.get(position).getBoolean("select") ? R.color.AppMainColor : R.color.TextColorBlack));
		return v;
	}
}
