// Stands in for the aym framework's image-loading set-up, over universal-image-loader.
package aym.view.asyimgview;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AsyImgConfig {

	private static boolean cacheOnDisk = true;
	private static int threadPoolSize = 3;

	/** 是否磁盘缓存、加载线程数；加载器尚未初始化时在首次加载图片时按此初始化 */
	public static void init(boolean isCacheOnDisk, int poolSize) {
		cacheOnDisk = isCacheOnDisk;
		threadPoolSize = poolSize;
	}

	/** 已初始化的图片加载器 */
	public static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPoolSize(threadPoolSize).defaultDisplayImageOptions(options(0)).build());
		}
		return loader;
	}

	/** 加载中、无地址、失败时显示defPic(0为不显示) */
	public static DisplayImageOptions options(int defPic) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(cacheOnDisk).showImageOnLoading(defPic)
				.showImageForEmptyUri(defPic).showImageOnFail(defPic).build();
	}

	/** 地址为空或"null"时为false */
	public static boolean isUrl(String url) {
		return url != null && url.length() > 0 && !"null".equals(url);
	}
}
