// Stands in for the aym framework's URL image view: an ImageView that loads its picture through universal-image-loader.
package aym.view.asyimgview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyImgView extends ImageView {

	public AsyImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 异步加载网络图片；地址为空时保留原图 */
	public void setImgUrl(String url) {
		if (AsyImgConfig.isUrl(url)) {
			AsyImgConfig.loader(getContext()).displayImage(url, this, AsyImgConfig.options(0));
		}
	}
}
