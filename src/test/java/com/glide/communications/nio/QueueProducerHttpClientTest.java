/*
 * Exercises an asynchronous HTTP client that runs requests in the background and delivers each
 * outcome, success or failure, as a response object put on a caller-supplied queue together with
 * the caller's token. One client and one local server are shared by all tests and built once in
 * start(); each test gets its own queue, issues requests and takes results with next(). The tests
 * cover status codes and empty bodies, refused and timed-out connections, a full queue, a
 * shut-down client, large bodies, reports to the HTTP event watcher, and HTTPS with hostname and
 * OCSP revocation checks against TestPki.
 */
package com.glide.communications.nio;

import static com.glide.communications.LocalServer.reply;
import static org.junit.jupiter.api.Assertions.*;

import java.net.SocketTimeoutException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.glide.communications.HTTPClient;
import com.glide.communications.LocalServer;
import com.glide.communications.TestPki;
import com.glide.communications.events.HTTPEvent;

class QueueProducerHttpClientTest {

	/**
	 * JUnit fills the static temp directory before start() runs; TestPki writes its trust store
	 * there.
	 */
	@TempDir
	static Path dir;
	static TestPki pki;
	static LocalServer server;
	static QueueProducerHttpClient client;
	static final AtomicInteger transformed = new AtomicInteger();
	/**
	 * Non-static, so each test method's instance starts with an empty queue and cannot see results
	 * left by another test.
	 */
	final BlockingQueue<AsyncHttpResponse> queue = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start() throws Exception {
		// Set before the client is obtained below, so the 5000-byte bodies of /big exceed this
		// 1000-byte value.
		System.setProperty("glide.http.async.responsefile_bytes", "1000");
		pki = new TestPki(dir);
		server = new LocalServer();
		// Replies with the method and the body, e.g. POST with body "hello" gives "POST hello".
		server.handle("/echo", (ex, req) -> reply(ex, 200, req.method() + " " + req.text()));
		server.handle("/empty", (ex, req) -> reply(ex, 204, (byte[]) null));
		server.handle("/big", (ex, req) -> {
			// With the JDK server a length of 0 means chunked transfer, so "/big?chunked" sends
			// the same 5000 bytes without a Content-Length while plain /big declares 5000.
			ex.sendResponseHeaders(200, req.uri().endsWith("chunked") ? 0 : 5000);
			try (var out = ex.getResponseBody()) {
				out.write("0123456789".repeat(500).getBytes());
			}
		});
		server.handle("/slow", (ex, req) -> {
			try {
				// Three seconds, longer than the 1000 ms timeout queuesFailures gives its request,
				// so that request ends with a socket timeout.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, 200, "late");
		});
		client = QueueProducerHttpClient.get(new IAsyncClientSupport() {
			public ThreadFactory getThreadFactory() {
				// Daemon threads keep the client's workers from holding the JVM open after the
				// tests.
				return r -> {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				};
			}

			public UnaryOperator<AsyncHttpResponse> getResponseTransformation() {
				// Counts every response passed through the transformation; queuesResults compares
				// the count before and after.
				return r -> {
					transformed.incrementAndGet();
					return r;
				};
			}
		});
	}

	@AfterAll
	static void stop() {
		client.shutdown();
		server.close();
		pki.close();
		System.clearProperty("glide.http.async.responsefile_bytes");
	}

	@AfterEach
	void noWatcher() {
		// Resets the global watcher so an events list from one test does not collect events from
		// the next.
		HTTPClient.setHTTPEventWatcher(null);
	}

	AsyncHttpResponse next() throws InterruptedException {
		// Waits up to 20 seconds; null means the client never queued anything.
		AsyncHttpResponse response = queue.poll(20, TimeUnit.SECONDS);
		assertNotNull(response, "no result queued");
		return response;
	}

	@Test
	void queuesResults() throws Exception {
		int before = transformed.get();
		client.execute(new HttpPost(server.url("/echo")) {
			{
				setEntity(new StringEntity("hello"));
			}
		}, queue, "token-1");
		AsyncHttpResponse response = next();
		assertTrue(response.isSuccess());
		assertEquals("token-1", response.getToken());
		assertEquals(200, response.getResponse().getStatusLine().getStatusCode());
		assertEquals("POST hello", EntityUtils.toString(response.getResponse().getEntity()));
		assertNotNull(response.getResponseReceived());

		client.execute(new HttpGet(server.url("/missing")), queue, "t");
		assertEquals(404, next().getResponse().getStatusLine().getStatusCode());
		// HEAD to /echo and GET of /empty (status 204) both succeed without an entity.
		for (var request : List.of(new HttpHead(server.url("/echo")), new HttpGet(server.url("/empty")))) {
			client.execute(request, queue, "t");
			response = next();
			assertTrue(response.isSuccess());
			assertNull(response.getResponse().getEntity());
		}
		// Four requests were made above, the 404 included, and each passed once through the
		// transformation.
		assertEquals(before + 4, transformed.get());
	}

	@Test
	void queuesFailures() throws Exception {
		// A URI without scheme and host is rejected at once by execute instead of being reported
		// on the queue.
		assertThrows(IllegalArgumentException.class, () -> client.execute(new HttpGet("/relative"), queue, "t"));

		client.execute(new HttpGet("http://127.0.0.1:" + LocalServer.deadPort() + "/"), queue, "refused");
		AsyncHttpResponse refused = next();
		assertFalse(refused.isSuccess());
		assertEquals("refused", refused.getToken());
		assertNotNull(refused.getException());

		// The extra argument is a 1000 ms timeout, shorter than the three-second delay of /slow.
		client.execute(new HttpGet(server.url("/slow")), queue, "slow", 1000);
		assertInstanceOf(SocketTimeoutException.class, next().getException());

		List<HTTPEvent> events = new CopyOnWriteArrayList<>();
		HTTPClient.setHTTPEventWatcher(events::add);
		// A capacity-one queue already holding a result cannot take another, so the /echo answer
		// has nowhere to go.
		BlockingQueue<AsyncHttpResponse> full = new ArrayBlockingQueue<>(1);
		full.add(refused);
		client.execute(new HttpGet(server.url("/echo")), full, "dropped");
		long deadline = System.currentTimeMillis() + 20000;
		// Polls every 20 ms for up to 20 s until the watcher sees the request, since nothing
		// arrives on a queue to wait for.
		while (events.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(1, events.size());
		// The dropped result did not displace the element already queued.
		assertEquals(1, full.size());

		// A separate client, so that shutting it down leaves the shared one usable; a request on
		// it still reports an IllegalStateException through the queue.
		QueueProducerHttpClient stopped = new QueueProducerHttpClient(Executors.defaultThreadFactory(), r -> r);
		stopped.shutdown();
		stopped.execute(new HttpGet(server.url("/echo")), queue, "stopped");
		assertInstanceOf(IllegalStateException.class, next().getException());
	}

	@Test
	void buffersLargeBodies() throws Exception {
		for (String path : List.of("/big", "/big?chunked")) {
			client.execute(new HttpGet(server.url(path)), queue, path);
			AsyncHttpResponse response = next();
			// Both the fixed-length and chunked responses arrive with a known length of 5000 and
			// the full text, though both exceed the 1000-byte threshold set in start().
			assertEquals(5000, response.getResponse().getEntity().getContentLength());
			assertEquals("0123456789".repeat(500), EntityUtils.toString(response.getResponse().getEntity()));
		}
	}

	@Test
	void tellsTheWatcherOnce() throws Exception {
		List<HTTPEvent> events = new CopyOnWriteArrayList<>();
		HTTPClient.setHTTPEventWatcher(events::add);
		client.execute(new HttpPost(server.url("/echo/a%20b")) {
			{
				setEntity(new StringEntity("hi"));
			}
		}, queue, "t");
		AsyncHttpResponse response = next();
		// Reading the response and token again must not fire further events; the watcher should
		// hold exactly one.
		response.getResponse();
		response.getToken();
		assertEquals(1, events.size());
		HTTPEvent event = events.get(0);
		assertEquals("POST", event.getMethod());
		// The event keeps the percent-encoded URI as sent.
		assertEquals(server.url("/echo/a%20b"), event.getURI().toString());
		assertEquals(200, event.getStatusCode());
		// Request length is the 2 bytes of "hi"; response length is the 7 characters of "POST hi".
		assertEquals(2, event.getRequestLength());
		assertEquals("POST hi".length(), event.getResponseLength());
		assertTrue(event.getResponseTime() >= 0);

		client.execute(new HttpGet("http://127.0.0.1:" + LocalServer.deadPort() + "/"), queue, "t");
		next().isSuccess();
		assertNotNull(events.get(1).getErrorMessage());
		// A connection failure still produces an event, with an error message and status 0 because
		// no response arrived.
		assertEquals(0, events.get(1).getStatusCode());
	}

	@Test
	void httpsThroughTheGlideStrategy() throws Exception {
		// The leaf names only localhost, so the request below uses that host name.
		try (LocalServer https = pki.https(pki.leaf(TestPki.Answer.GOOD), pki.ca)) {
			client.execute(new HttpGet("https://localhost:" + https.port() + "/"), queue, "t");
			AsyncHttpResponse response = next();
			assertTrue(response.isSuccess(), () -> String.valueOf(response.getException()));
			assertEquals("secure", EntityUtils.toString(response.getResponse().getEntity()));

			// With hostname verification on, the same server fails when reached by IP, because the
			// leaf has no IP address among its subject alternative names.
			System.setProperty("com.glide.communications.httpclient.verify_hostname", "true");
			try {
				client.execute(new HttpGet("https://127.0.0.1:" + https.port() + "/"), queue, "t");
				Exception error = next().getException();
				assertTrue(error.getMessage().contains("No subject alternative names matching IP address"), error.toString());
			} finally {
				// Cleared in finally so a failing assertion cannot leave hostname verification on
				// for later tests.
				System.clearProperty("com.glide.communications.httpclient.verify_hostname");
			}
		}
		// The responder reports this leaf as revoked, so the request fails with an error naming
		// the revocation.
		try (LocalServer revoked = pki.https(pki.leaf(TestPki.Answer.REVOKED), pki.ca)) {
			client.execute(new HttpGet("https://localhost:" + revoked.port() + "/"), queue, "t");
			Exception error = next().getException();
			assertTrue(String.valueOf(error).contains("Server certificate revoked"), String.valueOf(error));
		}
	}
}
