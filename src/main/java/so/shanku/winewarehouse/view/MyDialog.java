/*
 * Confirmation dialog built from a layout. The constructor fills the title, message and two button
 * labels, and button clicks are reported by index.
 */
package so.shanku.winewarehouse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 确认对话框：标题、可滚动的内容和左右两个按钮；按钮只回调，由调用者关闭
 */
public class MyDialog extends Dialog {

	public interface MyDialogBtnClickCallBack {
		/** 左按钮0，右按钮1 */
		void bttonclick(int index);
	}

	public MyDialog(Context context, int theme, final MyDialogBtnClickCallBack callBack, String title,
			String message, String leftText, String rightText) {
		// theme is a style resource passed straight to Dialog.
		super(context, theme);
		setContentView(R.layout.view_my_dialog);
		((TextView) findViewById(R.id.view_dialog_tv_title)).setText(title);
		((TextView) findViewById(R.id.view_dialog_tv_message)).setText(message);
		TextView left = (TextView) findViewById(R.id.view_dialog_btn_left);
		TextView right = (TextView) findViewById(R.id.view_dialog_btn_right);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after a click, so the callback must dismiss it; the
				// callback must not be null, or the click throws.
				callBack.bttonclick(0);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.bttonclick(1);
			}
		});
	}
}
