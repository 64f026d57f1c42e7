package com.fennolio.handler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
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

	/** A gateway that answers every request with its own error page instead of the server's JSON. */
	public static HttpServer errorPageGateway() throws IOException {
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
			x.sendResponseHeaders(502, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		gateway.start();
		return gateway;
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
