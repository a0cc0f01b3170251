/*
 * Part of the backend stand-in (see ShopServer): the actions of one web service.
 */
package server;

class CartActions {

	static void register(ShopServer s) {
	}
}
