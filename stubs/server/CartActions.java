/*
 * Part of the backend stand-in (see ShopServer): the cart and order service
 * (/ShoppingCartWebService.asmx): cart, settlement, orders and their states, pay ways, cash
 * payment, offline-payment proofs, and a core user's delivery and settlement.
 */
package server;

import static server.ProductActions.num;
import static server.ProductActions.o;
import static server.ProductActions.round2;
import static server.ProductActions.specText;
import static server.ProductActions.sub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CartActions {

	static final String[] STATUS = { "", "待付款", "待配送", "待收货", "已完成", "已取消" };
	static final String[] BUTTONS = { "IsCancel", "IsPayProof", "IsShowDetail", "IsPay", "IsRefundMoney", "IsSeeLogistics", "IsCinfirmReceipt",
			"IsSalesReturn", "IsReturnGoods", "IsShowReject", "IsArefundDetails", "IsPingJia", "IsAlreadyPingJia", "IsPeiSong" };

	static void register(ShopServer s) {
		final Store st = s.store;
		s.on("AddShoppingCart", r -> {
			JSONObject u = byName(st, r.s("UserAccount"));
			JSONObject p = st.find("Product", "Id", r.i("proId"));
			if (u == null) {
				return Reply.fail("请先登录");
			} else if (p == null || !"yes".equals(p.optString("IsPurchase"))) {
				return Reply.fail("该商品已下架");
			} else if (r.i("Amount") < 1) {
				return Reply.fail("购买数量必须大于0");
			}
			JSONObject k = ProductActions.sku(st, p, r.s("SKU_Id"));
			JSONObject row = null;
			for (JSONObject c : st.where("Cart", "UserName", u.optString("UserName"))) {
				row = c.optInt("ProductSKU_Id") == k.optInt("Id") ? c : row;
			}
			int amount = r.i("Amount") + (row == null ? 0 : row.optInt("Amount"));
			if (amount > k.optInt("Stock")) {
				return Reply.fail("库存不足");
			}
			if (row == null) {
				st.add("Cart", row = o("Id", st.nextId("Cart", "Id"), "UserName", u.optString("UserName"), "ProductId", p.optInt("Id"),
						"ProductSKU_Id", k.optInt("Id"), "ProductSaleName", p.optString("SalesName"), "DistributionId", distributor(st, u),
						"CreateTime", Store.now()));
			}
			row.put("Amount", amount).put("LastPrice", r.s("LastPrice"));
			return Reply.ok("添加成功", "");
		});
		s.on("GetShoppingCartListByUserAccount", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : st.where("Cart", "UserName", r.s("userName"))) {
				JSONObject k = st.find("Sku", "Id", c.optInt("ProductSKU_Id"));
				out.put(Store.copy(c).put("ProductPic", st.find("Product", "Id", c.optInt("ProductId")).optString("ProductPic"))
						.put("ProductPrice", k.optDouble("Price")).put("speStr", specText(st, k)));
			}
			return out.length() == 0 ? Reply.fail("无相关数据！") : Reply.ok(out);
		});
		s.on("UpdateShoppingCartAmountById", r -> {
			JSONObject c = st.find("Cart", "Id", r.i("Id"));
			if (c == null) {
				return Reply.fail("该商品已不在购物车中");
			} else if (r.i("Amount") < 1) {
				return Reply.fail("购买数量必须大于0");
			} else if (r.i("Amount") > st.find("Sku", "Id", c.optInt("ProductSKU_Id")).optInt("Stock")) {
				return Reply.fail("库存不足");
			}
			c.put("Amount", r.i("Amount"));
			return Reply.ok("修改成功", "");
		});
		s.on("DeleteShoppingCart", r -> {
			int n = 0;
			for (String id : r.s("SptrId").split(",")) {
				JSONObject c = st.find("Cart", "Id", num(id));
				if (c != null) {
					st.remove("Cart", c);
					n++;
				}
			}
			return n == 0 ? Reply.fail("请选择您要删除的商品") : Reply.ok("删除成功", "");
		});
		s.on("AddOrderInformation", r -> {
			JSONObject u = byName(st, r.s("userAccount"));
			if (u == null) {
				return Reply.fail("请先登录");
			}
			Bill b = new Bill(st, u, r.list("ShoppingCartList"), r.i("couponItemId"));
			if (b.error != null) {
				return Reply.fail(b.error);
			}
			JSONArray rows = new JSONArray();
			for (JSONObject[] l : b.lines) {
				rows.put(o("Id", l[0].optString("Id"), "ProductId", l[1].optInt("Id"), "ProductSKU_Id", l[2].optInt("Id"),
						"ProductSaleName", l[1].optString("SalesName"), "ProductPic", l[1].optString("ProductPic"), "speStr", specText(st, l[2]),
						"ProductPrice", l[2].optDouble("Price"), "Amount", num(l[0].optString("Amount")), "DistributionId", num(l[0].optString("DistributionId"))));
			}
			JSONObject a = address(st, u, r.i("addressId"));
			Set<String> ids = new HashSet<String>();
			for (JSONObject c : b.coupons) {
				ids.add(c.optString("Id"));
			}
			return Reply.ok("ok", o("DeliveryAddress", a == null ? new JSONObject()
					: o("id", a.optInt("id"), "consignee", a.optString("consignee"), "phone", a.optString("phone"), "consigneeAddress", addressText(a)),
					"ShoppingCartList", rows, "GetpayType", Store.pick(st.table("PayType").optJSONObject(0), "Id", "Name"), "ShoppingCartHeaderInfo", b.header(),
					"CouponItemStr", String.join(",", ids)));
		});
		s.on("GetShoppingCartCouponInfoVO", r -> {
			JSONArray out = new JSONArray();
			JSONObject u = byName(st, r.s("userAccount"));
			for (JSONObject c : u == null ? new ArrayList<JSONObject>() : new Bill(st, u, r.list("ShoppingCartList"), 0).coupons) {
				DecimalFormat f = new DecimalFormat("0.##");
				out.put(o("Id", c.optInt("Id"), "CouponName", c.optString("CouponName"),
						"DiscountTypeName", "满" + f.format(c.optDouble("MinMoney", 0)) + "减" + f.format(c.optDouble("Money", 0)),
						"StrValidateStart", c.optString("ValidateStart"), "StrValidateEnd", c.optString("ValidateEnd")));
			}
			return Reply.ok(out);
		});
		s.on("CancelCheckUseCoupon", r -> {
			JSONObject u = byName(st, r.s("userAccount"));
			Bill b = u == null ? null : new Bill(st, u, r.list("ShoppingCartList"), 0);
			return b == null || b.error != null ? Reply.fail(b == null ? "请先登录" : b.error) : Reply.ok(new JSONArray().put(b.header()));
		});
		s.on("AddOrderDetail", r -> {
			JSONObject u = byName(st, r.s("userName"));
			if (u == null) {
				return Reply.fail("请先登录");
			}
			Bill b = new Bill(st, u, r.list("shoppingCartList"), r.i("couponItemId"));
			JSONObject a = r.i("addressId") > 0 ? address(st, u, r.i("addressId")) : null;
			JSONObject pay = st.find("PayType", "Id", r.i("payTypeId"));
			if (b.error != null) {
				return Reply.fail(b.error);
			} else if (a == null) {
				return Reply.fail("收货人信息不能为空");
			} else if (pay == null) {
				return Reply.fail("请选择支付方式");
			}
			JSONArray lines = new JSONArray();
			for (JSONObject[] l : b.lines) {
				int amount = num(l[0].optString("Amount"));
				lines.put(o("ProductId", l[1].optInt("Id"), "SkuId", l[2].optInt("Id"), "ProductName", (l[1].optString("SalesName") + " " + specText(st, l[2])).trim(),
						"Path", l[1].optString("ProductPic"), "FactPrice", l[2].optDouble("Price"), "Amount", amount, "Commented", false));
				l[2].put("Stock", l[2].optInt("Stock") - amount);
				JSONObject c = st.find("Cart", "Id", num(l[0].optString("Id")));
				if (c != null && c.optString("UserName").equals(u.optString("UserName"))) {
					st.remove("Cart", c);
				}
			}
			if (b.coupon != null) {
				b.coupon.put("Used", true);
			}
			int id = st.nextId("Order", "Id");
			String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id % 10000);
			st.add("Order", o("Id", id, "OrderNum", orderNum, "UserName", u.optString("UserName"), "UserId", u.optInt("Id"),
					"DistributionId", num(b.lines.get(0)[0].optString("DistributionId")), "Status", 1, "Settled", false, "PayTypeId", pay.optInt("Id"),
					"Consignee", a.optString("consignee"), "Tel", a.optString("phone"), "Address", addressText(a), "Lines", lines,
					"ProTotalMoney", b.total, "CouponDiscount", b.discount, "OrderTypeDiscount", 0, "RealTotal", b.actual(),
					"CouponItemId", b.coupon == null ? 0 : b.coupon.optInt("Id"), "Invoice", r.s("invoiceTitle"), "Remark", r.s("Remark"),
					"CreateTime", Store.now(), "path", "", "isCheck", "0", "Reason", ""));
			JSONObject bank = st.table("PlatformBank").optJSONObject(0);
			return Reply.ok("提交成功", new JSONArray().put(Store.pick(bank, "BankName", "BankCardNum", "BankAccount").put("OrderNum", orderNum)
					.put("ActualPayPrice", b.actual())));
		});
		s.on("GetPayType", r -> Reply.ok(st.table("PayType")));
		s.on("Getpaymoney", r -> {
			JSONObject u = byName(st, r.s("userName"));
			JSONObject x = mine(st.find("Order", "OrderNum", r.s("ordernum")), u);
			if (x == null) {
				return Reply.fail("订单不存在");
			} else if (x.optInt("Status") != 1) {
				return Reply.fail("该订单已支付或已取消");
			}
			double due = x.optDouble("RealTotal"), cash = u.optDouble("TotalCash", 0);
			if (cash < due) {
				return Reply.fail("余额不足");
			}
			u.put("TotalCash", round2(cash - due));
			cashRecord(st, u, -due, "订单支付：" + x.optString("OrderNum"));
			x.put("Status", 2);
			return Reply.ok("支付成功", "");
		});
		s.on("GetWebAlipayConfig", r -> Reply.ok(ProductActions.links(st, "AlipayConfig", "NotifyUrl")));
		s.on("GetOrderByCreateTime", r -> {
			int type = r.i("type");
			int status = type == 0 ? 0 : type == 1 ? 1 : type == 5 ? 2 : type == 2 ? 3 : -1;
			List<JSONObject> os = new ArrayList<JSONObject>();
			for (JSONObject x : newest(st.where("Order", "UserName", r.s("userName")))) {
				if (status == 0 || x.optInt("Status") == status) {
					os.add(x);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject x : sub(os, r)) {
				out.put(Store.pick(x, "Id", "OrderNum", "PayTypeId", "CreateTime").put("OrderStatusName", STATUS[x.optInt("Status")])
						.put("TotalMoney", x.optDouble("RealTotal")).put("TotalAmount", count(x)).put("Detail", detail(x)).put("Button", button(x, false)));
			}
			return Reply.ok(out);
		});
		s.on("CloseOrderByOrderNum", r -> {
			JSONObject x = mine(st.find("Order", "OrderNum", r.s("orderNum")), st.find("User", "Id", r.i("userId")));
			if (x == null) {
				return Reply.fail("订单不存在");
			} else if (x.optInt("Status") != 1) {
				return Reply.fail("只有待付款的订单可以取消");
			}
			JSONArray ls = x.optJSONArray("Lines");
			for (int i = 0; i < ls.length(); i++) {
				JSONObject k = st.find("Sku", "Id", ls.optJSONObject(i).optInt("SkuId"));
				if (k != null) {
					k.put("Stock", k.optInt("Stock") + ls.optJSONObject(i).optInt("Amount"));
				}
			}
			JSONObject coupon = st.find("CouponItem", "Id", x.optInt("CouponItemId"));
			if (coupon != null) {
				coupon.put("Used", false);
			}
			x.put("Status", 5);
			return Reply.ok("取消成功", "");
		});
		s.on("UpdateOrdersbyOrderNum", r -> {
			JSONObject x = st.find("Order", "OrderNum", r.s("orderNum"));
			if (x == null || x.optInt("Status") != 3) {
				return Reply.fail("该订单不是待收货状态");
			}
			x.put("Status", 4);
			return Reply.ok("确认收货成功", "");
		});
		s.on("GetOrderByOrderNum", r -> {
			JSONObject x = st.find("Order", "OrderNum", r.s("orderNum"));
			if (x == null) {
				return Reply.fail("订单不存在");
			}
			int status = x.optInt("Status");
			JSONObject d = Store.pick(x, "Id", "OrderNum", "Consignee", "Tel", "Address", "Remark", "Invoice", "PayTypeId", "ProTotalMoney",
					"CouponDiscount", "OrderTypeDiscount", "RealTotal", "CreateTime", "path", "isCheck", "Reason")
					.put("OrderStatus", STATUS[status]).put("OrderDetailVOList", x.optJSONArray("Lines")).put("Button", button(x, r.i("type") == 1))
					.put("PayTypeStr", st.find("PayType", "Id", x.optInt("PayTypeId")).optString("Name"))
					.put("PayStatus", status >= 2 && status <= 4 ? "已支付" : "未支付");
			if (x.optInt("PayTypeId") == 3) {
				JSONObject bank = st.table("PlatformBank").optJSONObject(0);
				d.put("BankName", bank.optString("BankName")).put("BankCardNum", bank.optString("BankCardNum")).put("BankAccount", bank.optString("BankAccount"));
			}
			return Reply.ok(new JSONArray().put(d));
		});
		s.on("AddBankPay", r -> {
			JSONObject x = mine(st.find("Order", "Id", r.i("OrderID")), st.find("User", "Id", r.i("UserInfoId")));
			if (x == null) {
				return Reply.fail("订单不存在");
			} else if (x.optInt("PayTypeId") != 3 || x.optInt("Status") != 1) {
				return Reply.fail("该订单无需上传支付凭证");
			} else if ("1".equals(x.optString("isCheck")) || "2".equals(x.optString("isCheck"))) {
				return Reply.fail("支付凭证已提交，请等待审核");
			} else if (r.s("Path").isEmpty()) {
				return Reply.fail("请上传支付凭证");
			}
			x.put("path", r.s("Path")).put("isCheck", "1").put("Reason", "");
			return Reply.ok("上传成功，请等待审核", "");
		});
		s.on("CoreUserPS", r -> {
			JSONObject x = st.find("Order", "Id", r.i("Id"));
			if (x == null || x.optInt("Status") != 2 || x.optInt("DistributionId") == 0) {
				return Reply.fail("该订单不能配送");
			}
			x.put("Status", 3);
			return Reply.ok("配送成功", "");
		});
		s.on("NoPeiSongOrder", r -> {
			JSONObject x = st.find("Order", "Id", r.i("Id"));
			if (x == null || x.optInt("Status") != 2 || x.optInt("DistributionId") == 0) {
				return Reply.fail("该订单不能拒绝配送");
			}
			x.put("DistributionId", 0);
			return Reply.ok("已拒绝配送", "");
		});
		s.on("UpdateOrderSettlement", r -> {
			JSONObject x = st.find("Order", "Id", r.i("Id"));
			JSONObject core = st.find("User", "Id", r.i("userId"));
			if (x == null || core == null || x.optInt("DistributionId") != core.optInt("Id") || x.optInt("Status") != 4 || x.optBoolean("Settled")) {
				return Reply.fail("该订单不能结算");
			}
			x.put("Settled", true);
			core.put("TotalCash", round2(core.optDouble("TotalCash", 0) + x.optDouble("RealTotal")));
			cashRecord(st, core, x.optDouble("RealTotal"), "订单结算：" + x.optString("OrderNum"));
			return Reply.ok("结算成功", "");
		});
		s.on("GetOrderByCoreUser", r -> {
			if (st.find("User", "Id", r.i("userId")) == null) {
				return Reply.fail("请先登录");
			}
			List<JSONObject> os = new ArrayList<JSONObject>();
			for (JSONObject x : newest(st.where("Order", "DistributionId", r.i("userId")))) {
				int status = x.optInt("Status");
				boolean settled = x.optBoolean("Settled");
				int type = r.i("type");
				if (type == 0 ? status >= 2 && status <= 4 : type == 1 ? status == 2 : type == 2 ? status == 3 : type == 3 ? status == 4
						: (type == 4 || type == 5) && status == 4 && settled == (type == 5)) {
					os.add(x);
				}
			}
			return Reply.ok(coreRows(sub(os, r)));
		});
		s.on("GetOrderByUser", r -> {
			JSONObject u = st.find("User", "Id", r.i("userId"));
			return Reply.ok(coreRows(sub(newest(st.where("Order", "UserName", u == null ? "" : u.optString("UserName"))), r)));
		});
	}

	/** The priced lines of a cart list ({entry, product, SKU}), its totals, the usable coupons and the chosen one. */
	static class Bill {
		String error;
		final List<JSONObject[]> lines = new ArrayList<JSONObject[]>();
		final List<JSONObject> coupons = new ArrayList<JSONObject>();
		JSONObject coupon;
		double total, discount;

		Bill(Store st, JSONObject u, JSONArray list, int couponItemId) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.optJSONObject(i);
				JSONObject k = st.find("Sku", "Id", num(e.optString("ProductSKU_Id")));
				JSONObject p = k == null ? null : st.find("Product", "Id", k.optInt("ProductId"));
				int amount = num(e.optString("Amount"));
				if (p == null || !"yes".equals(p.optString("IsPurchase"))) {
					error = "商品" + e.optString("ProductSaleName") + "已下架";
				} else if (amount < 1) {
					error = "购买数量必须大于0";
				} else if (amount > k.optInt("Stock")) {
					error = p.optString("SalesName") + "库存不足";
				} else {
					lines.add(new JSONObject[] { e, p, k });
					total += k.optDouble("Price") * amount;
				}
			}
			error = error == null && lines.isEmpty() ? "请选择要结算的商品" : error;
			total = round2(total);
			String today = Store.now().substring(0, 10);
			for (JSONObject c : st.where("CouponItem", "UserName", u.optString("UserName"))) {
				if (!c.optBoolean("Used") && today.compareTo(c.optString("ValidateStart")) >= 0 && today.compareTo(c.optString("ValidateEnd")) <= 0
						&& total >= c.optDouble("MinMoney", 0)) {
					coupons.add(c);
					coupon = c.optInt("Id") == couponItemId ? c : coupon;
				}
			}
			discount = coupon == null ? 0 : Math.min(total, coupon.optDouble("Money", 0));
		}

		double actual() {
			return round2(Math.max(0, total - discount));
		}

		JSONObject header() throws JSONException {
			return o("TotalPrice", total, "OrderEventDiscountMoney", 0, "CouponDiscountMoney", discount, "ActualPayPrice", actual());
		}
	}

	static JSONObject byName(Store st, String userName) {
		return userName.isEmpty() ? null : st.find("User", "UserName", userName);
	}

	/** The order if it is the user's, else null. */
	static JSONObject mine(JSONObject order, JSONObject u) {
		return order != null && u != null && order.optString("UserName").equals(u.optString("UserName")) ? order : null;
	}

	/** The core user (核心商) whose invite code the buyer registered with, else 0 for the platform. */
	static int distributor(Store st, JSONObject u) {
		for (JSONObject d : st.where("User", "UserInviteCode", u.optString("AccountInviteCode"))) {
			if (!u.optString("AccountInviteCode").isEmpty() && d.optInt("UserInfoType") == 1) {
				return d.optInt("Id");
			}
		}
		return 0;
	}

	/** The address with this id (>0), else the default one, else the first; null when none. */
	static JSONObject address(Store st, JSONObject u, int id) {
		List<JSONObject> as = st.where("Address", "UserName", u.optString("UserName"));
		for (JSONObject a : as) {
			if (id > 0 ? a.optInt("id") == id : a.optBoolean("isDefault")) {
				return a;
			}
		}
		return id > 0 || as.isEmpty() ? null : as.get(0);
	}

	static String addressText(JSONObject a) {
		return a.optString("province") + a.optString("city") + a.optString("district") + a.optString("detail");
	}

	static void cashRecord(Store st, JSONObject u, double amount, String reason) throws JSONException {
		st.add("CashRecord", o("Id", st.nextId("CashRecord", "Id"), "UserName", u.optString("UserName"), "Amount", round2(amount), "AccountReason", reason, "StrCreatetime", Store.now()));
	}

	static List<JSONObject> newest(List<JSONObject> os) {
		os.sort(Comparator.comparing((JSONObject x) -> x.optString("CreateTime")).thenComparingInt(x -> x.optInt("Id")).reversed());
		return os;
	}

	static int count(JSONObject x) {
		int n = 0;
		for (int i = 0; i < x.optJSONArray("Lines").length(); i++) {
			n += x.optJSONArray("Lines").optJSONObject(i).optInt("Amount");
		}
		return n;
	}

	static JSONArray detail(JSONObject x) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ls = x.optJSONArray("Lines");
		for (int i = 0; i < ls.length(); i++) {
			JSONObject l = ls.optJSONObject(i);
			out.put(o("ProductId", l.optInt("ProductId"), "Name", l.optString("ProductName"), "Path", l.optString("Path"), "Amount", l.optInt("Amount"),
					"SalePirce", l.optDouble("FactPrice")));
		}
		return out;
	}

	/** The buyer's (or, for core, the delivering core user's) buttons as compact object text with every key. */
	static String button(JSONObject x, boolean core) {
		int status = x.optInt("Status");
		Set<String> on = new HashSet<String>();
		boolean commented = true;
		for (int i = 0; i < x.optJSONArray("Lines").length(); i++) {
			commented &= x.optJSONArray("Lines").optJSONObject(i).optBoolean("Commented");
		}
		if (core) {
			on.add(status == 2 && x.optInt("DistributionId") > 0 ? "IsPeiSong" : "");
		} else if (status == 1) {
			on.add("IsCancel");
			on.add(x.optInt("PayTypeId") == 3 ? "IsPayProof" : "IsPay");
		} else {
			on.add(status == 3 ? "IsCinfirmReceipt" : status == 4 ? (commented ? "IsAlreadyPingJia" : "IsPingJia") : "IsShowDetail");
		}
		StringBuilder b = new StringBuilder();
		for (String k : BUTTONS) {
			b.append(b.length() == 0 ? "{\"" : ",\"").append(k).append("\":").append(on.contains(k));
		}
		return b.append('}').toString();
	}

	/** Orders as a core user's lists show them. */
	static JSONArray coreRows(List<JSONObject> os) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject x : os) {
			int status = x.optInt("Status");
			boolean settled = x.optBoolean("Settled"), mine = x.optInt("DistributionId") > 0;
			out.put(Store.pick(x, "Id", "OrderNum", "UserName", "PayTypeId", "CreateTime")
					.put("OrderStatusName", status == 2 ? "未配送" : status == 3 ? "已配送" : status == 4 ? (settled ? "已结算" : "配送完成") : STATUS[status])
					.put("TotalMoney", x.optDouble("RealTotal")).put("TotalAmount", count(x)).put("Detail", detail(x).toString())
					.put("Button", o("IsPeiSong", mine && status == 2, "IsNoPeiSong", mine && status == 2, "IsSettlement", mine && status == 4 && !settled)));
		}
		return out;
	}
}
