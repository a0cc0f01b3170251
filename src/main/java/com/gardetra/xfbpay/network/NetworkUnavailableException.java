/*
 * Signals no network before a request; PayNetworkManager maps it to error code 0.
 */
package com.gardetra.xfbpay.network;

public final class NetworkUnavailableException extends Exception {
}
