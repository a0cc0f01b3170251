package so.shanku.winewarehouse.util.getdata;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import so.shanku.winewarehouse.util.StringUtil;

public class ShowGetDataCipher {


    public static boolean isNotDataCipher(Context context, String result) {
            JsonMap<String, Object> jsonMap = JsonParseHelper.getJsonMap(result);
            int Code = jsonMap.getInt(JsonKeys.Key_Code, 0);
            if (Code != 1) {
                return true;
            }


        return false;
    }


    public static String DataDecryptCipher(Context context, String result) {

        JsonMap<String, Object> jsonMap = JsonParseHelper.getJsonMap(result);
        String infoJosn = jsonMap.getStringNoNull(JsonKeys.Key_Info);

        String str = StringUtil.hexStr2Str2(infoJosn);

       String datasJson;
        try {
            datasJson = AESUtil.decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
            datasJson = "";
        }
        return datasJson;
    }
}
