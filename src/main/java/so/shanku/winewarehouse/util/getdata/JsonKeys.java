/*
 * Names the fields read from server JSON replies; ShowGetDataCipher reads Code and Info, and the
 * Id/Name keys exist in both casings.
 */
package so.shanku.winewarehouse.util.getdata;

/** 设置json主要的返回键 */
public class JsonKeys {
	public JsonKeys() {
	}

	/** Json数据主要的key */
	public static final String Key_Code = "Code";
	public static final String Key_Info = "Info";
	public static final String Key_Msg = "Msg";

	/** Json数据Info的key */
	public static final String Key_ObjId = "Id";
	public static final String Key_ObjName = "Name";

	/** Json数据Info的key */
	public static final String Key_Objid = "id";
	public static final String Key_Objname = "name";
}
