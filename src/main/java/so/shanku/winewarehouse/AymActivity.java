/*
 * Title-bar helpers for subclasses: every initActivityTitle overload resolves string ids and
 * funnels into initTitle, which configures the title text, the back button and the right button
 * found in the current content view.
 */
package so.shanku.winewarehouse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带标题栏(layout_title)的Activity基类，setContentView之后调用initActivityTitle
 */
public class AymActivity extends MyActivity {

	/** 标题栏右侧功能按钮 */
	protected View btn_fun;

	protected void initActivityTitle(int titleRes) {
		initActivityTitle(getString(titleRes), false);
	}

	protected void initActivityTitle(String title) {
		initActivityTitle(title, false);
	}

	protected void initActivityTitle(int titleRes, boolean showBack) {
		initActivityTitle(getString(titleRes), showBack);
	}

	protected void initActivityTitle(String title, boolean showBack) {
		initTitle(title, showBack, 0, null);
	}

	protected void initActivityTitle(int titleRes, boolean showBack, int rightIconRes, View.OnClickListener listener) {
		initTitle(getString(titleRes), showBack, rightIconRes, listener);
	}

	protected void initActivityTitle(int titleRes, int rightIconRes, View.OnClickListener listener) {
		initTitle(getString(titleRes), false, rightIconRes, listener);
	}

	/** 标题、返回键(点击finish)、右侧按钮(rightIconRes为0时隐藏) */
	private void initTitle(String title, boolean showBack, int rightIconRes, View.OnClickListener listener) {
		// Each lookup is null-checked, so layouts without a given view are skipped; this must run
		// after setContentView, or none of the views are found.
		TextView tvTitle = (TextView) findViewById(R.id.title_tv_title);
		if (tvTitle != null) {
			tvTitle.setText(title == null ? "" : title);
		}
		View back = findViewById(R.id.btn_back);
		if (back != null) {
			back.setVisibility(showBack ? View.VISIBLE : View.GONE);
			// The listener is attached even when the button is hidden.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Kept in a field so subclasses can reach it later; it stays null if the layout lacks the
		// view.
		btn_fun = findViewById(R.id.btn_fun);
		if (btn_fun != null) {
			btn_fun.setVisibility(rightIconRes != 0 ? View.VISIBLE : View.GONE);
			// Set unconditionally, so passing a null listener clears any earlier one.
			btn_fun.setOnClickListener(listener);
			if (rightIconRes != 0 && btn_fun instanceof ImageView) {
				((ImageView) btn_fun).setImageResource(rightIconRes);
			}
		}
	}
}
