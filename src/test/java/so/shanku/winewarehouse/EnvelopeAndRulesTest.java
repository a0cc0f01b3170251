/*
 * Checks the request/reply envelope and the input rules the screens check before sending. askUser
 * builds a user look-up the way the app does, captures the form fields the library would send, and
 * runs the call to its callback. The envelope test then unseals those fields and puts the raw
 * reply through the ShowGetDataError checks and the ShowGetDataCipher decryption. The remaining
 * tests call the static validators in StringUtil, CheckBankNumber, IDCardValidate and DateTools
 * directly with passing and failing inputs.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import so.shanku.winewarehouse.util.CheckBankNumber;
import so.shanku.winewarehouse.util.DateTools;
import so.shanku.winewarehouse.util.IDCardValidate;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.AESUtil;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/** The request/reply envelope every action goes through, and the input rules the screens check before sending. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeAndRulesTest extends AppTestBase {

	/**
	 * The reply checks take a Context because they raise toasts on failure; lastToast() reads
	 * those toasts back.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Sends a user look-up as UserInfoUpdateActivity does and returns the raw reply. */
	private String askUser(String userId, Map<String, String> wire) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Params_key maps to the name of the single field sent on the wire. The test below asserts
		// that this entry itself is left out of the sealed JSON.
		params.put(GetDataQueue.Params_key, "data");
		params.put("userId", userId);
		params.put("nikeName", "张伟");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(GetDataConfing.Action_GetUserInfoByuserId);
		queue.setParamsNoJson(params);
		// GetDataQueue only offers setters, so the form fields that setParamsNoJson produced are
		// read from the library base class's private "params" field by reflection.
		Field f = GetServicesDataQueue.class.getDeclaredField("params");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, String> sent = (Map<String, String>) f.get(queue);
		// Copies the fields into the caller's map. When the map is reused for a second call, the
		// "data" entry is overwritten, not duplicated.
		wire.putAll(sent);
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals.
		final GetServicesDataQueue[] back = new GetServicesDataQueue[1];
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				back[0] = entity;
			}
		});
		// The call completes asynchronously. settle() must run before back[0] is read, or back[0]
		// would still be null.
		GetServicesDataUtil.init().getData(queue);
		settle();
		// isOk only says the transport succeeded. The reply's Code is not checked here, so a Code
		// 1 reply still returns normally.
		assertTrue(back[0].isOk());
		return back[0].getInfo();
	}

	@Test
	public void envelope_paramsGoSealedUnderParamsKeyAndTheReplyOpens() throws Exception {
		Map<String, String> wire = new HashMap<String, String>();
		String reply = askUser("1", wire);
		// one field named by Params_key, holding hex(AES(JSON of the rest))
		assertEquals("[data]", wire.keySet().toString());
		String hex = wire.get("data");
		// The sealed value is uppercase hexadecimal only.
		assertTrue(hex.matches("[0-9A-F]+"));
		// Unsealing runs hex to string, then AES decrypt, then JSON. Every other parameter must
		// survive this round trip.
		JSONObject sent = new JSONObject(AESUtil.decrypt(StringUtil.hexStr2Str2(hex)));
		assertEquals("1", sent.getString("userId"));
		assertEquals("张伟", sent.getString("nikeName"));
		assertFalse(sent.has(GetDataQueue.Params_key));
		// Code 0: the Info opens to the user the server found
		assertTrue(ShowGetDataError.isOkAndCodeIsNot1(ctx, reply));
		// On Code 0, Info decrypts to a JSON array of matching users, and the first element
		// carries the UserName.
		assertEquals("13800138000", new JSONArray(ShowGetDataCipher.DataDecryptCipher(ctx, reply)).getJSONObject(0).getString("UserName"));
		// Code 1: isOK holds, the rest stops and shows the server's Msg
		String noUser = askUser("99", wire);
		assertTrue(ShowGetDataError.isOK(ctx, noUser));
		assertFalse(ShowGetDataError.isCodeIsNot1(ctx, noUser));
		assertFalse(ShowGetDataError.isOkAndCodeIsNot1(ctx, noUser));
		// settle() lets the toast raised by the failed check appear before lastToast() reads it.
		settle();
		assertEquals("用户不存在", lastToast());
	}

	@Test
	public void replyChecks_garbageIsNotOkAndOpensToNothing() {
		// A body that is not JSON fails isOK and shows the generic network-error string.
		assertFalse(ShowGetDataError.isOK(ctx, "<html>502 Bad Gateway</html>"));
		settle();
		assertEquals(ctx.getString(R.string.neterror), lastToast());
		// Code 2 is neither 0 nor 1, yet the check still fails and shows the server's Msg.
		assertFalse(ShowGetDataError.isOkAndCodeIsNot1(ctx, "{\"Code\":2,\"Msg\":\"服务器忙\"}"));
		settle();
		assertEquals("服务器忙", lastToast());
		// An Info that is not valid hex decrypts to an empty string rather than throwing.
		assertEquals("", ShowGetDataCipher.DataDecryptCipher(ctx, "{\"Code\":0,\"Info\":\"ZZ\"}"));
	}

	@Test
	public void stringRules_phoneCountAndPassword() {
		// Mobile numbers need exactly 11 digits. A second digit of 2 is rejected, and so is a
		// 10-digit number or any letter.
		assertTrue(StringUtil.isMobileNO("13800138000"));
		assertFalse(StringUtil.isMobileNO("12800138000"));
		assertFalse(StringUtil.isMobileNO("1380013800"));
		assertFalse(StringUtil.isMobileNO("1380013800a"));
		// isNum accepts only unsigned digit strings: empty, decimal and negative inputs all fail.
		assertTrue(StringUtil.isNum("12"));
		assertFalse(StringUtil.isNum(""));
		assertFalse(StringUtil.isNum("1.5"));
		assertFalse(StringUtil.isNum("-3"));
		// Passwords need both letters and digits within a length range. A 6-character mix passes,
		// but 4 or 23 characters fail.
		assertTrue(StringUtil.isEffecPwd("abc123"));
		assertFalse(StringUtil.isEffecPwd("123456"));
		assertFalse(StringUtil.isEffecPwd("abcdef"));
		assertFalse(StringUtil.isEffecPwd("ab12"));
		assertFalse(StringUtil.isEffecPwd("abc12345678901234567890"));
	}

	@Test
	public void bankCard_luhnChecksumAndMessages() {
		// luhmCheck returns the string "true" on a pass and "" when only the checksum is wrong.
		// The two numbers differ only in the last digit. Format and length problems return a
		// message instead.
		assertEquals("true", CheckBankNumber.luhmCheck("6222021001112223331"));
		assertEquals("", CheckBankNumber.luhmCheck("6222021001112223334"));
		assertEquals("银行卡号只能由数字组成", CheckBankNumber.luhmCheck("6222 0210 0111 2223"));
		assertEquals("银行卡号长度应为15到19位", CheckBankNumber.luhmCheck("62220210"));
	}

	@Test
	public void idCard_checkCharAndBirthDate() {
		// The 18th check character is accepted in either case. A wrong check digit, a 30th of
		// February, an unknown area prefix and a 10-character input each get their own message.
		assertEquals("right", IDCardValidate.IDCardValidate("11010519491231002X"));
		assertEquals("right", IDCardValidate.IDCardValidate("11010519491231002x"));
		assertEquals("身份证无效，不是合法的身份证号码", IDCardValidate.IDCardValidate("110105194912310021"));
		assertEquals("身份证生日无效", IDCardValidate.IDCardValidate("110105194902301234"));
		assertEquals("身份证地区编码错误", IDCardValidate.IDCardValidate("99010519491231002X"));
		assertEquals("身份证号码长度应该为15位或18位", IDCardValidate.IDCardValidate("1101051949"));
	}

	@Test
	public void timeDelta_secondsBetweenLoginStamps() {
		// The result is the first stamp minus the second, in seconds. Twelve hours and one second
		// gives 12*3600+1 = 43201. Swapping stamps 5 seconds apart gives -5, and an empty second
		// stamp yields Integer.MAX_VALUE.
		assertEquals(43201, DateTools.getTimeDelta("2026/12/17 08:00:01", "2026/12/16 20:00:00"));
		assertEquals(-5, DateTools.getTimeDelta("2026/12/16 20:00:00", "2026/12/16 20:00:05"));
		assertEquals(Integer.MAX_VALUE, DateTools.getTimeDelta("2026/12/17 08:00:01", ""));
	}
}
