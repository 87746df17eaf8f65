/*
 * Test helpers that turn the app's asynchronous work into blocking calls: until() runs the main
 * looper's due tasks and checks a condition in turns, and reply() gives an ApiRquest call a
 * listener whose outcome it then waits for through until().
 */
package com.prirefen.fitnesschair;

import com.network.api.HttpException;
import com.network.api.RequestListener;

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
			// Idling before each check lets callbacks posted to the main thread run first, so a
			// condition that is already true returns without any sleep.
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

	/** An ApiRquest call, given its listener. */
	public interface Call {
		void run(RequestListener l);
	}

	/** Runs an ApiRquest call and waits for its reply: the body, "error ..." or "exception ...". */
	public static String reply(Call call) throws Exception {
		// A one-element array lets the anonymous listener write the result that the waiting lambda
		// reads; null means no callback yet.
		final String[] reply = new String[1];
		call.run(new RequestListener() {
			public void onComplete(String response) {
				reply[0] = response;
			}

			public void onError(String msg) {
				reply[0] = "error " + msg;
			}

			public void onException(HttpException e) {
				reply[0] = "exception " + e;
			}
		});
		// A call that completes with a null response leaves the slot null, so this wait then ends
		// only by timing out after 10 s.
		until("a reply", 10000, () -> reply[0] != null);
		return reply[0];
	}
}
