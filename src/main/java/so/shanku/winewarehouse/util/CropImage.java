/*
 * Builds intents that ask a gallery or crop activity for a square image returned inline as a
 * bitmap. The three public factories differ only in the image source and the output size, and all
 * of them share crop for the extras.
 */
package so.shanku.winewarehouse.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** 图片选择与裁剪的Intent，结果位图在extra "data"中 */
public class CropImage {

	/** 裁剪指定图片，1:1，360x360 */
	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		return crop(intent, 360);
	}

	/** 从相册选图并裁剪，1:1，200x200 */
	public static Intent getSquareImageClipIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return crop(intent, 200);
	}

	/** 4.4及以上从相册选图 */
	public static Intent getImageClipIntent_KITKAT() {
		// Picks from external images through MediaStore with ACTION_PICK instead of GET_CONTENT,
		// with a 200 by 200 output like getSquareImageClipIntent.
		return crop(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
	}

	/**
	 * Changes and returns the same intent; a 1:1 aspect with equal outputX and outputY asks for a
	 * square of size pixels on each side.
	 */
	private static Intent crop(Intent intent, int size) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		return intent;
	}
}
