/*
 * Dialog that inflates buttonCount buttons into a row and reports a click as the button's 1-based
 * position together with the caller's what value. The message and button texts are set afterwards
 * through setMessagetext and setButtonText.
 */
package so.shanku.winewarehouse.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 白色圆角对话框：一段提示和若干按钮；第i个按钮(从1起)回调bttonclick(i, what)
 */
public class WihteRoundCornersDialog extends Dialog {

	public interface DialogCallBack {
		void bttonclick(int index);

		/**
		 * The dialog calls only this form; what comes back unchanged, so one callback can tell
		 * several dialogs apart.
		 */
		void bttonclick(int index, int what);
	}

	private final LinearLayout buttons;

	public WihteRoundCornersDialog(Context context, int theme, int buttonCount, final DialogCallBack callBack,
			final int what) {
		super(context, theme);
		setContentView(R.layout.view_white_dialog);
		buttons = (LinearLayout) findViewById(R.id.view_white_dialog_ll_buttons);
		for (int i = 1; i <= buttonCount; i++) {
			final int index = i;
			TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.view_white_dialog_button, buttons, false);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.bttonclick(index, what);
				}
			});
			buttons.addView(button);
		}
	}

	public void setMessagetext(String text) {
		((TextView) findViewById(R.id.view_white_dialog_tv_message)).setText(text);
	}

	/** 依次设置按钮文字 */
	public void setButtonText(String... texts) {
		// Extra texts are ignored, and buttons without a text keep their inflated one: two buttons
		// given three texts use the first two.
		for (int i = 0; i < texts.length && i < buttons.getChildCount(); i++)
			((TextView) buttons.getChildAt(i)).setText(texts[i]);
	}
}
