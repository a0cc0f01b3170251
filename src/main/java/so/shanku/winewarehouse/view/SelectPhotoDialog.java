/*
 * Full-width dialog whose three buttons report their index through the callback and leave closing
 * the dialog to the caller.
 */
package so.shanku.winewarehouse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import so.shanku.winewarehouse.R;

/**
 * 选择头像/图片来源的底部对话框：拍照、相册、取消；按钮只回调，由调用者关闭
 */
public class SelectPhotoDialog extends Dialog {

	public static interface PhotoDialogCallBack {
		/** 0拍照，1相册，2取消 */
		void bttonclick(int index);
	}

	public SelectPhotoDialog(Context context, int theme, final PhotoDialogCallBack callBack) {
		super(context, theme);
		setContentView(R.layout.view_select_photo_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The order here fixes the indices: camera 0, album 1, cancel 2.
		int[] ids = { R.id.view_photo_btn_camera, R.id.view_photo_btn_album, R.id.view_photo_btn_cancel };
		for (int i = 0; i < ids.length; i++) {
			// Each listener captures its own copy of the loop index.
			final int index = i;
			findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.bttonclick(index);
				}
			});
		}
	}
}
