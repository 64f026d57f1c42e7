package com.fennolio.handler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the stub backend once per test JVM, points the app at it, and waits for async replies. */
public final class TestSupport {

	/**
	 * One instance for the whole test JVM, so every test shares the same store.
	 */
	private static StubServer server;

	private TestSupport() {
	}

	/** The running stub server; the app's HTTP clients reach it through Java's proxy setting. */
	public static synchronized StubServer server() {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = StubServer.start(0);
			// From here on, every HTTP request the app makes goes to the stub.
			StubServer.useAsProxy(server.getPort());
		}
		return server;
	}

	/** Runs the action with the app's requests sent through the given proxy port (1: nothing answers). */
	public static void throughProxyPort(int port, Runnable action) {
		String proxyPort = System.getProperty("http.proxyPort");
		// The previous value is put back in finally, so later tests reach the stub again even if
		// the action throws.
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			action.run();
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	/** Runs the action behind a gateway that answers every request with its own error page instead of the server's JSON. */
	public static void throughErrorPageGateway(Runnable action) throws IOException {
		// Port 0 picks a free port; the gateway only listens on the loopback address.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			// An HTML body with status 502, so the app gets a page that is not the JSON it parses.
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
			x.sendResponseHeaders(502, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		gateway.start();
		try {
			throughProxyPort(gateway.getAddress().getPort(), action);
		} finally {
			// Stops at once, without a grace period.
			gateway.stop(0);
		}
	}

	/** Runs the action and returns the addresses that the app asked for on the main thread meanwhile. */
	public static List<URI> requestsFromMainThread(Runnable action) {
		final List<URI> fromMain = new ArrayList<URI>();
		final ProxySelector proxies = ProxySelector.getDefault();
		// Wraps the default selector. It only records and then delegates, so routing stays as it
		// was.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only lookups made on the main looper's thread are recorded.
				if (Looper.getMainLooper().isCurrentThread()) {
					fromMain.add(uri);
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			action.run();
		} finally {
			// Restored even if the action throws.
			ProxySelector.setDefault(proxies);
		}
		return fromMain;
	}

	/** Runs the main looper until the condition holds (background HTTP calls post their replies there). */
	public static void waitFor(BooleanSupplier condition) {
		// A 15-second limit.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle first, so replies already posted are handled before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// A short pause gives background threads time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// On interrupt, the flag is kept and the method returns without checking the
				// condition.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
