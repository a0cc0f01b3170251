/*
 * Part of the backend stand-in (see ShopServer): the web pages the app opens in its WebViews.
 */
package server;

class Pages {

	/** The HTML of a page by its path and query. */
	static String page(Store store, String path, String query) {
		return "<html><body><p>" + path + "</p></body></html>";
	}
}
