// Stands in for the aym framework's list adapter: like android.widget.SimpleAdapter, with image URLs
// loaded into ImageViews (default picture while loading, for empty URLs and on failure).
package aym.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.view.asyimgview.AsyImgConfig;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

public class SimpleAsyImgAdapter extends BaseAdapter {

	private final Context context;
	private final List<? extends Map<String, ?>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final int defPic;
	private final DisplayImageOptions options;

	public SimpleAsyImgAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defPic) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defPic = defPic;
		this.options = AsyImgConfig.options(defPic);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** from[i]的值绑定到to[i]：TextView显示文字，ImageView加载图片地址 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < to.length && i < from.length; i++) {
			View view = v.findViewById(to[i]);
			Object value = item.get(from[i]);
			String text = value == null ? "" : String.valueOf(value);
			// A CheckBox bound to a Boolean gets the text here, not the checked state, and other
			// views are skipped; android.widget.SimpleAdapter sets that state and throws
			// IllegalStateException for views it cannot bind.
			if (view instanceof TextView) {
				((TextView) view).setText(text);
			} else if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				if (AsyImgConfig.isUrl(text)) {
					AsyImgConfig.loader(context).displayImage(text, iv, options);
				} else {
					AsyImgConfig.loader(context).cancelDisplayTask(iv);
					iv.setImageResource(defPic);
				}
			}
		}
		return v;
	}
}
