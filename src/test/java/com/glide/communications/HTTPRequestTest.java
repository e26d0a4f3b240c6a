package com.glide.communications;

import static com.glide.communications.LocalServer.reply;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.glide.communications.events.HTTPEvent;
import com.glide.communications.json.Tuple;
import com.glide.io.HTTPFileWriter;
import com.glide.outbound_tracking.RequestUri;

class HTTPRequestTest {

	static LocalServer server;

	static byte[] gzip(byte[] bytes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(bytes);
		}
		return out.toByteArray();
	}

	@BeforeAll
	static void start() throws IOException {
		HTTPClient.MAX_HTTP_REDIRECTS = 3;
		server = new LocalServer();
		server.handle("/echo", (ex, req) -> {
			byte[] body = req.body();
			if ("gzip".equals(req.headers().getFirst("Content-Encoding"))) {
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			String text = req.method() + " " + req.uri() + " " + new String(body, StandardCharsets.UTF_8);
			if ("gzip".equals(req.headers().getFirst("Accept-Encoding"))) {
				reply(ex, 200, gzip(text.getBytes(StandardCharsets.UTF_8)), "Content-Encoding", "gzip", "Set-Cookie", "a=1");
			} else {
				reply(ex, 200, text, "X-Reply", "yes");
			}
		});
		server.handle("/status/", (ex, req) -> reply(ex, Integer.parseInt(req.uri().substring(8)), "status"));
		server.handle("/redirect/", (ex, req) -> {
			int hops = Integer.parseInt(req.uri().substring(10));
			reply(ex, hops == 1 ? 307 : hops == 2 ? 302 : 301, "", "Location", hops == 1 ? "/echo" : "/redirect/" + (hops - 1));
		});
		server.handle("/session", (ex, req) -> {
			String cookie = req.headers().getFirst("Cookie");
			if (req.headers().containsKey("Authorization")) {
				reply(ex, 200, "new", "Set-Cookie", "sid=abc; Path=/");
			} else if (cookie != null && cookie.contains("sid=abc")) {
				reply(ex, 200, "cached");
			} else {
				reply(ex, 401, "");
			}
		});
		server.handle("/file", (ex, req) -> reply(ex, 200, "x".repeat(10000)));
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	@AfterEach
	void resetHooks() {
		HTTPClient.setHTTPEventWatcher(null);
		HTTPClient.setHTTPListener(null);
		HTTPClient.setOutboundUsageWatcher(null);
		HTTPClient.setURIChecker(null);
	}

	@Test
	void sendsEachVerb() throws Exception {
		HTTPRequest get = new HTTPRequest(server.url("/echo"));
		get.addHeader("X-Test", "1");
		get.addParameter("q", "v");
		get.setCookie("c=d");
		get.setBasicAuth("user", "pw");
		HTTPResponse resp = get.get();
		assertEquals(200, resp.getStatusCode());
		assertEquals("GET /echo?q=v ", resp.getBody());
		assertEquals("yes", resp.getHeader("x-reply"));
		assertEquals("yes", resp.getHeaders().get("X-reply"));
		assertEquals(14, resp.getResponseLength());
		assertEquals("GET /echo?q=v ", new String(resp.getBodyAsRepeatableStream().readAllBytes()));
		assertEquals("1", server.last.headers().getFirst("X-Test"));
		assertEquals("c=d", server.last.headers().getFirst("Cookie"));
		assertTrue(server.last.headers().getFirst("Authorization").startsWith("Basic "));

		HTTPRequest post = new HTTPRequest(server.url("/echo"));
		post.setContentType("text/plain");
		post.setUseGZip(true);
		post.setAcceptGZIP(true);
		resp = post.post("hello");
		assertEquals("POST /echo hello", resp.getBody());
		assertEquals(List.of("a=1"), resp.getCookies());
		assertEquals("text/plain", server.last.headers().getFirst("Content-Type"));

		HTTPRequest verbs = new HTTPRequest(server.url("/echo"));
		assertEquals("POST /echo k=v", verbs.post(Map.of("k", "v")).getBody());
		assertEquals("PUT /echo a", verbs.put("a").getBody());
		assertEquals("PATCH /echo b", verbs.patch("b").getBody());
		assertEquals("DELETE /echo c", verbs.delete("c").getBody());
		assertEquals("DELETE /echo ", new String(verbs.del().getBodyAsStream().readAllBytes()));

		HTTPRequest query = new HTTPRequest(server.url("/echo"));
		query.addParameter("s", "a b&c=é");
		assertEquals("GET /echo?s=a+b%26c%3D%C3%A9 ", query.get().getBody());

		List<Integer> connectTimeouts = new ArrayList<>();
		Protocol.registerProtocol("probe", new Protocol("probe", new DefaultProtocolSocketFactory() {
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params)
					throws IOException {
				connectTimeouts.add(params.getConnectionTimeout());
				return super.createSocket(host, port, local, localPort, params);
			}
		}, 80));
		HTTPRequest custom = new HTTPRequest("probe://127.0.0.1:" + server.port() + "/echo");
		custom.setHttpConnectTimeoutMillisecs(12345);
		new HTTPRequest(server.url("/echo"));
		assertEquals("GET /echo ", custom.get().getBody());
		assertEquals(List.of(12345), connectTimeouts);
		Protocol.unregisterProtocol("probe");
	}

	@Test
	void reportsErrors() throws Exception {
		HTTPRequest refused = new HTTPRequest("http://127.0.0.1:" + LocalServer.deadPort() + "/");
		assertNull(refused.get());
		assertTrue(refused.getErrorMessage().startsWith("java.net.ConnectException"), refused.getErrorMessage());
		assertTrue(refused.getErrorMessage().endsWith("when posting to " + refused.getURL()));

		HTTPResponse unauthorized = new HTTPRequest(server.url("/status/401")).get();
		assertTrue(unauthorized.haveError());
		assertEquals(IHTTPConstants.E_BAD_AUTH, unauthorized.getErrorCode());
		assertEquals(IHTTPConstants.E_FORBIDDEN, new HTTPRequest(server.url("/status/403")).get().getErrorCode());
		assertEquals(IHTTPConstants.E_CONNECTION_ERROR, new HTTPRequest(server.url("/status/500")).get().getErrorCode());

		server.handle("/cut", (ex, req) -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("partial".getBytes());
			ex.getResponseBody().flush();
			throw new IOException("connection cut");
		});
		assertTrue(new HTTPRequest(server.url("/cut")).get().haveError());
	}

	@Test
	void streamsUploads() {
		HTTPRequest sized = new HTTPRequest(server.url("/echo"));
		sized.setContentLength(3);
		assertEquals("POST /echo abc", sized.post(new ByteArrayInputStream("abc".getBytes())).getBody());
		assertEquals("3", server.last.headers().getFirst("Content-Length"));

		HTTPRequest chunked = new HTTPRequest(server.url("/echo"));
		chunked.enableContentChunked();
		assertEquals("PUT /echo streamed", chunked.put(new ByteArrayInputStream("streamed".getBytes())).getBody());
		assertEquals("chunked", server.last.headers().getFirst("Transfer-Encoding"));

		HTTPRequest strict = new HTTPRequest(server.url("/echo"));
		strict.setContentLength(5);
		strict.useStrictContentLength(true);
		assertEquals("PATCH /echo 12345", strict.patch(new ByteArrayInputStream("12345".getBytes())).getBody());
		assertNull(strict.del(new ByteArrayInputStream("123456".getBytes())));
		assertTrue(strict.getErrorMessage().contains("Content-Length: 6"), strict.getErrorMessage());
		assertNull(strict.post(new ByteArrayInputStream("1234".getBytes())));
		assertTrue(strict.getErrorMessage().contains("Content-Length: 4"), strict.getErrorMessage());
	}

	@Test
	void followsRedirects() {
		HTTPRequest request = new HTTPRequest(server.url("/redirect/3"));
		assertEquals("POST /echo x", request.post("x").getBody());
		request.setMaxRedirects(2);
		request.setURL(server.url("/redirect/3"));
		assertEquals(307, request.post("x").getStatusCode());
		assertEquals(400, request.getLastStatus());
		request.setFollowRedirect(false);
		assertEquals(301, request.post("x").getStatusCode());
	}

	@Test
	void goesThroughProxyUnlessBypassed() throws Exception {
		try (LocalServer proxy = new LocalServer()) {
			proxy.handle("/", (ex, req) -> {
				if (req.uri().contains("/redirect/")) {
					reply(ex, 307, "", "Location", server.url("/echo"));
				} else {
					reply(ex, 200, "proxied " + req.uri());
				}
			});
			System.setProperty("glide.http.proxy_host", "127.0.0.1");
			System.setProperty("glide.http.proxy_port", Integer.toString(proxy.port()));
			System.setProperty("glide.http.proxy_bypass_list", "bad pattern;LOCAL*");
			System.setProperty("glide.http.proxy_username", "pu");
			System.setProperty("glide.http.proxy_password", "pp");
			HTTPRequest viaProxy = new HTTPRequest(server.url("/echo"));
			HTTPRequest direct = new HTTPRequest("http://localhost:" + server.port() + "/echo");
			System.setProperty("glide.http.log_debug", "true");
			HTTPRequest redirected = new HTTPRequest(server.url("/redirect/1"));
			System.clearProperty("glide.http.log_debug");
			System.clearProperty("glide.http.proxy_host");
			System.clearProperty("glide.http.proxy_port");
			System.clearProperty("glide.http.proxy_username");
			System.clearProperty("glide.http.proxy_password");

			assertEquals("proxied " + server.url("/echo"), viaProxy.get().getBody());
			assertTrue(proxy.last.headers().getFirst("Proxy-Authorization").startsWith("Basic "));
			assertEquals("GET /echo ", direct.get().getBody());

			ByteArrayOutputStream log = new ByteArrayOutputStream();
			StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
			handler.setLevel(Level.FINE);
			Logger.getLogger("com.glide").setLevel(Level.FINE);
			Logger.getLogger("com.glide").addHandler(handler);
			try {
				assertEquals("proxied " + server.url("/echo"), redirected.post("x").getBody());
			} finally {
				Logger.getLogger("com.glide").removeHandler(handler);
				Logger.getLogger("com.glide").setLevel(null);
			}
			handler.flush();
			assertTrue(log.toString().contains("Header Name: Content-Length"), log.toString());
			assertFalse(log.toString().contains("Proxy-Authorization"), log.toString());
		} finally {
			System.clearProperty("glide.http.proxy_bypass_list");
		}
	}

	/** An in-memory cookie cache, keyed by host and user. */
	static class CookieCache implements IHttpCookieCache {
		final Map<String, Cookie[]> cookies = new HashMap<>();

		public void saveCookies(String key, Cookie[] c) {
			cookies.put(key, c);
		}

		public void removeCookies(String key) {
			cookies.remove(key);
		}

		public Cookie[] getCookies(String key) {
			return cookies.get(key);
		}

		public void clear() {
			cookies.clear();
		}

		public String calculateKey(HttpMethod method, String user) {
			return method.getPath() + "|" + user;
		}
	}

	@Test
	void reusesCachedCookies() {
		CookieCache cache = new CookieCache();
		HTTPRequest first = new HTTPRequest(server.url("/session"));
		first.setHttpCookieCache(cache);
		first.setBasicAuth("user", "pw");
		assertEquals("new", first.get().getBody());
		assertEquals("sid", cache.getCookies("/session|user")[0].getName());

		HTTPRequest second = new HTTPRequest(server.url("/session"));
		second.setHttpCookieCache(cache);
		second.setBasicAuth("user", "pw");
		assertEquals("cached", second.get().getBody());
		assertFalse(server.last.headers().containsKey("Authorization"));

		HTTPRequest rejected = new HTTPRequest(server.url("/status/401"));
		rejected.setHttpCookieCache(cache);
		rejected.setBasicAuth("user", "pw");
		cache.saveCookies("/status/401|user", cache.getCookies("/session|user"));
		assertEquals(401, rejected.get().getStatusCode());
		assertNull(cache.getCookies("/status/401|user"));
	}

	@Test
	void notifiesWatchers() throws Exception {
		List<HTTPEvent> events = new ArrayList<>();
		List<String> calls = new ArrayList<>();
		List<RequestUri> uris = new ArrayList<>();
		HTTPClient.setHTTPEventWatcher(events::add);
		HTTPClient.setHTTPListener((m, before) -> calls.add(m.getName() + " " + before));
		HTTPClient.setOutboundUsageWatcher(uris::add);

		new HTTPRequest(server.url("/echo")).post("abc");
		HTTPEvent event = events.get(0);
		assertEquals("POST", event.getMethod());
		assertEquals(server.url("/echo"), event.getURI().toString());
		assertEquals(200, event.getStatusCode());
		assertEquals("POST /echo abc".length(), event.getResponseLength());
		assertEquals(3, event.getRequestLength());
		assertTrue(event.getResponseTime() >= 0);
		assertEquals(List.of("POST true", "POST false"), calls);
		assertEquals("/echo", uris.get(0).getPath());

		new HTTPRequest("http://127.0.0.1:" + LocalServer.deadPort() + "/").get();
		assertTrue(events.get(1).getErrorMessage().contains("Connection refused"));
		assertEquals(0, events.get(1).getRequestLength());

		HTTPClient.setURIChecker(uri -> {
			throw new IOException("blocked " + uri.getHost());
		});
		HTTPRequest blocked = new HTTPRequest(server.url("/echo"));
		assertNull(blocked.get());
		assertEquals("java.io.IOException: blocked 127.0.0.1", blocked.getErrorMessage());
	}

	@Test
	void downloadsToFile(@TempDir Path tmp) throws Exception {
		Path file = tmp.resolve("out.txt");
		HTTPDownloader downloader = new HTTPDownloader(server.url("/file"), new HTTPFileWriter(file.toString()));
		downloader.setBasicAuth("user", "pw");
		assertTrue(downloader.download());
		assertEquals(10000, Files.size(file));
		assertTrue(server.last.headers().containsKey("Authorization"));

		HTTPDownloader viaUrl = new HTTPDownloader(server.url("/file"), new HTTPFileWriter(tmp.resolve("b").toString()));
		assertEquals(200, viaUrl.downloadUrl().getStatusCode());
		assertEquals(10000, Files.size(tmp.resolve("b")));
		HTTPDownloader unwritable = new HTTPDownloader(server.url("/file"), new HTTPFileWriter(tmp.resolve("no/dir").toString()));
		assertNull(unwritable.downloadUrl());
		assertEquals("Failed to write the response of /file", unwritable.getLastError());

		String missing = "http://user:pw@127.0.0.1:" + server.port() + "/status/404";
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			for (int i = 0; i < 3; i++) {
				HTTPDownloader failing = new HTTPDownloader(missing, new HTTPFileWriter(tmp.resolve("c").toString()));
				assertFalse(failing.download());
				assertEquals("Method failed: (http://***:***@127.0.0.1:" + server.port() + "/status/404) HTTP/1.1 404 Not Found with code: 404",
						failing.getLastError());
			}
			assertTrue(new HTTPDownloader(server.url("/file"), new HTTPFileWriter(file.toString())).download());
		});

		System.setProperty(HTTPFileWriter.MAX_FILE_SIZE_PROPERTY, "5000");
		try {
			assertFalse(new HTTPDownloader(server.url("/file"), new HTTPFileWriter(file.toString())).download());
			HTTPDownloader unlimited = new HTTPDownloader(server.url("/file"), new HTTPFileWriter(file.toString()));
			unlimited.setFileSizeLimit(false);
			assertTrue(unlimited.download());
		} finally {
			System.clearProperty(HTTPFileWriter.MAX_FILE_SIZE_PROPERTY);
		}
	}

	@Test
	void limitsAccumulatedPayload() throws Exception {
		HTTPRequestPayloadSizeLimiter limiter = new HTTPRequestPayloadSizeLimiter(15000, 10000);
		assertThrows(IllegalStateException.class, limiter::get);
		limiter.setURL(server.url("/file"));
		assertEquals(200, limiter.get().getStatusCode());
		assertThrows(IllegalStateException.class, limiter::get);

		HTTPRequestPayloadSizeLimiter errors = new HTTPRequestPayloadSizeLimiter(15000, 10000);
		errors.setURL("http://127.0.0.1:" + LocalServer.deadPort() + "/");
		assertThrows(HttpException.class, errors::get);
		errors.setURL(server.url("/status/404"));
		HttpException notFound = assertThrows(HttpException.class, errors::get);
		assertEquals("Method failed: (/status/404) with code: 404", notFound.getMessage());
	}

	@Test
	void invokeReturnsReply() throws Exception {
		StreamReader reader = new HTTPRequest(server.url("/echo")).invoke("body");
		assertEquals("POST /echo body", new String(reader.getInputStream().readAllBytes()));
	}

	@Test
	void samplesStreamHeaders() throws Exception {
		List<List<Tuple>> rows = List.of(List.of(new Tuple("a", "xx"), new Tuple("b", null)),
				List.of(new Tuple("c", "y"), new Tuple("a", "xxxx")), List.of(new Tuple("d", "z")));
		AbstractStreamParser parser = new AbstractStreamParser() {
			int next;

			public List<Tuple> getNext() {
				return rows.get(next++);
			}

			public boolean hasNext() {
				return next < rows.size();
			}
		};
		parser.loadHeaders(2);
		assertEquals(List.of("a", "b", "c"), parser.getHeaders());
		assertEquals(4, parser.getHeaderMap().get("a").getLength());
		assertEquals(0, parser.getHeaderMap().get("b").getLength());
	}
}
