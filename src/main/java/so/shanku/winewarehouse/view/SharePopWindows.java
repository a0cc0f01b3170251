/*
 * Bottom popup inflated from a layout. Its five share buttons all report to one caller listener,
 * which receives the clicked view and so can tell them apart; the cancel button dismisses the
 * popup.
 */
package so.shanku.winewarehouse.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import so.shanku.winewarehouse.R;

/**
 * 底部分享面板：5个分享按钮交给itemsOnClick，取消按钮关闭面板
 */
public class SharePopWindows extends PopupWindow {

	public SharePopWindows(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated without a parent, so the popup's own width and height, set below, apply.
		View view = context.getLayoutInflater().inflate(R.layout.view_share_popwindow, null);
		int[] ids = { R.id.share_wechat_friend, R.id.share_wechat_circle, R.id.share_qq_friend, R.id.share_qq_zone,
				R.id.share_sina };
		for (int id : ids)
			view.findViewById(id).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.view_share_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key input, which lets the back key close it.
		setFocusable(true);
		setAnimationStyle(R.style.popwindow_anim_style);
		// 有背景时点击外部可关闭
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
