/*
 * WebView for product detail pages, with JavaScript on, measured to its full content height so an
 * outer scroll view does the scrolling.
 */
package so.shanku.winewarehouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 商品详情H5页面，链接在本控件内打开，高度随内容，不自己滚动
 */
public class LayoutProductInfoInfoShowView extends WebView {

	public LayoutProductInfoInfoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps clicked links inside this view instead of handing them to a
		// browser.
		setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
