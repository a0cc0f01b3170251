/*
 * Five star TextViews show a rating by colour; setOpenChange lets a tap on a star set the rating
 * to that star's position.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.winewarehouse.R;

/**
 * 评分星星(5颗)，打开修改后点第k颗即为k星
 */
public class LayoutProductCommentStartView extends LinearLayout {
	private int startNum;

	public LayoutProductCommentStartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 5; i++) {
			TextView star = new TextView(context);
			star.setText("★");
			addView(star);
		}
		// Starts with every star grey.
		setStartNum(0);
	}

	/** 使用大星星 */
	public void setbigStar() {
		for (int i = 0; i < getChildCount(); i++)
			((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
	}

	public void setStartNum(int num) {
		startNum = num;
		int on = getResources().getColor(R.color.AppMainColor);
		// Stars at positions below num get the app colour: num 3 colours stars 0 to 2, num 0 or
		// less leaves all of them grey, and 5 or more colours all of them.
		for (int i = 0; i < getChildCount(); i++)
			((TextView) getChildAt(i)).setTextColor(i < num ? on : 0xFFCCCCCC);
	}

	public int getStartNum() {
		return startNum;
	}

	/** 是否允许点击修改星数 */
	public void setOpenChange(boolean open) {
		for (int i = 0; i < getChildCount(); i++) {
			final int num = i + 1;
			// Each listener captures its own num = i + 1; passing null when closed removes the
			// listener.
			getChildAt(i).setOnClickListener(open ? new OnClickListener() {
				@Override
				public void onClick(View v) {
					setStartNum(num);
				}
			} : null);
			getChildAt(i).setClickable(open);
		}
	}
}
