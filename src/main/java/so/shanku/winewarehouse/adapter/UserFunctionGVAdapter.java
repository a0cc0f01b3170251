/*
 * Sets each function tile's icon from the row's ResId and its label from FunctionName, overriding
 * any from/to binding for those two views.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 我的页面功能宫格适配器(图标ResId,名称FunctionName;缺少时留空)
 */
@SuppressWarnings("unchecked")
public class UserFunctionGVAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public UserFunctionGVAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.item_user_function_iv);
		// ResId must be a drawable resource id stored in the row map, not an image path; an id of
		// 0 leaves the icon empty.
		ivIcon.setImageResource(data.get(position).getInt("ResId"));
		TextView tvName = (TextView) v.findViewById(R.id.item_user_function_tv);
		// Set on each bind so a recycled tile never keeps another function's name.
		tvName.setText(data.get(position).getStringNoNull("FunctionName"));
		return v;
	}
}
