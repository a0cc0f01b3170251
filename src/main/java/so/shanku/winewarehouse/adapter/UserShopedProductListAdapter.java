/*
 * Uses the long HasClickAdapter constructor, so the resId child view in each row reports clicks
 * with the row position, and also formats each row's Price to two decimals.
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
 * 我买过的商品(品鉴)列表适配器,resId为行内"评价"按钮
 */
@SuppressWarnings("unchecked")
public class UserShopedProductListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	DecimalFormat fmt = new DecimalFormat("0.00");

	public UserShopedProductListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		// The child click is wired only if resId is non-zero and clickListener is non-null,
		// because HasClickAdapter checks both.
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvPrice = (TextView) v.findViewById(R.id.i_p_l_tv_price);
		// No money sign is added here, unlike the order adapters, so 199 shows as 199.00.
		tvPrice.setText(fmt.format(data.get(position).getDouble("Price")));
		return v;
	}
}
