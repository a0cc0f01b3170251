// Stands in for the aym framework's version-check callback.
package aym.util.versionup;

public interface IVersionSelectedCallBack {
	/** 请求失败 */
	void netError(String msg);

	/** 服务器原始返回内容与本机版本 */
	boolean isUpdate(String personalKey, String versionName, int versionCode);
}
