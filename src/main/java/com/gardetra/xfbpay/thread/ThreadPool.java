/*
 * One shared cached pool that creates threads on demand and reuses idle ones for submitted tasks.
 */
package com.gardetra.xfbpay.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void runOnPool(Runnable task) {
		POOL.execute(task);
	}
}
