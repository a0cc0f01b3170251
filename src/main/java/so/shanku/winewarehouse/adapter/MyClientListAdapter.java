/*
 * Passes every argument unchanged to HasClickAdapter's short constructor, so client rows bind only
 * through from/to and no child click listener is attached.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我的客户列表适配器
 */
public class MyClientListAdapter extends HasClickAdapter {

	public MyClientListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
