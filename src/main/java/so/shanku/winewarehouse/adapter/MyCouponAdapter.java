/*
 * Colours each coupon's amount text according to the list type that is fixed at construction.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 优惠券列表适配器
 * type 0:未使用;1:已使用;2:已过期(后两种金额置灰)
 */
public class MyCouponAdapter extends HasClickAdapter {

	private Context context;
	/**
	 * One value applies to all rows of an adapter instance, so a list showing a different coupon
	 * state needs its own adapter.
	 */
	private int type;

	public MyCouponAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int type) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvMoney = (TextView) v.findViewById(R.id.item_coupon_list_tv_money);
		// Only type 0 gets the main colour, and any other value gets gray; the colour is set on
		// every bind because recycled rows keep their old colour.
		tvMoney.setTextColor(context.getResources().getColor(type == 0 ? R.color.AppMainColor : R.color.TextColorGray));
		return v;
	}
}
