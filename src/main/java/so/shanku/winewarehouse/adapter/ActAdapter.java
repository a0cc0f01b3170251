/*
 * Adapter for activity products that lets HasClickAdapter bind the from/to columns, then makes
 * each picture square and writes the price.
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
import so.shanku.winewarehouse.util.UnitTransformUtil;

/**
 * 活动商品列表适配器(两列网格)
 */
@SuppressWarnings("unchecked")
public class ActAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context context;
	DecimalFormat fmt = new DecimalFormat("0.00");
	/** 正方形图片边长:半个屏宽减去间距 */
	private int picSize;

	public ActAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Unchecked cast: rows that are not JsonMap fail with ClassCastException when they are
		// read in getView.
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
		// Computed once per adapter; for example, a 1080px-wide screen where 14dp is 42px gives
		// 540 - 42 = 498px.
		picSize = context.getResources().getDisplayMetrics().widthPixels / 2 - UnitTransformUtil.dip2px(context, 14);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		View pic = v.findViewById(R.id.item_aiv_act);
		ViewGroup.LayoutParams lp = pic.getLayoutParams();
		lp.width = picSize;
		lp.height = picSize;
		pic.setLayoutParams(lp);

		TextView tvPrice = (TextView) v.findViewById(R.id.item_tv_price);
		// DecimalFormat 0.00 always shows two decimals, so a ShowPrice of 12.5 becomes the money
		// sign followed by 12.50.
		tvPrice.setText(context.getString(R.string.money_sign) + fmt.format(data.get(position).getDouble("ShowPrice")));
		return v;
	}
}
