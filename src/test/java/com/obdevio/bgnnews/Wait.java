/*
 * until idles the main looper, asks the condition and sleeps 50 ms between tries, for up to 30
 * seconds. holdTasks and forTasks rely on AsyncTask.SERIAL_EXECUTOR running one task at a time in
 * queue order. A task blocked on a latch stalls everything queued after it, and a countdown task
 * queued last runs only once all earlier ones are done.
 */
package com.obdevio.bgnnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Runs the main looper until a condition holds: the app's AsyncTasks work on real threads. */
public final class Wait {
	private Wait() {
	}

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A false or null answer, or an exception such as a view not there yet, means try
				// again.
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Holds back the AsyncTasks started from now on until the latch returned is counted down, as a
	 * slow network or a device's first frame would.
	 */
	public static CountDownLatch holdTasks() {
		final CountDownLatch release = new CountDownLatch(1);
		// Tasks queued after this one wait until the latch is counted down; if it never is, they
		// never run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return release;
	}

	/** Lets the AsyncTasks started so far finish, in order, and show their results. */
	public static void forTasks() {
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		until("the tasks started so far", () -> done.getCount() == 0);
		// The second idle runs the onPostExecute steps those tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
