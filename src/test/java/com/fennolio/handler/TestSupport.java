package com.fennolio.handler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the stub backend once per test JVM, points the app at it, and waits for async replies. */
public final class TestSupport {

	private static StubServer server;

	private TestSupport() {
	}

	/** The running stub server; the app's HTTP clients reach it through Java's proxy setting. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			StubServer.useAsProxy(server.getPort());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (background HTTP calls post their replies there). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
