/*
 * Replacement for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's calls.
 */
package com.velritor.shenshu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend. Every call is a POST (form-urlencoded, or multipart for /upload/photo.do)
 * answered with a JSON object; a refused call answers {"err": "..."}. Uploaded photos are read back
 * with GET. Any other path is a 404.
 *
 * In tests: {@code StubServer s = StubServer.start(0); ... s.url() ... s.stop();}. On its own:
 * {@code java -cp <classes> com.velritor.shenshu.server.StubServer [port]}, run from the project root
 * (the data file is read relative to it; see Texts).
 */
public final class StubServer {

	private static final String JSON = "application/json; charset=utf-8";

	/** One part of a multipart body. */
	record Part(String name, String filename, byte[] bytes) {
	}

	/** One parsed call: its fields, its cookies, its uploaded file, and the session cookie it answers with. */
	static final class Call {
		private final Map<String, String> params;
		private final Map<String, String> cookies;
		private final Part file;
		private String setCookie;

		Call(Map<String, String> params, Map<String, String> cookies, Part file) {
			this.params = params;
			this.cookies = cookies;
			this.file = file;
		}

		/** The field's value, "" when it was not sent. */
		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		/** The cookie's value, "" when it was not sent. */
		String cookie(String name) {
			String v = cookies.get(name);
			return v == null ? "" : v;
		}

		Part file() {
			return file;
		}

