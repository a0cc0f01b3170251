/*
 * Binds article rows through the inherited from/to mapping, then shows or hides a bracketed type
 * label depending on each row's HotTitle value.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 查真伪/酒文化右侧文章列表适配器
 */
@SuppressWarnings("unchecked")
public class CheckFakeListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public CheckFakeListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Keeps the same list the superclass holds, cast so getView can read rows as JsonMap;
		// callers must pass JsonMap items or getView throws ClassCastException.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvType = (TextView) v.findViewById(R.id.tv_type);
		String hotTitle = data.get(position).getStringNoNull("HotTitle");
		// Rows are recycled, so both branches set visibility explicitly; for example, a HotTitle
		// of "new" shows as 【new】, while an empty value hides the label.
		if (TextUtils.isEmpty(hotTitle)) {
			tvType.setVisibility(View.GONE);
		} else {
			tvType.setVisibility(View.VISIBLE);
			tvType.setText("【" + hotTitle + "】");
		}
		return v;
	}
}
