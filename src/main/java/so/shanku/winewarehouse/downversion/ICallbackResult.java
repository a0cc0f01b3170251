package so.shanku.winewarehouse.downversion;

/**
 * 后台下载服务的回调
 */
public interface ICallbackResult {
	/** 下载并调起安装后传入"finish" */
	void OnBackResult(Object o);
}
