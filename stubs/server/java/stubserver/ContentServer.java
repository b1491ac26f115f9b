package stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's content server (http://mobs.pelraro.ru/sport/v1/...) and its sign-in
 * host (https://aj-https.pelraro.ru/cgi-bin/auth), built on the JDK's com.sun.net.httpserver, with Jackson
 * for the JSON.
 *
 * <p>Records live in one JSON tree (see sample-data.json): each top-level key holds a list of
 * records of one kind. Every answer is computed from these records and the request (Api). Posted
 * comments, complaints, shares, sign-in sessions and push subscriptions are stored in the same
 * tree, so later answers show them. Dates are Unix seconds; a record may give "date_ago" (seconds
 * before the load time; negative means in the future) instead of "date". String values that start
 * with "/img/" are sent as absolute URLs on this server, which answers them with a generated PNG.
 *
 * <p>Transport. Both listening ports (127.0.0.1) speak plain HTTP and TLS: the first byte of a
 * connection tells which (0x16 starts a TLS handshake), and the connection is passed to an inner
 * HttpServer or HttpsServer. The app turns "http://" into "https://" on the same host string for
 * postComment and share_mir, so with the host property http://127.0.0.1:PORT those calls reach
 * https://127.0.0.1:PORT, which this design serves too. TLS uses the self-signed key store
 * stubs/server/keystore.p12 (password changeit, CN=localhost, SAN localhost and 127.0.0.1). The
 * same file is the app's trust store: -Djavax.net.ssl.trustStore=stubs/server/keystore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12, or call
 * {@link #trustStubCertificate()} in the JVM before the app's first TLS connection.
 *
 * <p>Pointing the app here: system property {@value #HOST_PROPERTY} (content host, read by the
 * app's URLManager) and {@value #AUTH_PROPERTY} (sign-in URL, read by AuthorizeProcessing); see
 * {@link #pointAppHere()}.
 */
public final class ContentServer {
	public static final String HOST_PROPERTY = "sport.host";
	public static final String AUTH_PROPERTY = "sport.auth.url";
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

	private Map<String, Object> data = new LinkedHashMap<>();
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-content-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer plain;
	private HttpsServer secure;
	private ServerSocket httpFront;
	private ServerSocket httpsFront;

	private ContentServer() {
	}

	/** Starts on 127.0.0.1; a port of 0 picks a free one. dataJson may be null (no records). */
	public static ContentServer start(int httpPort, int httpsPort, String dataJson) throws IOException {
		ContentServer s = new ContentServer();
		if (dataJson != null) {
			s.load(dataJson);
		}
		System.setProperty("sun.net.httpserver.nodelay", "true");
		s.plain = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
		s.secure = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
		s.secure.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		for (HttpServer h : new HttpServer[] {s.plain, s.secure}) {
			h.createContext("/", s::handle);
			h.setExecutor(s.pool);
			h.start();
		}
		s.httpFront = s.front(httpPort);
		s.httpsFront = s.front(httpsPort);
		return s;
	}

	public int getHttpPort() {
		return httpFront.getLocalPort();
	}

	public int getHttpsPort() {
		return httpsFront.getLocalPort();
	}

	public String httpBase() {
		return "http://127.0.0.1" + (getHttpPort() == 80 ? "" : ":" + getHttpPort());
	}

	public String httpsBase() {
		return "https://127.0.0.1" + (getHttpsPort() == 443 ? "" : ":" + getHttpsPort());
	}

	/** Sets the app's host properties to this server (before the app builds its URLManager). */
	public void pointAppHere() {
		System.setProperty(HOST_PROPERTY, httpBase());
		System.setProperty(AUTH_PROPERTY, httpsBase() + "/cgi-bin/auth");
		System.setProperty("news.host", httpBase());
		System.setProperty("news.api.host", httpBase());
	}

	public void stop() {
		for (ServerSocket ss : new ServerSocket[] {httpFront, httpsFront}) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		plain.stop(0);
		secure.stop(0);
		for (Socket so : open) {
			closeQuietly(so);
		}
		pool.shutdownNow();
	}

	// ---- records ---------------------------------------------------------------------------

	/** Replaces every record with those of dataJson (an object of kind -> list of records). */
	@SuppressWarnings("unchecked")
	public synchronized void load(String dataJson) {
		data = (Map<String, Object>) parse(dataJson);
		resolveDates(data, System.currentTimeMillis() / 1000);
	}

	/** Replaces the records of one kind with recordsJson (a JSON array, or one object). */
	public synchronized void put(String kind, String recordsJson) {
		list(kind).clear();
		add(kind, recordsJson);
	}

	/** Adds records (a JSON array, or one object) to one kind. */
	@SuppressWarnings("unchecked")
	public synchronized void add(String kind, String recordsJson) {
		Object v = parse(recordsJson);
		resolveDates(v, System.currentTimeMillis() / 1000);
		List<Map<String, Object>> l = list(kind);
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				l.add((Map<String, Object>) o);
			}
		} else {
			l.add((Map<String, Object>) v);
		}
	}

	/** The live list of records of one kind (created empty when missing). */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String kind) {
		Object v = data.get(kind);
		if (!(v instanceof List)) {
			v = new ArrayList<Map<String, Object>>();
			data.put(kind, v);
		}
		return (List<Map<String, Object>>) v;
	}

	/** A top-level object of the tree (created empty when missing), e.g. "push". */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> map(String key) {
		Object v = data.get(key);
		if (!(v instanceof Map)) {
			v = new LinkedHashMap<String, Object>();
			data.put(key, v);
		}
		return (Map<String, Object>) v;
	}

	/** The whole record tree as JSON, posted comments and push state included. */
	public synchronized String dump() {
		return write(data);
	}

	@SuppressWarnings("unchecked")
	private static void resolveDates(Object v, long now) {
		if (v instanceof Map) {
			Map<String, Object> m = (Map<String, Object>) v;
			if (m.get("date_ago") instanceof Number && !m.containsKey("date")) {
				m.put("date", now - ((Number) m.remove("date_ago")).longValue());
			}
			for (Object o : m.values()) {
				resolveDates(o, now);
			}
		} else if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				resolveDates(o, now);
			}
		}
	}

	// ---- requests --------------------------------------------------------------------------

	/** One request: endpoint name, merged query/form parameters (all values kept), JSON body. */
	static final class Req {
		final String endpoint;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		Map<String, Object> json;
		String cookie = "";

		Req(String endpoint) {
			this.endpoint = endpoint;
		}

		String get(String k) {
			List<String> l = params.get(k);
			return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
		}

		List<String> all(String k) {
			List<String> l = params.get(k);
			return l == null ? Collections.emptyList() : l;
		}

		long num(String k, long def) {
			String v = get(k);
			try {
				return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double dbl(String k, double def) {
			String v = get(k);
			try {
				return v == null ? def : Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getHttpPort());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/") || path.isEmpty()) {
				send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", image(path.substring(5), ex.getRequestURI().getRawQuery()));
			} else if (path.equals("/cgi-bin/auth")) {
				Req r = request("auth", ex, body);
				json(ex, signIn(ex, r.get("Login"), r.get("Password")), base);
			} else if (path.startsWith("/sport/v1/") || path.startsWith("/news/v1/")) {
				// /news/v1/: the home-screen widget's news host, answered from the same records
				Req r = request(path.substring(path.indexOf("/v1/") + 4), ex, body);
				Object answer;
				try {
					synchronized (this) {
						answer = Api.answer(this, r);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					answer = Api.error(500, String.valueOf(e));
				}
				if (answer == null) {
					send(ex, 404, "text/plain; charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				} else {
					json(ex, answer, base);
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static Req request(String endpoint, HttpExchange ex, byte[] body) {
		Req r = new Req(endpoint);
		r.form(ex.getRequestURI().getRawQuery());
		String text = new String(body, StandardCharsets.UTF_8).trim();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (text.startsWith("{") && (type.contains("json") || !text.contains("&"))) {
			try {
				r.json = (Map<String, Object>) parse(text);
			} catch (RuntimeException e) {
				r.form(text);
			}
		} else {
			r.form(text);
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			r.cookie = String.join("; ", cookies);
		}
		return r;
	}

	private void json(HttpExchange ex, Object answer, String base) throws IOException {
		String text = write(withImageUrls(answer, base));
		send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Objects become LinkedHashMap (key order kept), arrays ArrayList, whole numbers Long, other numbers Double. */
	private static Object parse(String text) {
		try {
			return JSON.readValue(text, Object.class);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String write(Object v) {
		try {
			return JSON.writeValueAsString(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy of v in which each string value starting with /img/ is the image's address on base. */
	@SuppressWarnings("unchecked")
	private static Object withImageUrls(Object v, String base) {
		if (v instanceof String && ((String) v).startsWith("/img/")) {
			return base + escape((String) v);
		}
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			((Map<String, Object>) v).forEach((k, o) -> m.put(k, withImageUrls(o, base)));
			return m;
		}
		if (v instanceof Collection) {
			List<Object> l = new ArrayList<>();
			for (Object o : (Collection<Object>) v) {
				l.add(withImageUrls(o, base));
			}
			return l;
		}
		return v;
	}

	/** Percent-encodes what a URL may not hold (spaces, non-ASCII); '%' stays as it is. */
	private static String escape(String path) {
		StringBuilder b = new StringBuilder();
		for (byte x : path.getBytes(StandardCharsets.UTF_8)) {
			int c = x & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				b.append((char) c);
			} else {
				b.append('%').append(String.format("%02X", c));
			}
		}
		return b.toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	// ---- sign-in ---------------------------------------------------------------------------

	/**
	 * A known login (case-insensitive) with its password gets a new Mpop session cookie; anything
	 * else gets an answer without that cookie, which the app reads as a wrong login.
	 */
	private synchronized Object signIn(HttpExchange ex, String login, String password) {
		for (Map<String, Object> u : list("users")) {
			if (login != null && login.equalsIgnoreCase(String.valueOf(u.get("login")))
					&& String.valueOf(u.get("password")).equals(password)) {
				byte[] b = new byte[16];
				new SecureRandom().nextBytes(b);
				StringBuilder token = new StringBuilder();
				for (byte x : b) {
					token.append(String.format("%02x", x));
				}
				sessions.put(token.toString(), String.valueOf(u.get("login")));
				SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				String expires = f.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
				ex.getResponseHeaders().add("Set-Cookie", "Mpop=" + token + "; expires=" + expires + "; path=/");
				Map<String, Object> ok = new LinkedHashMap<>();
				ok.put("status", "ok");
				ok.put("login", u.get("login"));
				return ok;
			}
		}
		Map<String, Object> fail = new LinkedHashMap<>();
		fail.put("status", "fail");
		fail.put("error", "invalid login or password");
		return fail;
	}

	/** The user whose Mpop cookie (a session from sign-in, or a user's fixed "mpop") is sent. */
	synchronized Map<String, Object> user(Req r) {
		for (String part : r.cookie.split(";")) {
			part = part.trim();
			if (!part.startsWith("Mpop=")) {
				continue;
			}
			String token = part.substring(5);
			String login = sessions.get(token);
			for (Map<String, Object> u : list("users")) {
				if (String.valueOf(u.get("login")).equals(login) || token.equals(u.get("mpop"))) {
					return u;
				}
			}
		}
		return null;
	}

	// ---- images ----------------------------------------------------------------------------

	/** A solid PNG whose colour follows from its name; ?w=&h= set the size (default 240x160). */
	private byte[] image(String name, String query) throws IOException {
		Req q = new Req("img");
		q.form(query);
		int w = (int) Math.max(1, Math.min(2000, q.num("w", 240)));
		int h = (int) Math.max(1, Math.min(2000, q.num("h", 160)));
		String key = name + "@" + w + "x" + h;
		byte[] png = images.get(key);
		if (png == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			png = bo.toByteArray();
			images.put(key, png);
		}
		return png;
	}

	// ---- transport -------------------------------------------------------------------------

	private ServerSocket front(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(LOOPBACK, port), 50);
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket c = ss.accept();
					pool.execute(() -> route(c));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-content-server-accept-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
		return ss;
	}

	/** Passes one connection to the inner TLS or plain server, by its first byte. */
	private void route(Socket c) {
		Socket b = null;
		try {
			open.add(c);
			c.setTcpNoDelay(true);
			InputStream in = c.getInputStream();
			int first = in.read();
			if (first < 0) {
				closeQuietly(c);
				return;
			}
			HttpServer inner = first == 0x16 ? secure : plain;
			b = new Socket(LOOPBACK, inner.getAddress().getPort());
			open.add(b);
			b.setTcpNoDelay(true);
			OutputStream bo = b.getOutputStream();
			bo.write(first);
			final Socket back = b;
			pool.execute(() -> pump(back, c, true));
			pump(c, back, false);
		} catch (IOException e) {
			closeQuietly(c);
			closeQuietly(b);
		}
	}

	private void pump(Socket from, Socket to, boolean closeAll) {
		byte[] buf = new byte[16384];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) >= 0) {
				out.write(buf, 0, n);
				out.flush();
			}
			if (closeAll) {
				closeQuietly(from);
				closeQuietly(to);
			} else {
				to.shutdownOutput();
			}
		} catch (IOException e) {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	private void closeQuietly(Socket s) {
		if (s != null) {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- key store -------------------------------------------------------------------------

	/** stubs/server/keystore.p12, looked up from the working directory upwards (or -Dstubserver.keystore). */
	public static String keyStorePath() {
		String p = System.getProperty("stubserver.keystore");
		if (p != null) {
			return p;
		}
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/keystore.p12");
			if (f.isFile()) {
				return f.getPath();
			}
		}
		throw new IllegalStateException("stubs/server/keystore.p12 not found from " + System.getProperty("user.dir"));
	}

	private static KeyStore keyStore() throws IOException {
		try (InputStream in = new FileInputStream(keyStorePath())) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "changeit".toCharArray());
			return ks;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static SSLContext serverContext() throws IOException {
		try {
			KeyManagerFactory kmf;
			SSLContext ctx;
			try {
				kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
				ctx = SSLContext.getInstance("TLS", "SunJSSE");
			} catch (Exception e) {
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				ctx = SSLContext.getInstance("TLS");
			}
			kmf.init(keyStore(), "changeit".toCharArray());
			ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Makes this JVM trust the stand-in's certificate: sets javax.net.ssl.trustStore (read by each
	 * new default-initialised SSLContext, e.g. Apache HttpClient's) and replaces the default
	 * SSLContext and HttpsURLConnection's socket factory.
	 */
	public static void trustStubCertificate() throws IOException {
		System.setProperty("javax.net.ssl.trustStore", keyStorePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
			SSLContext.setDefault(ctx);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Usage: ContentServer [data.json [httpPort [httpsPort]]]; defaults sample-data.json, 80, 443. */
	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : new File(new File(keyStorePath()).getParentFile(), "sample-data.json").getPath();
		int http = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int https = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		ContentServer s = start(http, https, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		System.out.println("content server: " + s.httpBase() + " and " + s.httpsBase() + " (data " + file + ")");
		System.out.println("app properties: -D" + HOST_PROPERTY + "=" + s.httpBase() + " -D" + AUTH_PROPERTY + "="
				+ s.httpsBase() + "/cgi-bin/auth -Djavax.net.ssl.trustStore=" + keyStorePath()
				+ " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12");
		Thread.currentThread().join();
	}
}