		void setCookie(String value) {
			setCookie = value;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Backend backend;
	private final Numerology numerology;
	private final Map<String, Function<Call, Map<String, Object>>> routes = new HashMap<>();

	private StubServer(int port) throws IOException {
		Texts texts = Texts.load();
		backend = new Backend(texts);
		numerology = new Numerology(texts);
		route();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 at port (0 takes a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", the value for the app's shenshu.server property. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Starts on port args[0] (default 8080) and runs until the process is ended. */
	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Stub server for the app's backend listening on " + s.url());
		new CountDownLatch(1).await();
	}

	private void route() {
		routes.put("/user/registry.do", backend::registry);
		routes.put("/user/login.do", backend::login);
		routes.put("/user/login3.do", backend::login3);
		routes.put("/user/vendor/bind.do", backend::bind);
		routes.put("/user/vendor/unbind.do", backend::unbind);
		routes.put("/user/logout.do", backend::logout);
		routes.put("/user/changepwd.do", backend::changepwd);
		routes.put("/user/forgotpwd.do", backend::forgotpwd);
		routes.put("/user/info.do", backend::info);
		routes.put("/user/edit.do", backend::edit);
		routes.put("/upload/photo.do", backend::uploadPhoto);
		routes.put("/user/contact/list.do", backend::contactList);
		routes.put("/user/contact/add.do", backend::contactAdd);
		routes.put("/user/contact/edit.do", backend::contactEdit);
		routes.put("/user/contact/del.do", backend::contactDel);
		routes.put("/shop/commodity/list.do", backend::commodityList);
		routes.put("/shop/order/create.do", backend::orderCreate);
		routes.put("/numerology/geturl.do", backend::getUrl);
		routes.put("/numerology/numab/get.do", c -> obj(numerology.numab(c.param("id"))));
		routes.put("/numerology/lifepathnum/get.do", c -> obj(numerology.lifePath(c.param("id"))));
		routes.put("/numerology/talentnum/get.do", c -> obj(numerology.talent(c.param("num"))));
		routes.put("/numerology/borndaynum/get.do", c -> obj(numerology.bornDay(c.param("day"))));
		routes.put("/numerology/zodiacsignnum/get.do", c -> obj(numerology.zodiac(c.param("id"))));
		routes.put("/numerology/restrictingnum/get.do", c -> obj(numerology.restricting(c.param("id"))));
		routes.put("/numerology/zeronum/get.do", c -> obj(numerology.zero(c.param("id"))));
		routes.put("/numerology/naturenum/get.do", c -> obj(numerology.nature(c.param("id"))));
		routes.put("/numerology/missingnum/get.do", c -> obj(numerology.missing(c.param("id"))));
		routes.put("/numerology/energyline/get.do", c -> obj(numerology.energyLine(c.param("id"))));
	}

	private static Map<String, Object> obj(Map<String, Object> value) {
		return Json.obj("obj", value);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			Function<Call, Map<String, Object>> route = routes.get(path);
			if (route != null) {
				byte[] body;
				try (InputStream in = ex.getRequestBody()) {
					body = in.readAllBytes();
				}
				Call call;
				try {
					call = parse(ex, body);
				} catch (IllegalArgumentException e) {
					json(ex, 400, Json.obj("err", "请求格式错误"), null);
					return;
				}
				Map<String, Object> reply;
				try {
					reply = route.apply(call);
				} catch (Fail f) {
					json(ex, 200, Json.obj("err", f.getMessage()), null);
					return;
				}
				json(ex, 200, reply, call.setCookie);
			} else if (method.equals("GET") && path.startsWith(Backend.PHOTO_PATH)) {
				Backend.Photo p = backend.photo(path.substring(Backend.PHOTO_PATH.length()));
				if (p == null) {
					notFound(ex);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", p.type());
				send(ex, 200, p.bytes());
			} else {
				notFound(ex);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				json(ex, 500, Json.obj("err", "服务器错误"), null);
			} catch (IOException | RuntimeException ignored) {
				// the reply was already under way
			}
		} finally {
			ex.close();
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		json(ex, 404, Json.obj("err", "接口不存在"), null);
	}

	private static void json(HttpExchange ex, int status, Map<String, Object> body, String setCookie)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", JSON);
		if (setCookie != null) {
			ex.getResponseHeaders().set("Set-Cookie", setCookie);
		}
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		send(ex, status, bytes);
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Fields from the body, cookies, and the multipart part named "file". */
	static Call parse(HttpExchange ex, byte[] body) {
		Map<String, String> params = new LinkedHashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Part file = null;
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			String boundary = headerParam(type, "boundary");
			if (boundary == null || boundary.isEmpty()) {
				throw new IllegalArgumentException("multipart without a boundary");
			}
			for (Part p : multipart(body, boundary)) {
				if (p.filename() != null || p.name().equals("file")) {
					if (p.name().equals("file") && file == null) {
						file = p;
					}
				} else {
					params.putIfAbsent(p.name(), new String(p.bytes(), StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0) {
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		return new Call(params, cookies(ex.getRequestHeaders().get("Cookie")), file);
	}

	/** application/x-www-form-urlencoded, UTF-8; the first of repeated names is kept. */
	static Map<String, String> form(String text) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.putIfAbsent(k, v);
		}
		return m;
	}

	/** Every Cookie header split on ';', each piece trimmed and cut at its first '='. */
	static Map<String, String> cookies(List<String> headers) {
		Map<String, String> m = new HashMap<>();
		if (headers == null) {
			return m;
		}
		for (String header : headers) {
			for (String piece : header.split(";")) {
				String p = piece.trim();
				int eq = p.indexOf('=');
				if (eq > 0) {
					m.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
				}
			}
		}
		return m;
	}

	/** A parameter of a header value, e.g. boundary of a Content-Type, unquoted; null when absent. */
	static String headerParam(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)")
				.matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	/** The parts of a multipart/form-data body. */
	static List<Part> multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = { '\r', '\n', '\r', '\n' };
		List<Part> parts = new ArrayList<>();
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			throw new IllegalArgumentException("no multipart boundary in the body");
		}
		pos += delimiter.length;
		while (true) {
			if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return parts;
			}
			// rest of the boundary line: optional whitespace, then CRLF
			while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
				pos++;
			}
			if (pos + 2 > body.length || body[pos] != '\r' || body[pos + 1] != '\n') {
				throw new IllegalArgumentException("bad multipart boundary line");
			}
			pos += 2;
			String headers;
			int contentStart;
			if (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
				// a part with no headers at all
				headers = "";
				contentStart = pos + 2;
			} else {
				int headersEnd = indexOf(body, headerEnd, pos);
				if (headersEnd < 0) {
					throw new IllegalArgumentException("multipart part without a header end");
				}
				headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
				contentStart = headersEnd + 4;
			}
			int contentEnd = indexOf(body, next, contentStart);
			if (contentEnd < 0) {
				throw new IllegalArgumentException("multipart part without an end");
			}
			String disposition = null;
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String hn = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String hv = line.substring(colon + 1).trim();
				if (hn.equals("content-disposition")) {
					disposition = hv;
				}
			}
			String name = disposition == null ? null : headerParam(disposition, "name");
			if (name != null) {
				String filename = headerParam(disposition, "filename");
				byte[] bytes = Arrays.copyOfRange(body, contentStart, contentEnd);
				parts.add(new Part(name, filename, bytes));
			}
			pos = contentEnd + next.length;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
