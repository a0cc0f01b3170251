package so.shanku.winewarehouse.view;

/**
 * PullToRefreshLayout中可拉动的内容
 */
public interface Pullable {
	/** 是否可以下拉 */
	boolean canPullDown();

	/** 是否可以上拉 */
	boolean canPullUp();
}
