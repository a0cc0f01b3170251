/*
 * Checks a bank card number for emptiness, digits only and a length of 15 to 19, then checks it
 * with the Luhn sum.
 */
package so.shanku.winewarehouse.util;

/** 银行卡号校验 */
public class CheckBankNumber {

	/** 正确返回"true"；Luhn校验不通过返回""；其余返回错误提示 */
	public static String luhmCheck(String cardNo) {
		if (cardNo == null || cardNo.length() == 0) {
			return "银行卡号不能为空";
		}
		if (!cardNo.matches("\\d+")) {
			return "银行卡号只能由数字组成";
		}
		if (cardNo.length() < 15 || cardNo.length() > 19) {
			return "银行卡号长度应为15到19位";
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardNo.charAt(i) - '0';
			// Doubles every second digit from the right and subtracts 9 when the result is over 9,
			// so 7 becomes 14 and then 5.
			if (n % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		// Callers must compare the result with "true"; a sum such as 67 fails because 67 % 10 is
		// 7.
		return sum % 10 == 0 ? "true" : "";
	}
}
