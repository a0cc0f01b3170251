/*
 * Stretches each activity banner image to the full screen width and to a height derived from that
 * width, on top of the inherited row binding.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.UnitTransformUtil;

/**
 * 活动列表适配器(整屏宽的活动banner)
 */
public class ExerciseAdapter extends HasClickAdapter {

	private int picWidth;
	private int picHeight;

	public ExerciseAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Both sizes are computed once, when the adapter is built, so a later change in screen
		// width is not reflected until a new adapter is made.
		picWidth = context.getResources().getDisplayMetrics().widthPixels;
		picHeight = new UnitTransformUtil().getActHeight(picWidth);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		View pic = v.findViewById(R.id.item_activity_index_image);
		// The existing LayoutParams are edited and then reassigned, because recycled rows keep
		// their previous size; setLayoutParams also requests a new layout.
		ViewGroup.LayoutParams lp = pic.getLayoutParams();
		lp.width = picWidth;
		lp.height = picHeight;
		pic.setLayoutParams(lp);
		return v;
	}
}
