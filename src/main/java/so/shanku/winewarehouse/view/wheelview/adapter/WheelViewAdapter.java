/*
 * Lets a wheel ask how many items it holds and what text to show for each index.
 */
package so.shanku.winewarehouse.view.wheelview.adapter;

/**
 * 滚轮的数据：项数和每项的文字
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
