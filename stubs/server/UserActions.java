/*
 * Part of the backend stand-in (see ShopServer): the actions of /UserWebService.asmx (accounts, codes,
 * profile, dealer clients, addresses, favourites, wallet, bank cards, points, coupons, app info).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import so.shanku.winewarehouse.util.StringUtil;

class UserActions {

	private static final Reply NO_USER = Reply.fail("用户不存在");
	private static final String[] CHECK_TEXT = { "待审核", "审核通过", "审核未通过", "已禁用", "升级审核中", "升级未通过" };
	private static final String[] PROFILE = { "RealName", "AccountInviteCode", "ShopName", "DetailAddress", "ShopAssistant",
			"IDCardNum", "IDCardNumPath", "IDCardNumFanPath", "ShopAssistantPath", "ShopPath", "LiquorLicensePath" };
	private static final SecureRandom RANDOM = new SecureRandom();
	/** 验证通过后可改密码的时长 */
	private static final long VERIFIED_MS = 30 * 60 * 1000L;

	static void register(ShopServer s) {
		final Store st = s.store;

		// 登录、注册、验证码
		s.on("PhoneCode", r -> {
			if (st.find("User", "Phone", r.s("phone")) == null) {
				return Reply.fail("该手机号未注册");
			}
			st.sendCode("login", r.s("phone"));
			return Reply.ok("验证码已发送", null);
		});
		s.on("PhoneLogin", r -> {
			JSONObject u = st.find("User", "Phone", r.s("phone"));
			if (u == null || !st.useCode("login", r.s("phone"), r.s("code"))) {
				return Reply.fail("验证码错误或已过期");
			}
			return Reply.ok("登录成功", list(userRow(st, u)));
		});
		s.on("SendRegisterCode", r -> {
			String phone = r.s("Phone");
			if (!StringUtil.isMobileNO(phone)) {
				return Reply.fail("请输入正确的手机号");
			}
			if (phoneUsed(st, phone)) {
				return Reply.fail("该手机号已注册");
			}
			st.sendCode("register", phone);
			return Reply.ok("验证码已发送", null);
		});
		s.on("CheckRegister", r -> {
			String phone = r.s("Phone");
			String err = !StringUtil.isMobileNO(phone) ? "请输入正确的手机号"
					: phoneUsed(st, phone) ? "该手机号已注册"
					: r.s("RealName").isEmpty() ? "请输入真实姓名"
					: r.s("ShopName").isEmpty() ? "请输入店铺名称"
					: st.find("District", "DistrictID", r.s("DistrictId")) == null ? "请选择所在区域"
					: r.s("DetailAddress").isEmpty() ? "请输入详细地址"
					: r.s("AccountInviteCode").isEmpty() ? "请输入邀请码"
					: st.find("User", "UserInviteCode", r.s("AccountInviteCode")) == null ? "邀请码不存在"
					: r.i("IsSelfRegist") == 0 && !st.useCode("register", phone, r.s("VerificationCode")) ? "验证码错误或已过期"
					: null;
			if (err != null) {
				return Reply.fail(err);
			}
			JSONObject u = new JSONObject();
			u.put("Id", st.nextId("User", "Id")).put("UserName", phone).put("Phone", phone).put("Password", r.s("Password"))
					.put("NikeName", r.s("RealName")).put("Sex", r.i("Sex", 2)).put("Birthday", "").put("Photo", "")
					.put("OverruleReason", "").put("UserInviteCode", newInviteCode(st)).put("unitCode", "")
					.put("ProvinceId", r.i("ProvinceId")).put("CityId", r.i("CityId")).put("DistrictId", r.i("DistrictId"))
					.put("EMAIL", "").put("Source", r.i("Source")).put("IsSelfRegist", r.i("IsSelfRegist"))
					.put("IsCheck", setting(st).optInt("NewUserIsCheck", 1)).put("SettlementType", 0)
					.put("TotalCash", 0).put("HasLockedCash", 0).put("TotalPoint", 0).put("CreateTime", Store.now());
			for (String k : PROFILE) {
				u.put(k, r.s(k));
			}
			setType(u, r.i("UserInfoType") == 1 ? 1 : 0);
			st.add("User", u);
			return Reply.ok("注册成功", null);
		});
		s.on("GetDistrictByCityID", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : st.where("District", "CityId", r.s("cityId"))) {
				out.put(Store.pick(d, "DistrictID", "DistrictName"));
			}
			return Reply.ok(out);
		});
		s.on("UploadPic", r -> {
			byte[] png = png(r);
			if (png == null) {
				return Reply.fail("图片上传失败");
			}
			return Reply.ok("上传成功", list(new JSONObject().put("headerPicPath", st.upload(png))));
		});
		s.on("SendMessagePasswrod", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null || !u.optString("Phone").equals(r.s("phone"))) {
				return Reply.fail("手机号与账号绑定的手机号不一致");
			}
			st.sendCode("pwd", r.s("phone"));
			return Reply.ok("验证码已发送", null);
		});
		s.on("SubmitPassWrod", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null || !u.optString("Phone").equals(r.s("phone")) || !st.useCode("pwd", r.s("phone"), r.s("code"))) {
				return Reply.fail("验证码错误");
			}
			u.put("PwdVerified", System.currentTimeMillis());
			return Reply.ok("验证成功", null);
		});
		s.on("UpdateUserPassword", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			String old = u.optString("Password");
			if (old.isEmpty() ? !verified(u) : !old.equals(r.s("passWrod"))) {
				return Reply.fail("原密码错误");
			}
			return setPassword(u, r.s("xinpassWrod"));
		});
		s.on("SendMessagePhone", r -> {
			String phone = r.s("phone");
			if (st.user(r.s("userName")) == null) {
				return NO_USER;
			}
			if (!StringUtil.isMobileNO(phone)) {
				return Reply.fail("请输入正确的手机号");
			}
			if (phoneUsed(st, phone)) {
				return Reply.fail("该手机号已被使用");
			}
			st.sendCode("phone-" + r.s("userName"), phone);
			return Reply.ok("验证码已发送", null);
		});
		s.on("SumitForgetphone", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			if (!st.useCode("phone-" + r.s("userName"), r.s("phone"), r.s("code"))) {
				return Reply.fail("验证码错误或已过期");
			}
			if (phoneUsed(st, r.s("phone"))) {
				return Reply.fail("该手机号已被使用");
			}
			u.put("Phone", r.s("phone"));
			return Reply.ok("ok", null);
		});
		// 找回密码
		s.on("SendMessage", r -> {
			if (st.find("User", "Phone", r.s("phone")) == null) {
				return Reply.fail("该手机号未注册");
			}
			st.sendCode("forget", r.s("phone"));
			return Reply.ok("验证码已发送", null);
		});
		s.on("YanzhengCode", r -> {
			JSONObject u = st.find("User", "Phone", r.s("phone"));
			if (u == null || !st.useCode("forget", r.s("phone"), r.s("code"))) {
				return Reply.fail("验证码错误或已过期");
			}
			u.put("PwdVerified", System.currentTimeMillis());
			return Reply.ok("验证成功", null);
		});
		s.on("UpdatepasswordByphotoanduserName", r -> {
			JSONObject u = st.find("User", "Phone", r.s("phone"));
			if (u == null || !verified(u) && !st.useCode("forget", r.s("phone"), r.s("code"))) {
				return Reply.fail("验证码错误或已过期");
			}
			return setPassword(u, r.s("xinpassWrod"));
		});

		// 资料、核心商与客户、升级
		s.on("GetUserCentent", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null) {
				return NO_USER;
			}
			int[] count = new int[6];
			int[] dealer = new int[6];
			double total = 0;
			JSONArray orders = st.table("Order");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				int status = o.optInt("Status");
				if (status < 1 || status > 5) {
					continue;
				}
				if (o.optString("UserName").equals(u.optString("UserName"))) {
					count[status]++;
					total += status >= 2 && status <= 4 ? o.optDouble("RealTotal", 0) : 0;
				}
				if (o.optInt("DistributionId") == u.optInt("Id")) {
					dealer[status]++;
				}
			}
			return Reply.ok(userRow(st, u).put("CanUseCashAmount", u.optDouble("TotalCash", 0)).put("RealTotal", money(total))
					.put("UserUnPaymentOrderCount", count[1]).put("UserUnDeliverGoodsOrderCount", count[2])
					.put("UserUnGoodsReceiptOrderCount", count[3]).put("UserCompleteOrderCount", count[4])
					.put("GetNoNum", dealer[2]).put("GetOkNum", dealer[3]));
		});
		s.on("GetUserInfoByuserId", r -> {
			JSONObject u = st.user(r.s("userId"));
			return u == null ? NO_USER : Reply.ok(list(userRow(st, u)));
		});
		s.on("GetUserInfoByuserName", r -> {
			JSONObject u = st.user(r.s("userName"));
			return u == null ? NO_USER : Reply.ok(list(userRow(st, u)));
		});
		s.on("UpdateUserInfo", r -> {
			JSONObject u = st.user(r.s("id"));
			if (u == null) {
				return NO_USER;
			}
			String birthday = r.s("birthday");
			if (r.s("nikeName").isEmpty()) {
				return Reply.fail("请输入昵称");
			}
			if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return Reply.fail("生日格式不正确");
			}
			if (r.i("settlementType") == 1 && st.where("BankCard", "UserName", u.optString("UserName")).isEmpty()) {
				return Reply.fail("请先绑定银行卡");
			}
			u.put("NikeName", r.s("nikeName")).put("Sex", r.i("sex", 2)).put("Birthday", birthday)
					.put("SettlementType", r.i("settlementType") == 1 ? 1 : 0);
			return Reply.ok("修改成功", null);
		});
		s.on("UpdateUserHeaderPic", r -> {
			JSONObject u = st.user(r.has("Id") ? r.s("Id") : r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			byte[] png = png(r);
			if (png == null) {
				return Reply.fail("头像上传失败");
			}
			u.put("Photo", st.upload(png));
			return Reply.ok("修改成功！", list(new JSONObject().put("headerPicPath", u.getString("Photo"))));
		});
		s.on("CompliteUserInfo", r -> {
			JSONObject u = st.user(r.s("Id"));
			if (u == null) {
				return NO_USER;
			}
			String code = r.s("AccountInviteCode");
			if (!code.isEmpty() && st.find("User", "UserInviteCode", code) == null) {
				return Reply.fail("邀请码不存在");
			}
			if (!r.s("DistrictId").isEmpty() && st.find("District", "DistrictID", r.s("DistrictId")) == null) {
				return Reply.fail("请选择所在区域");
			}
			for (String k : PROFILE) {
				if (!r.s(k).isEmpty()) {
					u.put(k, r.s(k));
				}
			}
			for (String k : new String[] { "ProvinceId", "CityId", "DistrictId" }) {
				if (!r.s(k).isEmpty()) {
					u.put(k, r.i(k));
				}
			}
			if (r.i("UserInfoType", -1) == 0 || r.i("UserInfoType", -1) == 1) {
				setType(u, r.i("UserInfoType"));
			}
			if (u.optInt("IsCheck") == 2) {
				u.put("IsCheck", setting(st).optInt("NewUserIsCheck", 1)).put("OverruleReason", "");
			}
			return Reply.ok("提交成功", null);
		});
		s.on("GetHomeInfo", r -> {
			JSONObject u = st.user(r.s("userId"));
			JSONArray rows = new JSONArray();
			if (u != null) {
				rows.put(Store.pick(u, "Phone", "ShopName", "DetailAddress").put("realName", u.optString("RealName"))
						.put("InviteCode", u.optString("AccountInviteCode")));
			}
			return Reply.ok(list(rows));
		});
		s.on("GetMemberList", r -> {
			JSONObject u = st.user(r.s("userId"));
			JSONArray rows = new JSONArray();
			if (u != null) {
				rows.put(new JSONObject().put("realName", u.optString("RealName")).put("InviteCode", u.optString("UserInviteCode")));
			}
			return Reply.ok(list(rows));
		});
		s.on("GetMembers", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null) {
				return NO_USER;
			}
			List<JSONObject> clients = st.where("User", "AccountInviteCode", u.optString("UserInviteCode"));
			clients.remove(u);
			if (clients.isEmpty()) {
				return Reply.ok("");
			}
			JSONArray rows = new JSONArray();
			for (int i = clients.size() - 1; i >= 0; i--) {
				JSONObject c = clients.get(i);
				rows.put(Store.pick(c, "NikeName", "RealName", "Phone", "vip").put("VerifyStatusText", checkText(c))
						.put("userId", c.optInt("Id")));
			}
			return Reply.ok(list(rows));
		});
		s.on("UserUpgradeInfo", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null) {
				return NO_USER;
			}
			int check = u.optInt("IsCheck");
			return Reply.ok(list(Store.pick(u, "LevelId", "IsCheck")
					.put("ShowInfo", "申请成为核心商：1. 账号已通过资质审核；2. 填写核心商提供的邀请码；3. 提交后由平台审核，审核通过即可发展客户、接收配送订单。")
					.put("OverruleReason", check == 5 ? u.optString("OverruleReason") : "")
					.put("Attention", check == 4 ? "您的申请正在审核中" : u.optInt("UserInfoType") == 1 ? "您已经是核心商" : "")));
		});
		s.on("UserUpgrade", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null) {
				return NO_USER;
			}
			JSONObject inviter = st.find("User", "UserInviteCode", r.s("code"));
			String err = u.optInt("UserInfoType") == 1 ? "您已经是核心商"
					: u.optInt("IsCheck") == 4 ? "您的申请正在审核中"
					: r.s("code").isEmpty() ? "请输入邀请码"
					: inviter == null || inviter == u ? "邀请码不存在"
					: null;
			if (err != null) {
				return Reply.fail(err);
			}
			u.put("UpgradeCode", r.s("code")).put("IsCheck", 4).put("OverruleReason", "");
			return Reply.ok("申请已提交，请等待审核", null);
		});

		// 收货地址
		s.on("GetAddresslistByUsername", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : st.where("Address", "UserName", r.s("userName"))) {
				JSONObject row = Store.pick(a, "id", "consignee", "phone", "detail", "isDefault")
						.put("consigneeAddress", a.optString("province") + a.optString("city") + a.optString("district") + a.optString("detail"))
						.put("province", a.optInt("ProvinceId")).put("city", a.optInt("CityId")).put("district", a.optInt("DistrictId"));
				rows.add(a.optBoolean("isDefault") ? 0 : rows.size(), row);
			}
			return Reply.ok(new JSONArray(rows));
		});
		s.on("SetAddressDefault", r -> {
			JSONObject a = st.find("Address", "id", r.s("AddressId"));
			if (a == null) {
				return Reply.fail("地址不存在");
			}
			if (r.b("IsDefault")) {
				for (JSONObject o : st.where("Address", "UserName", a.optString("UserName"))) {
					o.put("isDefault", false);
				}
			}
			a.put("isDefault", r.b("IsDefault"));
			return Reply.ok("设置成功", null);
		});
		s.on("DeleteAddressById", r -> {
			JSONObject a = st.find("Address", "id", r.s("Id"));
			if (a == null) {
				return Reply.fail("地址不存在");
			}
			st.remove("Address", a);
			return Reply.ok("删除成功", null);
		});
		s.on("InserAddressById", r -> {
			if (st.user(r.s("userName")) == null) {
				return NO_USER;
			}
			JSONObject a = new JSONObject().put("id", st.nextId("Address", "id")).put("UserName", r.s("userName"))
					.put("isDefault", st.where("Address", "UserName", r.s("userName")).isEmpty());
			String err = address(st, a, r);
			if (err != null) {
				return Reply.fail(err);
			}
			st.add("Address", a);
			return Reply.ok("添加成功", null);
		});
		s.on("UpdateAddressById", r -> {
			JSONObject a = st.find("Address", "id", r.s("id"));
			if (a == null || !a.optString("UserName").equals(r.s("userName"))) {
				return Reply.fail("地址不存在");
			}
			String err = address(st, a, r);
			return err != null ? Reply.fail(err) : Reply.ok("修改成功", null);
		});

		// 收藏、待评价
		s.on("GetUserAttentionByuserName", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : st.where("Favorite", "UserName", r.s("userName"))) {
				JSONObject p = st.find("Product", "Id", f.opt("ProductId"));
				if (p != null) {
					rows.add(0, new JSONObject().put("ProductId", p.optInt("Id")).put("ProductName", p.optString("SalesName"))
							.put("Path", p.optString("ProductPic")).put("price", ProductActions.price(st, p))
							.put("MarketPrice", p.optDouble("MarketPrice", 0)));
				}
			}
			return Reply.ok(Store.page(rows, r.page(), r.pageSize()));
		});
		s.on("AddUserAttention", r -> {
			if (st.user(r.s("userName")) == null) {
				return NO_USER;
			}
			if (st.find("Product", "Id", r.s("proId")) == null) {
				return Reply.fail("商品不存在");
			}
			for (JSONObject f : st.where("Favorite", "UserName", r.s("userName"))) {
				if (f.optString("ProductId").equals(r.s("proId"))) {
					st.remove("Favorite", f);
					return Reply.ok("取消关注成功", null);
				}
			}
			st.add("Favorite", new JSONObject().put("UserName", r.s("userName")).put("ProductId", r.i("proId")));
			return Reply.ok("关注成功", null);
		});
		s.on("GetUserNoCommentList", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null) {
				return NO_USER;
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : st.where("Order", "UserName", u.optString("UserName"))) {
				JSONArray lines = o.optJSONArray("Lines");
				for (int i = 0; o.optInt("Status") == 4 && lines != null && i < lines.length(); i++) {
					JSONObject l = lines.getJSONObject(i);
					if (!l.optBoolean("Commented")) {
						rows.add(0, new JSONObject().put("orderNum", o.optString("OrderNum")).put("Product", new JSONObject()
								.put("ProductId", l.optInt("ProductId")).put("ProductName", l.optString("ProductName"))
								.put("ProductPic", l.optString("Path"))));
					}
				}
			}
			return Reply.ok(Store.page(rows, r.page(), r.pageSize()));
		});

		// 钱包、银行卡、提现、充值
		s.on("UserInfoUserCashAccountByUsername", r -> {
			JSONObject u = st.user(r.s("userName"));
			return u == null ? NO_USER : Reply.ok(list(new JSONObject().put("UserName", u.optString("UserName"))
					.put("TotalCash", u.optDouble("TotalCash", 0)).put("HasLockedCash", u.optDouble("HasLockedCash", 0))));
		});
		s.on("SelectUserCashAccount", r -> {
			// num "1": the last month; without it: the last three months, counted from today
			String from = Store.day(Calendar.MONTH, "1".equals(r.s("num")) ? -1 : -3);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : st.where("CashRecord", "UserName", r.s("userName"))) {
				if (o.optString("StrCreatetime").compareTo(from) >= 0) {
					rows.add(o);
				}
			}
			return Reply.ok(Store.page(newest(rows), r.page(), r.pageSize()));
		});
		s.on("GetUserBankInfoList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : st.where("BankCard", "UserName", r.s("userName"))) {
				rows.put(Store.pick(c, "Id", "BankName", "CardNum", "BankAccountName").put("CreateTimeStr", c.optString("CreateTime")));
			}
			return Reply.ok(rows);
		});
		s.on("AddUserAccountBank", r -> {
			String card = r.s("CardNum");
			if (st.user(r.s("UserName")) == null) {
				return NO_USER;
			}
			String err = r.s("BankName").isEmpty() ? "请输入开户银行"
					: r.s("BankAccountName").isEmpty() ? "请输入持卡人姓名"
					: !card.matches("\\d{8,30}") ? "银行卡号格式不正确"
					: null;
			for (JSONObject c : st.where("BankCard", "UserName", r.s("UserName"))) {
				err = err == null && c.optString("CardNum").equals(card) ? "该银行卡已绑定" : err;
			}
			if (err != null) {
				return Reply.fail(err);
			}
			st.add("BankCard", new JSONObject().put("Id", st.nextId("BankCard", "Id")).put("UserName", r.s("UserName"))
					.put("BankName", r.s("BankName")).put("CardNum", card).put("BankAccountName", r.s("BankAccountName"))
					.put("CreateTime", Store.now()));
			return Reply.ok("添加成功", null);
		});
		s.on("ApplyToCash", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			double amount = money(r.d("rechargeAmount"));
			String err = amount <= 0 ? "请输入正确的提现金额"
					: amount > u.optDouble("TotalCash", 0) ? "提现金额不能大于账户余额"
					: r.s("bankCardNumber").isEmpty() || r.s("bankName").isEmpty() ? "请选择提现银行卡"
					: null;
			if (err != null) {
				return Reply.fail(err);
			}
			cash(st, u, -amount, "申请提现");
			u.put("HasLockedCash", money(u.optDouble("HasLockedCash", 0) + amount));
			st.add("Withdrawal", new JSONObject().put("Id", st.nextId("Withdrawal", "Id")).put("UserName", u.optString("UserName"))
					.put("Amount", amount).put("BankName", r.s("bankName")).put("CardNum", r.s("bankCardNumber"))
					.put("RealName", r.s("realName")).put("Status", 0).put("CreateTime", Store.now()));
			return Reply.ok("提现申请已提交", null);
		});
		s.on("PayTypeCurrentaccount", r -> Reply.ok(st.table("RechargePayType")));
		s.on("AddUserCashAccountRechargeOrder", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			double amount = money(r.has("money") ? r.d("money") : r.d("rechargeMoney"));
			if (amount <= 0 || amount >= 10000000) {
				return Reply.fail("请输入正确的充值金额");
			}
			JSONObject o = new JSONObject()
					.put("RechargeOrderNumber", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", RANDOM.nextInt(10000)))
					.put("UserName", u.optString("UserName")).put("RechargeAmount", amount).put("Paid", false).put("CreateTime", Store.now());
			st.add("RechargeOrder", o);
			return Reply.ok(list(Store.pick(o, "RechargeOrderNumber", "RechargeAmount")));
		});

		// 积分、优惠券
		s.on("UserInfoPointTotalCashrealName", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			// 旧个人中心还读优惠券、关注、各状态订单与待评价商品的个数
			int[] n = new int[6];
			for (JSONObject o : st.where("Order", "UserName", u.optString("UserName"))) {
				JSONArray lines = o.optJSONArray("Lines");
				n[o.optInt("Status") % 5]++;
				for (int i = 0; o.optInt("Status") == 4 && lines != null && i < lines.length(); i++) {
					n[5] += lines.getJSONObject(i).optBoolean("Commented") ? 0 : 1;
				}
			}
			int coupons = 0;
			for (JSONObject c : st.where("CouponItem", "UserName", u.optString("UserName"))) {
				coupons += c.optBoolean("Used") || c.optString("ValidateEnd").compareTo(day(0)) < 0 ? 0 : 1;
			}
			return Reply.ok(list(Store.pick(u, "TotalPoint", "TotalCash", "RealName").put("CouponItemCount", coupons)
					.put("UserAttentionCount", st.where("Favorite", "UserName", u.optString("UserName")).size())
					.put("DzfOrderNum", n[1]).put("DfhOrderNum", n[2]).put("YzfOrderNum", n[3]).put("DpjProductNum", n[5])));
		});
		s.on("SelectMemberInfoCredit", r -> Reply.ok(Store.page(newest(st.where("PointRecord", "UserName", r.s("userName"))), r.page(), r.pageSize())));
		s.on("SelectCouponItem", r -> {
			String today = day(0);
			int num = r.i("num");
			JSONArray rows = new JSONArray();
			for (JSONObject c : st.where("CouponItem", "UserName", r.s("userName"))) {
				boolean expired = c.optString("ValidateEnd").compareTo(today) < 0;
				if (num == (c.optBoolean("Used") ? 1 : expired ? 2 : 0)) {
					rows.put(Store.pick(c, "Id", "CouponName", "Money", "MinMoney").put("DiscountTypeName", discount(c))
							.put("StrValidateStart", c.optString("ValidateStart")).put("StrValidateEnd", c.optString("ValidateEnd"))
							.put("type", num));
				}
			}
			return Reply.ok(rows);
		});
		s.on("SelectCouponCanPointChange", r -> {
			JSONArray rows = new JSONArray();
			JSONArray types = st.table("CouponType");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				rows.put(Store.pick(t, "Id", "ChangePoint", "Money", "MinMoney", "ValidDays").put("Name", t.optString("CouponName"))
						.put("DiscountTypeName", discount(t)));
			}
			return Reply.ok(rows);
		});
		s.on("CouponBychangPoint", r -> {
			JSONObject u = st.user(r.s("userName"));
			if (u == null) {
				return NO_USER;
			}
			String value = r.s("point");
			JSONObject t = st.find("CouponType", "Id", value.substring(value.indexOf('/') + 1));
			if (t == null) {
				return Reply.fail("优惠券不存在");
			}
			int cost = t.optInt("ChangePoint");
			if (u.optInt("TotalPoint") < cost) {
				return Reply.fail("积分不足");
			}
			point(st, u, -cost, "兑换优惠券");
			st.add("CouponItem", Store.pick(t, "CouponName", "Money", "MinMoney").put("Id", st.nextId("CouponItem", "Id"))
					.put("UserName", u.optString("UserName")).put("CouponTypeId", t.optInt("Id")).put("ValidateStart", day(0))
					.put("ValidateEnd", day(t.optInt("ValidDays", 30))).put("Used", false));
			return Reply.ok("兑换成功", null);
		});

		// 其他
		s.on("AddUserOpinion", r -> {
			if (r.s("contentInfo").isEmpty()) {
				return Reply.fail("请输入反馈内容");
			}
			st.add("Opinion", new JSONObject().put("UserName", r.s("userName")).put("Content", r.s("contentInfo"))
					.put("Contact", r.s("contactInfo")).put("Source", r.s("source")).put("CreateTime", Store.now()));
			return Reply.ok("提交成功", null);
		});
		s.on("SelectAppVersionInfo", r -> Reply.ok(st.table("AppVersion")));
		s.on("SelectAppAbout", r -> Reply.ok(st.table("AppAbout")));
		s.on("getUrl", r -> {
			JSONObject u = st.user(r.s("UserName"));
			return u == null ? NO_USER : Reply.ok(new JSONObject().put("StrUrl", st.url("/share.html?id=" + u.optInt("Id"))));
		});
	}

	/** 返回给应用的用户行：存储的字段加上各页面读取的别名与计算值，不含密码 */
	private static JSONObject userRow(Store st, JSONObject u) throws Exception {
		JSONObject row = Store.copy(u);
		row.remove("Password");
		row.remove("PwdVerified");
		JSONObject d = st.find("District", "DistrictID", u.optString("DistrictId"));
		return row.put("VerifyStatusText", checkText(u)).put("StrBirthday", u.optString("Birthday"))
				.put("IDCardNo", u.optString("IDCardNum")).put("photo", u.optString("Photo"))
				.put("UserInfoInviteCode", u.optString("AccountInviteCode"))
				.put("IsBankCard", st.where("BankCard", "UserName", u.optString("UserName")).isEmpty() ? 0 : 1)
				.put("ProvinceName", d == null ? "" : "上海").put("CityName", d == null ? "" : "上海市")
				.put("DistrictName", d == null ? "" : d.optString("DistrictName"));
	}

	private static String checkText(JSONObject u) {
		int c = u.optInt("IsCheck");
		return c >= 0 && c < CHECK_TEXT.length ? CHECK_TEXT[c] : "";
	}

	private static void setType(JSONObject u, int type) throws Exception {
		u.put("UserInfoType", type).put("LevelId", type == 1 ? 2 : 3).put("vip", type == 1 ? "核心商" : "普通会员");
	}

	private static boolean phoneUsed(Store st, String phone) {
		return st.find("User", "Phone", phone) != null || st.find("User", "UserName", phone) != null;
	}

	private static String newInviteCode(Store st) {
		String code;
		do {
			code = String.format("%06d", RANDOM.nextInt(1000000));
		} while (st.find("User", "UserInviteCode", code) != null);
		return code;
	}

	private static JSONObject setting(Store st) {
		JSONObject o = st.table("UserSetting").optJSONObject(0);
		return o == null ? new JSONObject() : o;
	}

	private static boolean verified(JSONObject u) {
		return System.currentTimeMillis() - u.optLong("PwdVerified", 0) < VERIFIED_MS;
	}

	private static Reply setPassword(JSONObject u, String pwd) throws Exception {
		if (!StringUtil.isEffecPwd(pwd)) {
			return Reply.fail("密码必须由6-20位数字和字母组成");
		}
		u.put("Password", pwd).remove("PwdVerified");
		return Reply.ok("修改成功", null);
	}

	/** headerPicContent 中的 Base64 图片（换行、空格容忍）；没有内容时为 null */
	private static byte[] png(Req r) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(r.s("headerPicContent").replace(' ', '+'));
			return b.length == 0 ? null : b;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** 校验并写入地址字段；出错时返回提示 */
	private static String address(Store st, JSONObject a, Req r) throws Exception {
		JSONObject d = st.find("District", "DistrictID", r.s("district"));
		String err = r.s("consignee").isEmpty() ? "请输入收货人姓名"
				: !StringUtil.isMobileNO(r.s("phone")) ? "请输入正确的手机号"
				: d == null || !d.optString("CityId").equals(r.s("city")) ? "请选择所在区域"
				: r.s("detail").isEmpty() ? "请输入详细地址"
				: null;
		if (err == null) {
			a.put("consignee", r.s("consignee")).put("phone", r.s("phone")).put("detail", r.s("detail"))
					.put("province", "上海").put("city", "上海市").put("district", d.optString("DistrictName"))
					.put("ProvinceId", r.i("province")).put("CityId", r.i("city")).put("DistrictId", d.optInt("DistrictID"));
		}
		return err;
	}

	private static String discount(JSONObject c) {
		return "满" + num(c.optDouble("MinMoney", 0)) + "减" + num(c.optDouble("Money", 0));
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/** 按时间从新到旧（同一时间的，后加入的在前） */
	private static List<JSONObject> newest(List<JSONObject> rows) {
		Collections.reverse(rows);
		Collections.sort(rows, (a, b) -> b.optString("StrCreatetime").compareTo(a.optString("StrCreatetime")));
		return rows;
	}

	static void cash(Store st, JSONObject u, double amount, String reason) throws Exception {
		u.put("TotalCash", money(u.optDouble("TotalCash", 0) + amount));
		st.add("CashRecord", new JSONObject().put("Id", st.nextId("CashRecord", "Id")).put("UserName", u.optString("UserName"))
				.put("Amount", amount).put("AccountReason", reason).put("StrCreatetime", Store.now()));
	}

	static void point(Store st, JSONObject u, int points, String type) throws Exception {
		u.put("TotalPoint", u.optInt("TotalPoint") + points);
		st.add("PointRecord", new JSONObject().put("Id", st.nextId("PointRecord", "Id")).put("UserName", u.optString("UserName"))
				.put("Point", points).put("Type", type).put("StrCreatetime", Store.now()));
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** 今天起第 days 天的日期 yyyy-MM-dd */
	private static String day(int days) {
		return Store.day(Calendar.DAY_OF_MONTH, days);
	}

	private static JSONArray list(Object row) {
		return new JSONArray().put(row);
	}
}
