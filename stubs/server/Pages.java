/*
 * Part of the backend stand-in (see ShopServer): the web pages the app opens in its WebViews:
 * ProductDetail.aspx?proId= (a product's description) and NewsInfoPage.aspx?id= (an article).
 */
package server;

import org.json.JSONObject;

class Pages {

	/** The HTML of a page by its path and query. */
	static String page(Store store, String path, String query) {
		String id = "";
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && (kv[0].equalsIgnoreCase("proId") || kv[0].equalsIgnoreCase("id"))) {
				id = kv[1];
			}
		}
		String title = "页面不存在", body = "", pic = "";
		JSONObject row;
		if (path.endsWith("ProductDetail.aspx") && (row = store.find("Product", "Id", id)) != null) {
			title = row.optString("SalesName");
			body = row.optString("Description");
			pic = "<img src=\"" + row.optString("ProductPic") + "\" width=\"100%\">";
		} else if (path.endsWith("NewsInfoPage.aspx") && (row = store.find("Article", "ID", id)) != null) {
			title = row.optString("Title");
			body = row.optString("CreateTime") + "\n" + row.optString("Content");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + pic + "<p>" + esc(body).replace("\n", "</p><p>") + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
