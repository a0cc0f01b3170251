/*
 * Interprets server replies carrying Code and Info fields. isNotDataCipher returns true unless
 * Code is 1. DataDecryptCipher takes Info, decodes it from hex and AES-decrypts it, mirroring
 * GetDataQueue.setParamsNoJson.
 */
package so.shanku.winewarehouse.util.getdata;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import so.shanku.winewarehouse.util.StringUtil;

public class ShowGetDataCipher {


    public static boolean isNotDataCipher(Context context, String result) {
            JsonMap<String, Object> jsonMap = JsonParseHelper.getJsonMap(result);
            // A missing Code reads as 0, so such a reply returns true.
            int code = jsonMap.getInt(JsonKeys.Key_Code, 0);
            if (code != 1) {
                return true;
            }


        return false;
    }


    public static String DataDecryptCipher(Context context, String result) {

        JsonMap<String, Object> jsonMap = JsonParseHelper.getJsonMap(result);
        String infoJosn = jsonMap.getStringNoNull(JsonKeys.Key_Info);

        String cipherText = StringUtil.hexStr2Str2(infoJosn);

       String datasJson;
        try {
            datasJson = AESUtil.decrypt(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
            // A decryption failure yields an empty string.
            datasJson = "";
        }
        return datasJson;
    }
}
