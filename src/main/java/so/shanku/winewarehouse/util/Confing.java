/*
 * Holds process-wide, mutable static settings: the download directory from which
 * DownloadWcsApkService builds its APK path, payment fields, and numeric defaults.
 */
package so.shanku.winewarehouse.util;

import android.os.Environment;

/** 全局配置，支付项由服务器GetWebAlipayConfig填写 */
public class Confing {

	/** 安装包下载目录，以/结尾 */
	public static String productPath = Environment.getExternalStorageDirectory().getPath() + "/winewarehouse/";

	/**
	 * Public and non-final, so any class can reassign these at runtime, and readers see the last
	 * value assigned.
	 */
	public static String PayPartnerID = "";
	public static String PaySellerNo = "";
	public static String PayPrivateKey = "";
	public static String RSA_ALIPAY_PUBLIC = "";
	public static String PayNotifyUrl = "";

	/** 验证码有效期 */
	public static int ValidationCodeEffectionTime = 30;
	/** 分页数量 */
	public static int PageSize = 10;
}
