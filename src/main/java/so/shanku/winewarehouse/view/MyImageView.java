/*
 * Image view that clips its drawing to a centred circle before the parent class draws the image.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import aym.view.asyimgview.AsyImgView;

/**
 * 圆形用户头像
 */
public class MyImageView extends AsyImgView {
	private final Path clip = new Path();

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side, so a 100x80 view gets a 40px circle; one Path is
		// reset and reused on every draw.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
