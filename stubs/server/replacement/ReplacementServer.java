package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the app's server (the real one can't be had), on the JDK's HttpServer at 127.0.0.1, for the
 * tests and the start. State lives in memory ({@link State}, seeded from stubs/server/data.json).
 * <p>
 * Transport: every request is routed on its {@code reqid} param (query or form body, any host and path, so
 * proxied GETs of fixed image URLs work too). Handlers register with {@code on(reqid, handler)}; a handler gets a
 * {@link Req} (params {@code p}/{@code i}/{@code list}/{@code ints}, {@code user} from the session cookie or null,
 * {@code me()} = the user or error 133/134) and returns the {@code data} of the JSON envelope
 * {error, busierror, data} (a fastjson JSONObject/JSONArray/Map), or a byte[] for the BYTE ids (3105, 3201-3204:
 * sent after the 5-byte error header as application/octet-stream), the IMAGE ids 201/3104 (same header, image/jpg)
 * and raw images (any other id: body as is). Errors: {@code throw new Busi(error, busierror)}. Handlers run one at
 * a time while holding the State lock. Handlers.java holds the ids 100-699 and 2900-3399; the social ids 700-1199
 * register the same way.
 */
public class ReplacementServer {
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	public static class Busi extends RuntimeException {
		public final int error, busierror;

		public Busi(int error, int busierror) {
			super(error + "/" + busierror, null, false, false);
			this.error = error;
			this.busierror = busierror;
		}
	}

	static final Set<Integer> BYTE = new HashSet<Integer>(Arrays.asList(3105, 3201, 3202, 3203, 3204));
	static final Set<Integer> IMAGE = new HashSet<Integer>(Arrays.asList(201, 3104));
	private static final SecureRandom RANDOM = new SecureRandom();

