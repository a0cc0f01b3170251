/*
 * Adds the comment time and a star rating to each comment row after the inherited binding.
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
import so.shanku.winewarehouse.view.LayoutProductCommentStartView;

/**
 * 商品评价列表适配器(评价时间和星级由本类填写)
 */
@SuppressWarnings("unchecked")
public class ProductCommentAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public ProductCommentAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		// Passes 0 as defaultImgResource, which is why this constructor takes one argument fewer
		// than the other adapters.
		super(context, data, resource, from, to, 0);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tvTime = (TextView) v.findViewById(R.id.i_p_i_c_tv_time);
		// CreateTime is shown exactly as received, with no reformatting.
		tvTime.setText(data.get(position).getStringNoNull("CreateTime"));
		LayoutProductCommentStartView svStart = (LayoutProductCommentStartView) v.findViewById(R.id.i_p_i_c_sv_start);
		// Grade is handed straight to the star view, so the range it shows is whatever that view
		// accepts.
		svStart.setStartNum(data.get(position).getInt("Grade"));
		return v;
	}
}
