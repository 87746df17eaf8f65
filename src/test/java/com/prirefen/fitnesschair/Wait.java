package com.prirefen.fitnesschair;

import org.robolectric.shadows.ShadowLooper;

/** Waits for work on the app's worker threads: idles the main looper until a condition holds. */
public final class Wait {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private Wait() {
	}

	/** Runs the main looper's due tasks until the condition holds; fails after timeoutMs of real time. */
	public static void until(String what, long timeoutMs, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
