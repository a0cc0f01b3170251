/*
 * Shows a check mark only on rows whose select value is true when they are bound, so the mark
 * follows the data each time a row is drawn.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 提现时选择银行卡的列表适配器
 */
@SuppressWarnings("unchecked")
public class SelectCardAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public SelectCardAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// INVISIBLE is used instead of GONE so the mark keeps its space, and the row layout does
		// not shift when the selection changes.
		v.findViewById(R.id.select_card_iv_select).setVisibility(data.get(position).getBoolean("select") ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
