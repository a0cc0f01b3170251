/*
 * Part of the backend stand-in (see ShopServer): the actions of one web service.
 */
package server;

class UserActions {

	static void register(ShopServer s) {
	}
}
