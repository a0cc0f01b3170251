/*
 * Closes a possibly null Closeable, printing rather than rethrowing any IOException.
 */
package com.gardetra.xfbpay.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
