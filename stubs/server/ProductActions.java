/*
 * Part of the backend stand-in (see ShopServer): the product service (/ProudctWebService.asmx):
 * catalogue, home page, plates and events, articles, liquor prices, comments, a core user's stock.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ProductActions {

	static void register(ShopServer s) {
		final Store st = s.store;
		s.on("GetProductList", r -> {
			Set<Integer> cats = new HashSet<Integer>();
			for (String c : r.s("StrCategoryIds").split(",")) {
				if (!c.trim().isEmpty()) {
					cats.addAll(tree(st, num(c)));
				}
			}
			List<JSONObject> ps = shelf(st, cats, r.s("KeyWords"));
			sort(st, ps, r.i("OrderType"), r.b("Sequence"));
			return Reply.ok(cards(st, sub(ps, r)));
		});
		s.on("GetProductById", r -> {
			JSONObject p = st.find("Product", "Id", r.i("proId"));
			if (p == null) {
				return Reply.fail("该商品不存在或已删除");
			}
			JSONObject k = sku(st, p, r.s("skuId"));
			JSONObject c = card(st, p, k);
			JSONArray pics = new JSONArray();
			JSONArray paths = p.optJSONArray("Pics");
			for (int i = 0; i < paths.length(); i++) {
				pics.put(o("Path", paths.optString(i)));
			}
			JSONArray specs = new JSONArray();
			for (JSONObject g : st.where("Spec", "ProductId", p.optInt("Id"))) {
				JSONArray sv = new JSONArray();
				JSONArray vs = g.optJSONArray("Values");
				for (int i = 0; i < vs.length(); i++) {
					JSONObject v = vs.optJSONObject(i);
					sv.put(o("Id", v.optInt("Id"), "Name", v.optString("Name"), "IsChecked", has(k.optJSONArray("Specs"), v.optInt("Id"))));
				}
				specs.put(o("Name", g.optString("Name"), "svLst", sv));
			}
			int likes = 0;
			for (JSONObject f : st.where("Favorite", "UserName", r.s("userName"))) {
				likes += f.optInt("ProductId") == p.optInt("Id") ? 1 : 0;
			}
			for (String key : new String[] { "TypeOrder", "TypeProduct", "descriptionOrder", "descriptionProduct" }) {
				c.put(key, p.optString(key));
			}
			return Reply.ok(new JSONArray().put(c.put("productPicList", pics).put("SpecLst", specs).put("userAttentionCount", likes)
					.put("totalSum", st.where("Comment", "ProductId", p.optInt("Id")).size())));
		});
		s.on("GetProductByproidandSpec", r -> {
			JSONObject p = st.find("Product", "Id", r.i("proId"));
			if (p == null) {
				return Reply.fail("该商品不存在或已删除");
			}
			Set<Integer> want = new HashSet<Integer>();
			for (String v : r.s("Spec").split(",")) {
				if (!v.trim().isEmpty()) {
					want.add(num(v));
				}
			}
			for (JSONObject k : st.where("Sku", "ProductId", p.optInt("Id"))) {
				JSONArray ids = k.optJSONArray("Specs");
				boolean same = ids.length() == want.size();
				for (int i = 0; i < ids.length(); i++) {
					same &= want.contains(ids.optInt(i));
				}
				if (same) {
					return Reply.ok(new JSONArray().put(card(st, p, k)));
				}
			}
			return Reply.ok(new JSONArray().put(card(st, p, null).put("DefaultProductSKUId", "").put("Stock", 0).put("IsPurchase", "no")));
		});
		s.on("GetProCommentByProId", r -> {
			double n = 0, good = 0, mid = 0;
			for (JSONObject c : st.where("Comment", "ProductId", r.i("proId"))) {
				n++;
				good += c.optInt("Grade") >= 4 ? 1 : 0;
				mid += c.optInt("Grade") == 3 ? 1 : 0;
			}
			return Reply.ok(new JSONArray().put(o("ProductGood", n == 0 ? 0 : round2(good / n), "ProductZP", n == 0 ? 0 : round2(mid / n),
					"ProductCP", n == 0 ? 0 : round2((n - good - mid) / n))));
		});
		s.on("GetProductCommentList", r -> {
			int grade = r.i("Grade");
			List<JSONObject> cs = new ArrayList<JSONObject>();
			for (JSONObject c : st.where("Comment", "ProductId", r.i("proId"))) {
				int g = c.optInt("Grade");
				if (grade == 0 || grade == (g >= 4 ? 3 : g == 3 ? 2 : 1)) {
					cs.add(c);
				}
			}
			cs.sort(Comparator.comparing((JSONObject c) -> c.optString("CreateTime")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject c : sub(cs, r)) {
				out.put(o("Id", c.optInt("Id"), "Account_User", shownName(st, c.optString("UserName")), "CommentInfo", c.optString("CommentInfo"),
						"CreateTime", c.optString("CreateTime"), "Grade", c.optInt("Grade")));
			}
			return Reply.ok(out);
		});
		s.on("AddProductComment", r -> {
			JSONObject u = st.user(r.s("Account_User"));
			JSONObject p = st.find("Product", "Id", r.i("proId"));
			int grade = r.i("Grade");
			if (u == null || r.s("Account_User").isEmpty()) {
				return Reply.fail("请先登录");
			} else if (p == null) {
				return Reply.fail("该商品不存在或已删除");
			} else if (grade < 1 || grade > 5) {
				return Reply.fail("请选择评分");
			} else if (r.s("commentInfo").isEmpty()) {
				return Reply.fail("评论内容不能为空");
			}
			if (!r.s("OrderNum").isEmpty()) {
				JSONObject line = null;
				JSONObject order = st.find("Order", "OrderNum", r.s("OrderNum"));
				if (order != null && order.optInt("Status") == 4 && order.optString("UserName").equals(u.optString("UserName"))) {
					JSONArray ls = order.optJSONArray("Lines");
					for (int i = 0; i < ls.length() && line == null; i++) {
						JSONObject l = ls.optJSONObject(i);
						line = l.optInt("ProductId") == p.optInt("Id") && !l.optBoolean("Commented") ? l : null;
					}
				}
				if (line == null) {
					return Reply.fail("该订单中没有待评价的此商品");
				}
				line.put("Commented", true);
			}
			st.add("Comment", o("Id", st.nextId("Comment", "Id"), "ProductId", p.optInt("Id"), "UserName", u.optString("UserName"), "Grade", grade,
					"CommentInfo", r.s("commentInfo"), "OrderNum", r.s("OrderNum"), "CreateTime", Store.now()));
			return Reply.ok("评论成功", "");
		});
		s.on("GetProductCommentByusername", r -> {
			List<JSONObject> os = st.where("Order", "UserName", r.s("userName"));
			os.sort(Comparator.comparing((JSONObject x) -> x.optString("CreateTime")).reversed());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			Set<Integer> seen = new HashSet<Integer>();
			for (JSONObject x : os) {
				JSONArray ls = x.optJSONArray("Lines");
				for (int i = 0; x.optInt("Status") == 4 && i < ls.length(); i++) {
					JSONObject l = ls.optJSONObject(i);
					if (seen.add(l.optInt("ProductId"))) {
						rows.add(o("ProductNumber", l.optInt("ProductId"), "ProductName", l.optString("ProductName"), "Path", l.optString("Path"),
								"Price", l.optDouble("FactPrice")));
					}
				}
			}
			return Reply.ok(new JSONArray(sub(rows, r)));
		});
		s.on("GetAdContentList", r -> {
			List<JSONObject> ps = shelf(st, null, "");
			ps.sort(Comparator.comparingDouble((JSONObject p) -> profit(st, p)).reversed());
			JSONArray news = new JSONArray();
			for (JSONObject c : st.where("ArticleCategory", "Kind", "News")) {
				JSONArray as = articles(st, c);
				for (int i = 0; i < as.length(); i++) {
					news.put(as.get(i));
				}
			}
			return Reply.ok(new JSONArray().put(o("GetMobileHomeMainActiveList", links(st, "Banner", "LinkUrl"), "GetProudctCategroy", tabs(st),
					"GetHotSale", st.table("HotSale"), "GetHighProfit", cards(st, ps.subList(0, Math.min(6, ps.size()))),
					"GetEvent", events(st, true), "WineMagaZine", news)));
		});
		s.on("GetAdContentByPlateInfoIdList", r -> plate(st, st.find("Plate", "Id", r.i("PlateInfoId"))));
		s.on("GetAdContentByplateinfo", r -> plate(st, st.find("Plate", "Key", r.s("plateKey"))));
		s.on("GetAdProductListByKey", r -> {
			List<JSONObject> ps = shelf(st, null, "");
			boolean isNew = "SaleList".equals(r.s("plateKey"));
			if (!isNew && !"SHSale".equals(r.s("plateKey"))) {
				ps.clear();
			}
			sort(st, ps, isNew ? 2 : 0, false);
			return Reply.ok(cards(st, ps.subList(0, Math.min(10, ps.size()))));
		});
		s.on("GetAntiForgery", r -> catalogue(st, "AntiForgery"));
		s.on("GetWineCulture", r -> catalogue(st, "WineCulture"));
		s.on("GetBCProductList", r -> {
			List<JSONObject> ps = shelf(st, tree(st, r.i("Id")), "");
			sort(st, ps, r.i("orderType"), r.i("sequence") == 1);
			return Reply.ok(cards(st, sub(ps, r)));
		});
		s.on("GetHighProfit", r -> {
			List<JSONObject> ps = shelf(st, null, "");
			ps.sort(Comparator.comparingDouble((JSONObject p) -> profit(st, p)).reversed());
			return Reply.ok(cards(st, sub(ps, r)));
		});
		s.on("GetCategroyIdList", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject top : st.where("Category", "ParentId", 0)) {
				JSONArray group = new JSONArray();
				for (JSONObject c : st.where("Category", "ParentId", top.optInt("Id"))) {
					group.put(o("Title", c.optString("Name"), "Link", c.optInt("Id"), "URLType", 1, "Path", c.optString("Path")));
				}
				for (JSONObject p : shelf(st, tree(st, top.optInt("Id")), "")) {
					if (p.optBoolean("Featured")) {
						group.put(o("Title", p.optString("SalesName"), "Link", p.optInt("Id"), "URLType", 0, "Path", p.optString("ProductPic")));
					}
				}
				out.put(o("Id", top.optInt("Id"), "name", top.optString("Name"), "GroupBrandList", group));
			}
			return Reply.ok(out);
		});
		s.on("GetMarketingEventList", r -> Reply.ok(events(st, false)));
		s.on("GetMarketingEventById", r -> {
			JSONObject e = st.find("Event", "Id", r.i("id"));
			if (e == null) {
				return Reply.fail("该活动不存在或已结束");
			}
			List<JSONObject> ps = new ArrayList<JSONObject>();
			JSONArray ids = e.optJSONArray("ProductIds");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject p = st.find("Product", "Id", ids.optInt(i));
				if (p != null && "yes".equals(p.optString("IsPurchase"))) {
					ps.add(p);
				}
			}
			return Reply.ok(o("Id", e.optInt("Id"), "Name", e.optString("Name"), "MarketingEventPath", e.optString("MarketingEventPath"),
					"DataList", cards(st, sub(ps, r))));
		});
		s.on("GetOpenAD", r -> Reply.ok(links(st, "OpenAD", "LinkUrl")));
		s.on("TodayliquorPrice", r -> {
			List<JSONObject> h = st.where("PriceHistory", "ProductId", r.i("productId"));
			if (h.isEmpty()) {
				return Reply.fail("该商品暂无价格走势");
			}
			h.sort(Comparator.comparing((JSONObject x) -> x.optString("Date")));
			LocalDate today = LocalDate.now();
			int type = r.i("type");
			JSONArray out = new JSONArray();
			for (int i = 0; i < (type == 3 ? 12 : type == 2 ? 30 : 7); i++) {
				LocalDate a = type == 3 ? LocalDate.of(today.getYear(), i + 1, 1)
						: type == 2 ? today.minusDays(29 - i) : today.with(DayOfWeek.MONDAY).plusDays(i);
				LocalDate b = type == 3 ? a.plusMonths(1).minusDays(1) : a;
				double sum = 0, n = 0, last = h.get(0).optDouble("SetPrice");
				for (JSONObject x : h) {
					String d = x.optString("Date");
					if (d.compareTo(a.toString()) < 0) {
						last = x.optDouble("SetPrice");
					} else if (d.compareTo(b.toString()) <= 0) {
						sum += x.optDouble("SetPrice");
						n++;
					}
				}
				out.put(o("SetPrice", n > 0 ? round2(sum / n) : last));
			}
			return Reply.ok(o("ProductId", r.i("productId"), "SetPriceList", out));
		});
		s.on("TodayliquorPriceList", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : st.where("Product", "IsPurchase", "yes")) {
				JSONObject latest = null;
				for (JSONObject x : st.where("PriceHistory", "ProductId", p.optInt("Id"))) {
					latest = latest == null || x.optString("Date").compareTo(latest.optString("Date")) >= 0 ? x : latest;
				}
				if (latest != null) {
					rows.add(o("ProductId", p.optInt("Id"), "ProductPic", p.optString("ProductPic"), "ProductName", p.optString("SalesName"),
							"SetPrice", latest.optDouble("SetPrice")));
				}
			}
			rows.sort(Comparator.comparingDouble((JSONObject x) -> x.optDouble("SetPrice")).reversed());
			return Reply.ok(new JSONArray(sub(rows, r)));
		});
		s.on("UserDemand", r -> {
			if (r.s("RealName").isEmpty()) {
				return Reply.fail("姓名不能为空");
			} else if (!r.s("Phone").matches("1\\d{10}")) {
				return Reply.fail("手机号码格式不正确");
			} else if (r.s("ContentInfo").isEmpty()) {
				return Reply.fail("需求描述不能为空");
			}
			st.add("Demand", o("Id", st.nextId("Demand", "Id"), "UserId", r.s("userId"), "RealName", r.s("RealName"), "Phone", r.s("Phone"),
					"ContentInfo", r.s("ContentInfo"), "CreateTime", Store.now()));
			return Reply.ok("提交成功，我们会尽快与您联系", "");
		});
		s.on("UserProductStockList", r -> {
			JSONObject u = st.user(r.s("userId"));
			if (u == null || u.optInt("UserInfoType") != 1) {
				return Reply.fail("升级成为核心商才能使用此功能");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray skus = st.table("Sku");
			for (int i = 0; i < skus.length(); i++) {
				JSONObject k = skus.optJSONObject(i);
				JSONObject p = st.find("Product", "Id", k.optInt("ProductId"));
				String name = (p.optString("SalesName") + " " + specText(st, k)).trim();
				if (name.contains(r.s("salesName"))) {
					JSONObject mine = stock(st, u, k.optInt("Id"));
					rows.add(o("ProductId", p.optInt("Id"), "ProductSkuId", k.optInt("Id"), "Path", p.optString("ProductPic"), "SalesName", name,
							"ShowPrice", k.optDouble("Price"), "ProductStock", mine == null ? 0 : mine.optInt("Stock")));
				}
			}
			rows = sub(rows, r);
			return rows.isEmpty() ? Reply.fail("无相关数据！") : Reply.ok(new JSONArray(rows));
		});
		s.on("UserProductStockSet", r -> {
			JSONObject u = st.user(r.s("userId"));
			JSONObject k = st.find("Sku", "Id", r.i("ProductSkuId"));
			if (u == null || u.optInt("UserInfoType") != 1) {
				return Reply.fail("升级成为核心商才能使用此功能");
			} else if (k == null) {
				return Reply.fail("该商品规格不存在");
			} else if (!r.s("ProductStock").matches("-?\\d{1,9}")) {
				return Reply.fail("请输入合法的数值");
			} else if (r.i("ProductStock") < 0) {
				return Reply.fail("库存数量不能小于零");
			}
			JSONObject mine = stock(st, u, k.optInt("Id"));
			if (mine == null) {
				st.add("UserStock", mine = o("UserId", u.optInt("Id"), "SkuId", k.optInt("Id")));
			}
			mine.put("Stock", r.i("ProductStock"));
			return Reply.ok("修改成功", "");
		});
		s.on("GetProductIdByPnCode", r -> {
			JSONObject p = st.find("Product", "PnCode", r.s("pnCode"));
			return p == null || r.s("pnCode").isEmpty() ? Reply.fail("未找到该商品") : Reply.ok(new JSONArray().put(p.optInt("Id")));
		});
	}

	/** A JSON object from key, value pairs. */
	static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean has(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i) == v) {
				return true;
			}
		}
		return false;
	}

	/** The requested page (pageIndex/PageIndex/currentPage, pageSize) of a list. */
	static <T> List<T> sub(List<T> l, Req r) {
		int size = r.pageSize();
		int from = Math.min((r.page() - 1) * size, l.size());
		return new ArrayList<T>(l.subList(from, Math.min(from + size, l.size())));
	}

	/** The product's SKU with this id, else its default (first) SKU. */
	static JSONObject sku(Store st, JSONObject p, String id) {
		for (JSONObject k : st.where("Sku", "Id", id)) {
			if (k.optInt("ProductId") == p.optInt("Id")) {
				return k;
			}
		}
		return st.find("Sku", "ProductId", p.optInt("Id"));
	}

	static double price(Store st, JSONObject p) {
		return sku(st, p, "").optDouble("Price");
	}

	static double profit(Store st, JSONObject p) {
		return p.optDouble("MarketPrice", 0) - price(st, p);
	}

	/** The names of a SKU's spec values, e.g. "2018年 整箱". */
	static String specText(Store st, JSONObject k) {
		StringBuilder b = new StringBuilder();
		for (JSONObject g : st.where("Spec", "ProductId", k.optInt("ProductId"))) {
			JSONArray vs = g.optJSONArray("Values");
			for (int i = 0; i < vs.length(); i++) {
				if (has(k.optJSONArray("Specs"), vs.optJSONObject(i).optInt("Id"))) {
					b.append(b.length() > 0 ? " " : "").append(vs.optJSONObject(i).optString("Name"));
				}
			}
		}
		return b.toString();
	}

	/** A product as the lists and the detail page show it, priced by the SKU k (null: the default SKU). */
	static JSONObject card(Store st, JSONObject p, JSONObject k) throws JSONException {
		k = k == null ? sku(st, p, "") : k;
		return o("Id", p.optInt("Id"), "ProductId", p.optInt("Id"), "ProductSKUId", k.optInt("Id"), "DefaultProductSKUId", k.optInt("Id"),
				"SalesName", p.optString("SalesName"), "Title", p.optString("SalesName"), "ProductPic", p.optString("ProductPic"),
				"Path", p.optString("ProductPic"), "ShowPrice", k.optDouble("Price"), "Price", k.optDouble("Price"),
				"MarketPrice", p.opt("MarketPrice"), "RebateMoneyText", p.optString("RebateMoneyText"), "PointText", p.optString("PointText"),
				"Stock", k.optInt("Stock"), "IsPurchase", p.optString("IsPurchase"));
	}

	static JSONArray cards(Store st, List<JSONObject> ps) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : ps) {
			out.put(card(st, p, null));
		}
		return out;
	}

	/** The category and all below it. */
	static Set<Integer> tree(Store st, int id) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(id);
		JSONArray t = st.table("Category");
		for (boolean grew = true; grew;) {
			grew = false;
			for (int i = 0; i < t.length(); i++) {
				grew |= ids.contains(t.optJSONObject(i).optInt("ParentId")) && ids.add(t.optJSONObject(i).optInt("Id"));
			}
		}
		return ids;
	}

	/** Purchasable products in the categories (null or empty: all) whose name holds the key word. */
	static List<JSONObject> shelf(Store st, Set<Integer> cats, String key) {
		List<JSONObject> ps = new ArrayList<JSONObject>();
		for (JSONObject p : st.where("Product", "IsPurchase", "yes")) {
			if ((cats == null || cats.isEmpty() || cats.contains(p.optInt("CategoryId")))
					&& p.optString("SalesName").toLowerCase().contains(key.toLowerCase())) {
				ps.add(p);
			}
		}
		return ps;
	}

	/** Sorts by sales (0), price (1) or newest (2). */
	static void sort(Store st, List<JSONObject> ps, int type, boolean asc) {
		Comparator<JSONObject> c = type == 1 ? Comparator.comparingDouble((JSONObject p) -> price(st, p))
				: type == 2 ? Comparator.comparing((JSONObject p) -> p.optString("CreateTime"))
				: Comparator.comparingInt((JSONObject p) -> p.optInt("Sales"));
		ps.sort(asc ? c : c.reversed());
	}

	/** A table's rows, with the key's links to this server made absolute. */
	static JSONArray links(Store st, String table, String key) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray t = st.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = Store.copy(t.optJSONObject(i));
			String link = row.optString(key);
			out.put(row.put(key, link.startsWith("/") ? st.url(link) : link));
		}
		return out;
	}

	static JSONArray tabs(Store st) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : st.where("Category", "ParentId", 0)) {
			out.put(o("Title", c.optString("Name"), "Link", c.optInt("Id"), "Path", c.optString("Path")));
		}
		return out;
	}

	static JSONArray events(Store st, boolean recommended) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject e : st.where("Event", "Active", true)) {
			if (!recommended || e.optBoolean("Recommend")) {
				out.put(o("Id", e.optInt("Id"), "Name", e.optString("Name"), "MarketingEventPath", e.optString("MarketingEventPath")));
			}
		}
		return out;
	}

	static JSONArray articles(Store st, JSONObject category) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : st.where("Article", "CategoryId", category.optInt("Id"))) {
			out.put(o("ID", a.optInt("ID"), "HotTitle", a.optString("HotTitle"), "Title", a.optString("Title")));
		}
		return out;
	}

	/** The article categories of a kind with their articles, wrapped once more as the app expects; none: no Info. */
	static Reply catalogue(Store st, String kind) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : st.where("ArticleCategory", "Kind", kind)) {
			out.put(o("Id", c.optInt("Id"), "Name", c.optString("Name"), "WineMagaZine", articles(st, c)));
		}
		return Reply.ok(out.length() == 0 ? null : new JSONArray().put(out));
	}

	/** A plate's banners and products (old price, seconds left). */
	static Reply plate(Store st, JSONObject plate) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray banners = plate == null ? new JSONArray() : plate.optJSONArray("Banners");
		for (int i = 0; plate != null && i < plate.optJSONArray("Items").length(); i++) {
			JSONObject it = plate.optJSONArray("Items").optJSONObject(i);
			JSONObject p = st.find("Product", "Id", it.optInt("ProductId"));
			long left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(it.optString("EndTime").replace(' ', 'T'))).getSeconds();
			if (p != null && "yes".equals(p.optString("IsPurchase"))) {
				items.put(card(st, p, null).put("MarketingPrice", it.optDouble("MarketingPrice")).put("EventLimitTime", Math.max(0, left)));
			}
		}
		return Reply.ok(new JSONArray().put(o("Title", plate == null ? "" : plate.optString("Title"), "adcontentVo", items,
				"AdContentList", items, "BannerVo", banners)));
	}

	/** A commenter as shown: the nickname, else the account with its middle hidden. */
	static String shownName(Store st, String userName) {
		JSONObject u = st.user(userName);
		if (u != null && !u.optString("NikeName").isEmpty()) {
			return u.optString("NikeName");
		}
		return userName.length() == 11 ? userName.substring(0, 3) + "****" + userName.substring(7) : userName;
	}

	static JSONObject stock(Store st, JSONObject u, int skuId) {
		for (JSONObject m : st.where("UserStock", "UserId", u.optInt("Id"))) {
			if (m.optInt("SkuId") == skuId) {
				return m;
			}
		}
		return null;
	}
}