	public final State state;
	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
	/** Requests received per reqid (for the tests: what the app sent, e.g. keep-alive, polling, cache misses). */
	public final Map<Integer, Integer> hits = new ConcurrentHashMap<Integer, Integer>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "replacement-server");
		t.setDaemon(true);
		return t;
	});

	public static ReplacementServer start() throws IOException {
		return new ReplacementServer(State.load("stubs/server/data.json"));
	}

	public ReplacementServer(State state) throws IOException {
		this.state = state;
		Handlers.register(this);
		SocialHandlers.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Points the app (Initialise) and the fixed image URLs (through the http proxy setting) at this server. */
	public void pointApp() {
		System.setProperty("lexin.server", "http://127.0.0.1:" + port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** The test-only payment hook: nothing else makes a user a member. */
	public void setMember(String shelfno, boolean member) {
		synchronized (state) {
			state.user(shelfno).member = member ? 1 : 0;
			state.user(shelfno).memberuntil = member ? State.now() + 365 * 86400 : 0;
		}
	}

	/** Test hook: every open session counts as expired (next request answers 134). */
	public void expireSessions() {
		synchronized (state) {
			for (State.Session s : state.sessions.values())
				s.last = 0;
		}
	}

	public void on(int reqid, Handler h) {
		handlers.put(reqid, h);
	}

	/** Test hook: the handler of a request id (a test may wrap it with on() and put it back). */
	public Handler handler(int reqid) {
		return handlers.get(reqid);
	}

	/** Test hook: while true every request fails as an unreachable server does (HTTP 503). */
	public volatile boolean unreachable;
	/** Test hook: every answer takes this many ms more (a slow network). */
	public volatile int delay;

	public static class Req {
		public final ReplacementServer srv;
		public final State st;
		public final Map<String, String> params;
		public final HttpExchange ex;
		public State.User user;
		State.Session session;
		int sessionError = 133;

		Req(ReplacementServer srv, Map<String, String> params, HttpExchange ex) {
			this.srv = srv;
			this.st = srv.state;
			this.params = params;
			this.ex = ex;
			Map<String, String> c = new HashMap<String, String>();
			String h = ex.getRequestHeaders().getFirst("Cookie");
			for (String part : h == null ? new String[0] : h.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					c.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
			State.Session s = st.sessions.get("t:" + c.get("usertoken"));
			if (s == null)
				s = st.sessions.get("s:" + c.get("ASP.NET_SessionId"));
			if (s != null && !s.alive(st.sessionTimeout)) {
				drop(s);
				sessionError = 134;
			} else if (s != null && s.kicked != 0) {
				sessionError = s.kicked; // forced out by a later login of the same user
			} else if (s != null) {
				s.last = System.currentTimeMillis();
				session = s;
				user = st.user(s.shelfno);
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name) {
			String v = param(name);
			return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
		}

		public long longParam(String name) {
			String v = param(name);
			return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
		}

		/** The logged-in user, or error 133 (no or unknown session) / 134 (expired). */
		public State.User me() {
			if (user == null)
				throw new Busi(sessionError, 0);
			return user;
		}

		/** A list param: JSON array (also single quotes, bare numbers), else comma separated. */
		public List<String> list(String name) {
			String v = param(name);
			List<String> r = new ArrayList<String>();
			if (v == null)
				return r;
			try {
				return JSON.parseArray(v, String.class);
			} catch (Exception e) {
				for (String s : v.replaceAll("[\\[\\]\"' ]", "").split(","))
					if (!s.isEmpty())
						r.add(s);
				return r;
			}
		}

		/** Every integer in a list param, in order. */
		public List<Integer> ints(String name) {
			List<Integer> r = new ArrayList<Integer>();
			Matcher m = Pattern.compile("-?\\d+").matcher(param(name) == null ? "" : param(name));
			while (m.find())
				r.add(Integer.valueOf(m.group()));
			return r;
		}

		/** Opens a session for the user and sets the login cookies. */
		public void login(State.User u) {
			State.Session s = new State.Session();
			s.shelfno = u.shelfno;
			s.usertoken = hex();
			s.usersec = hex();
			s.seccode = hex();
			s.sessionid = hex();
			s.deviceid = param("deviceid");
			st.sessions.put("t:" + s.usertoken, s);
			st.sessions.put("s:" + s.sessionid, s);
			for (String c : new String[] { "usertoken=" + s.usertoken, "usersec=" + s.usersec, "seccode=" + s.seccode,
					"ASP.NET_SessionId=" + s.sessionid })
				ex.getResponseHeaders().add("Set-Cookie", c + "; path=/");
			session = s;
			user = u;
		}

		public void logout() {
			if (session != null)
				drop(session);
			user = null;
		}

		private void drop(State.Session s) {
			for (Iterator<State.Session> it = st.sessions.values().iterator(); it.hasNext();)
				if (it.next() == s)
					it.remove();
		}

		private static String hex() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++)
				sb.append(Integer.toHexString(256 + RANDOM.nextInt(256)).substring(1));
			return sb.toString();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (unreachable) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		try {
			Map<String, String> ps = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), ps);
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet())
					ps.put(e.getKey(), String.valueOf(e.getValue()));
			} else {
				form(body, ps);
			}
			int reqid = ps.containsKey("reqid") ? Integer.parseInt(ps.get("reqid").trim()) : 0;
			hits.merge(reqid, 1, Integer::sum);
			Object out = null;
			int error = 0, busierror = 0;
			synchronized (state) {
				try {
					Req r = new Req(this, ps, ex);
					Handler h = handlers.get(reqid);
					if (h == null)
						throw new Busi(404, 0); // unknown request id
					out = h.handle(r);
				} catch (Busi b) {
					error = b.error;
					busierror = b.busierror;
				} catch (Exception e) {
					e.printStackTrace();
					error = 500;
				}
			}
			byte[] resp;
			String type = "image/jpg";
			if (BYTE.contains(reqid) || IMAGE.contains(reqid)) {
				byte[] data = error == 0 && out != null ? (byte[]) out : new byte[0];
				resp = new byte[5 + data.length];
				resp[0] = (byte) error;
				for (int i = 0; i < 4; i++)
					resp[1 + i] = (byte) (busierror >> (8 * i));
				System.arraycopy(data, 0, resp, 5, data.length);
				if (BYTE.contains(reqid))
					type = "application/octet-stream";
			} else if (out instanceof byte[]) {
				resp = (byte[]) out;
			} else {
				type = "application/json";
				String data = error == 0 && out != null ? JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect) : "null";
				resp = ("{\"error\":" + error + ",\"busierror\":" + busierror + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, resp.length == 0 ? -1 : resp.length);
			OutputStream os = ex.getResponseBody();
			os.write(resp);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> ps) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				ps.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** For JSON handlers that build a reply from key/value pairs: obj("a", 1, "b", 2). */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}
}
