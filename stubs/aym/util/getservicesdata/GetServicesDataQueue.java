// Stands in for the aym framework's request record: one HTTP request (ip + actionName, form fields) and its result.
package aym.util.getservicesdata;

import java.util.Map;

public class GetServicesDataQueue {

	/** 调用方的请求标识 */
	public int what;
	boolean get;
	String ip;
	String actionName;
	Map<String, String> params;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack;
	boolean ok;
	String info;

	public GetServicesDataQueue() {
	}

	public GetServicesDataQueue(int what, Object tag, boolean isGet, String ip, String actionName, Map<String, String> params,
			GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.what = what;
		this.get = isGet;
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.callBack = callBack;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public int getWhat() {
		return what;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setGet(boolean isGet) {
		this.get = isGet;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/** 表单参数，null表示无参数 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setCallBack(GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.callBack = callBack;
	}

	public GetServicesDataUtil.IGetServicesDataCallBack getCallBack() {
		return callBack;
	}

	/** 服务器已应答(HTTP 200)且读完了返回内容 */
	public boolean isOk() {
		return ok;
	}

	/** 服务器返回的原始内容 */
	public String getInfo() {
		return info;
	}
}
