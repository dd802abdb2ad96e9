// Stand-in for the app's account, config and number-attribution servers, which can't be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	static final String DIR = "stubs/server/";
	static final String SIGN_KEY = "talvimexSignKey";
	static final String DES3_KEY = "talvimexCallbackDes3Key!";
	static final String MAIN_URL = "http://config.example:8090";
	static final Charset GB = Charset.forName("GB2312");
	static final Object LOCK = new Object();

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static String version;

	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, Double> balances = new HashMap<>();
	static final Map<String, String[]> cards = new HashMap<>();
	static final Map<String, String> prefixes = new HashMap<>();
	static final Set<String> agents = new HashSet<>();
	static final Set<String> signs = new HashSet<>();
	static final Set<String> mobileCards = new HashSet<>();
	static byte[] apk;

	public static void main(String[] args) {
		start();
		System.out.println("StubServer on 127.0.0.1:8090 and 127.0.0.1:80");
	}

	public static synchronized void start() {
		stop();
		try {
			synchronized (LOCK) {
				passwords.clear();
				balances.clear();
				cards.clear();
				prefixes.clear();
				agents.clear();
				signs.clear();
				mobileCards.clear();
				calls.clear();
				for (String[] a : rows("accounts.txt")) {
					passwords.put(a[0], a[1]);
					balances.put(a[0], Double.parseDouble(a[2]));
				}
				for (String[] a : rows("agents.txt"))
					agents.add(a[0]);
				for (String[] a : rows("cards.txt"))
					cards.put(a[0], new String[] { a[1], a[2], "" });
				for (String[] a : rows("prefixes.txt"))
					prefixes.put(a[0], a[1] + "," + a[2] + "," + a[3]);
				version = rows("version.txt").get(0)[0];
				apk = Files.readAllBytes(Path.of(DIR + "app.apk"));
			}
			InetAddress lo = InetAddress.getLoopbackAddress();
			HttpServer[] servers = { HttpServer.create(new InetSocketAddress(lo, 8090), 0), null };
			System.getProperties().put("stubserver.running", servers);
			servers[1] = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			for (HttpServer s : servers) {
				s.createContext("/", StubServer::handle);
				s.start();
			}
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		Object running = System.getProperties().remove("stubserver.running");
		if (running != null)
			for (HttpServer s : (HttpServer[]) running)
				if (s != null)
					s.stop(0);
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(DIR + file), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty())
				rows.add(line.trim().split(","));
		return rows;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static boolean empty(String... values) {
		for (String v : values)
			if (v == null || v.trim().isEmpty())
				return true;
		return false;
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String check(String params) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			Map<String, String> f = new HashMap<>();
			for (String p : new String(c.doFinal(Base64.getDecoder().decode(params)), StandardCharsets.UTF_8).split(";")) {
				int i = p.indexOf('=');
				if (i > 0)
					f.put(p.substring(0, i), p.substring(i + 1));
			}
			return empty(f.get("type"), f.get("date"), f.get("p"), f.get("v"), f.get("md5")) ? "-3" : "0";
		} catch (Exception e) {
			return "-3";
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String acc = q.get("account"), a;
			Charset cs = StandardCharsets.UTF_8;
			synchronized (LOCK) {
				switch (path) {
				case "/api/login":
					a = empty(acc, q.get("password")) ? "-3" : !passwords.containsKey(acc) ? "-2" : passwords.get(acc).equals(q.get("password")) ? "0" : "-1";
					break;
				case "/api/call": {
					String from = q.get("from"), to = q.get("to");
					a = !signs.add(String.valueOf(q.get("sign"))) ? "-100" : !balances.containsKey(from) ? "-2" : balances.get(from) <= 0 ? "-1"
						: to == null || !to.matches("\\d{5,20}") ? "-3" : "0";
					if (a.equals("0"))
						calls.add(from + ">" + to);
					break;
				}
				case "/api/balance":
					a = balances.containsKey(acc) ? "balance=" + balances.get(acc) + ",有效期:长期" : "-1";
					break;
				case "/api/register":
					a = empty(acc, q.get("password"), q.get("sign")) ? "-3" : !acc.matches("1[3-9]\\d{9}") ? "-5"
						: !md5(SIGN_KEY + acc).equals(q.get("sign")) ? "-4" : passwords.containsKey(acc) ? "-2" : !agents.contains(q.get("agent")) ? "-1" : "0";
					if (a.equals("0")) {
						passwords.put(acc, q.get("password"));
						balances.put(acc, 10.0);
					}
					break;
				case "/api/recharge": {
					String[] card = cards.get(q.get("card"));
					a = empty(acc, q.get("card"), q.get("cardpwd")) ? "-2"
						: card == null || !card[2].isEmpty() || !card[0].equals(q.get("cardpwd")) || !balances.containsKey(acc) ? "-1" : null;
					if (a == null) {
						card[2] = "used";
						balances.put(acc, balances.get(acc) + Double.parseDouble(card[1]));
						a = String.valueOf(balances.get(acc));
					}
					break;
				}
				case "/api/rechargeMobile": {
					String type = q.get("type"), money = q.get("money");
					int[] len = "SXZ".equals(type) ? new int[] { 17, 18 } : "UNICOM".equals(type) || "TELECOM".equals(type) ? new int[] { 15, 19 } : null;
					String amounts = "TELECOM".equals(type) ? ",50,100," : ",10,20,30,50,100,300,500,";
					a = empty(acc, q.get("card"), q.get("cardpwd"), money, type) ? "-2"
						: len == null || q.get("card").length() != len[0] || q.get("cardpwd").length() != len[1] || !amounts.contains("," + money + ",") || !balances.containsKey(acc)
						|| !mobileCards.add(q.get("card")) ? "-1" : "0";
					if (a.equals("0"))
						balances.put(acc, balances.get(acc) + Double.parseDouble(money));
					break;
				}
				case "/api/getPassword":
					a = empty(acc) || !passwords.containsKey(acc) ? "-3" : "0";
					break;
				case "/api/changePassword":
					a = empty(acc, q.get("old"), q.get("new")) || !passwords.containsKey(acc) ? "-3" : !passwords.get(acc).equals(q.get("old")) ? "-1" : "0";
					if (a.equals("0"))
						passwords.put(acc, q.get("new"));
					break;
				case "/api/update":
					a = "version=" + version + ";url=" + MAIN_URL + "/download/app.apk;description=修正了若干问题，通话更稳定;";
					break;
				case "/download/app.apk":
					send(ex, 200, "application/vnd.android.package-archive", apk);
					return;
				case "/user/config/ip.php":
					send(ex, 200, "text/plain; charset=utf-8", ("main_url:" + MAIN_URL + ";domain:config.example;port:5060;").getBytes(cs));
					return;
				case "/webapi/usermanager.jsp":
					cs = GB;
					a = "我在用回拨电话，通话清晰又省钱。注册时推荐人填写 " + q.get("userid") + " 即可。";
					break;
				case "/check/post.jsp":
					a = empty(q.get("params")) ? "-3" : check(q.get("params"));
					break;
				case "/cgi-bin/mobile/MobileQueryAttribution.cgi": {
					cs = GB;
					String n = q.get("chgmobile");
					String[] p = n == null || n.length() < 7 || !prefixes.containsKey(n.substring(0, 7)) ? null : prefixes.get(n.substring(0, 7)).split(",");
					a = p == null ? "<retmsg>error</retmsg>"
						: "<retmsg>OK</retmsg><province>" + p[0] + "</province><city>" + p[1] + "</city><supplier>" + p[2] + "</supplier>";
					break;
				}
				default:
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
			}
			send(ex, 200, "text/html; charset=" + cs.name().toLowerCase(), ("<html><body>" + a + "</body></html>").getBytes(cs));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		ex.close();
	}
}
