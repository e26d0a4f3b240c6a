package com.glide.communications;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** A JDK HTTP server on 127.0.0.1 and a free port, recording the last request it got. */
public class LocalServer implements AutoCloseable {

	public record Request(String method, String uri, Headers headers, byte[] body) {
		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public interface Handler {
		void handle(HttpExchange exchange, Request request) throws IOException;
	}

	public final HttpServer server;
	public volatile Request last;

	public LocalServer() throws IOException {
		this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
	}

	protected LocalServer(HttpServer server) {
		this.server = server;
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** A port that nothing listens on. */
	public static int deadPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public LocalServer handle(String path, Handler handler) {
		server.createContext(path, exchange -> {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
			last = request;
			handler.handle(exchange, request);
		});
		return this;
	}

	/** Sends the reply; headers are given as name, value pairs. A null body sends none. */
	public static void reply(HttpExchange exchange, int status, byte[] body, String... headers) throws IOException {
		for (int i = 0; i < headers.length; i += 2) {
			exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	public static void reply(HttpExchange exchange, int status, String body, String... headers) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), headers);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
