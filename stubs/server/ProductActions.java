/*
 * Part of the backend stand-in (see ShopServer): the actions of one web service.
 */
package server;

class ProductActions {

	static void register(ShopServer s) {
	}
}
