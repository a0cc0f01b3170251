/*
 * Helpers for loading picked images at a bounded size. calculateInSampleSize chooses a
 * power-of-two decode factor, and getBitmapFromUri decodes a content Uri with that factor.
 * widthAndHeightMin scales a bitmap down to at most MAX_SIDE and applies its EXIF rotation. The
 * two Uri lookups return a file path or a MediaStore orientation, and fall back to the Uri path or
 * 0 when the lookup fails.
 */
package so.shanku.winewarehouse.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/** 图片工具 */
public class ImageUtils {

	/** 压缩后的最长边 */
	private static final int MAX_SIDE = 640;

	/** 按目标宽高计算2的幂次采样率 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Non-positive targets leave the factor at 1, which means full resolution.
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles only while one more halving still leaves both sides at or above the target:
			// for 3000x2000 with 640x640, factor 2 gives 1500x1000, factor 4 gives 750x500 and
			// fails on height, so the result is 2.
			while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** 读取选中的图片，过大时按采样率缩小 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = calculateInSampleSize(options, MAX_SIDE, MAX_SIDE);
			// Must be reset, or the second decode would also return only bounds; the stream is
			// reopened because the first pass consumed it.
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, such as an unreadable Uri, yields null, so callers must check the
			// result.
			return null;
		}
	}

	/** 图片Uri对应的文件 */
	public static File getFileFromMediaUri(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// For content Uris, asks the media provider for the DATA column, which holds the
				// file path.
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
					return new File(cursor.getString(0));
				}
			} catch (Exception e) {
				// 取不到路径时按Uri路径
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Reached for non-content schemes or when no path is found; for a file Uri this is the
		// actual file path.
		return new File(uri.getPath());
	}

	/** 缩小到最长边不超过MAX_SIDE，并按文件的EXIF方向旋转 */
	public static Bitmap widthAndHeightMin(Bitmap src, String filePath) {
		Matrix matrix = new Matrix();
		// Never enlarges: a 1280x960 image gets 640/1280 = 0.5, while a 400x300 image keeps a
		// scale of 1.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
		matrix.postScale(scale, scale);
		try {
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Rotation is added after scaling in the same matrix, and EXIF values other than the
			// three rotations, such as flips, get 0 degrees.
			matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
		} catch (Exception e) {
			// 无EXIF时不旋转
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/** 图片的旋转角度，取不到时为0 */
	public static int getOrientation(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			// Reads MediaStore's ORIENTATION column, in degrees, from the first row; a null cursor
			// or no row gives 0.
			return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
