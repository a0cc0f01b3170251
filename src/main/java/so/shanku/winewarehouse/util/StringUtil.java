/*
 * Static string helpers: regex checks for phone numbers, short numbers and passwords, and
 * conversion between text and the uppercase hex of its UTF-8 bytes.
 */
package so.shanku.winewarehouse.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public final class StringUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 手机号码：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles.trim());
	}

	/** 合法数值：1到9位数字 */
	public static boolean isNum(String str) {
		// At most nine digits keeps any match below Integer.MAX_VALUE, so the string can be parsed
		// as an int.
		return str != null && Pattern.matches("^\\d{1,9}$", str);
	}

	/** 密码必须由6-20位数字和字母组成 */
	public static boolean isEffecPwd(String pwd) {
		return pwd != null && Pattern.matches("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,20}$", pwd);
	}

	/** 字符串转为16进制字符串（UTF-8字节，大写） */
	public static String str2HexStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(UTF8)) {
			// Masking after the shift undoes sign extension: byte 0xE4 (-28) shifts to -2, and -2
			// & 0x0f is 14, which gives "E4".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/** 16进制字符串转为字符串，格式不对时返回空字符串 */
	public static String hexStr2Str2(String hexStr) {
		if (hexStr == null || hexStr.length() % 2 != 0) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < hexStr.length(); i += 2) {
			// Character.digit also accepts lowercase, so "4a" gives 4*16+10 = 74, the byte for
			// 'J'; an empty input gives "".
			int hi = Character.digit(hexStr.charAt(i), 16);
			int lo = Character.digit(hexStr.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				return "";
			}
			out.write(hi * 16 + lo);
		}
		return new String(out.toByteArray(), UTF8);
	}
}
