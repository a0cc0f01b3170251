/*
 * Serves as the base for the other adapters shown here and extends SimpleAsyImgAdapter. When it is
 * built with a non-zero view id and a listener, it wires a click on that child view of each row,
 * and the click reports the row position. With the short constructor it adds nothing to the
 * inherited binding.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;
import java.util.Map;

/**
 * 可为每行中一个子View(resId)设置点击回调的适配器基类
 */
public class HasClickAdapter extends SimpleAsyImgAdapter {

	/**
	 * Stays 0, and the listener stays null, when the short constructor is used; in that case
	 * getView attaches nothing.
	 */
	private int resId;
	private ItemOneViewClickListener clickListener;

	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}

	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource);
		this.resId = resId;
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// 子类也把resId当作价格类型用(此时监听为null),所以只在有监听且行内有该View时设置
		View child = clickListener != null && resId != 0 ? v.findViewById(resId) : null;
		if (child != null) {
			// A new listener is set on every bind and replaces the one from the recycled row, so
			// the captured position always matches the row currently shown.
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickListener.onClick(view, position);
				}
			});
		}
		return v;
	}

	/**
	 * 行内子View点击回调
	 */
	public static interface ItemOneViewClickListener {
		/**
		 * position is the value passed to this adapter's getView; subclasses such as
		 * IndexAdvertisingAdapter have already reduced it to a real data index.
		 */
		void onClick(View v, int position);
	}
}
