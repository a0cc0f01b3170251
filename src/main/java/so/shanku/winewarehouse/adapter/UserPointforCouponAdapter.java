/*
 * Fills each exchangeable coupon row with its name and its point cost, overriding any from/to
 * binding for those two text views.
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
 * 积分兑换优惠券列表适配器
 */
@SuppressWarnings("unchecked")
public class UserPointforCouponAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public UserPointforCouponAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvName = (TextView) v.findViewById(R.id.u_i_tv_name);
		// Set on each bind so a recycled row never keeps another coupon's name.
		tvName.setText(data.get(position).getStringNoNull("Name"));
		TextView tvPoint = (TextView) v.findViewById(R.id.u_i_tv_point);
		// ChangePoint is shown as received with 积分 appended, so a value of 500 reads 500积分.
		tvPoint.setText(data.get(position).getStringNoNull("ChangePoint") + "积分");
		return v;
	}
}
