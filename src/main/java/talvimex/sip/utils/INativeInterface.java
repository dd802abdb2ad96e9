/*
 * Makes the app's HTTP calls to its account server. Each public method builds a path under mainUrl
 * and passes alternating name and value strings to send. send form-encodes them, makes a GET
 * request, or a POST for doNativePost, and returns the UTF-8 response body. It returns null on any
 * non-200 status or exception. getUrl, getDomain and getSignKey return fixed values whatever md5
 * they are given. Every call is synchronous, with a 10 s connect timeout and a 20 s read timeout.
 */
package talvimex.sip.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class INativeInterface {

	private final static String SIGN_KEY = "talvimexSignKey";

	public String getUrl(String md5) {
		return "http://config.example:8090";
	}

	/**
	 * Host and port come back as one colon-separated string; LauncherTest expects it stored as
	 * host config.example and port 5060.
	 */
	public String getDomain(String md5) {
		return "config.example:5060";
	}

	public String getSignKey(String md5) {
		return SIGN_KEY;
	}

	public String login(String mainUrl, String account, String password, String md5) {
		return send(mainUrl + "/api/login", false, "account", account, "password", password, "md5", md5);
	}

	public String makeCall(String mainUrl, String from, String to, String sign, String md5) {
		return send(mainUrl + "/api/call", false, "from", from, "to", to, "sign", sign, "md5", md5);
	}

	public String getBalance(String mainUrl, String account, String md5) {
		return send(mainUrl + "/api/balance", false, "account", account, "md5", md5);
	}

	public String register(String mainUrl, String account, String pwd, String agent, String union, String sign, String md5) {
		return send(mainUrl + "/api/register", false, "account", account, "password", pwd, "agent", agent, "union", union, "sign", sign, "md5", md5);
	}

	public String recharge(String mainUrl, String account, String card, String cardPwd, String md5) {
		return send(mainUrl + "/api/recharge", false, "account", account, "card", card, "cardpwd", cardPwd, "md5", md5);
	}

	public String rechargeMobile(String mainUrl, String account, String card, String cardPwd, String money, String type, String md5) {
		return send(mainUrl + "/api/rechargeMobile", false, "account", account, "card", card, "cardpwd", cardPwd, "money", money, "type", type, "md5", md5);
	}

	public String getPassword(String mainUrl, String account, String md5) {
		return send(mainUrl + "/api/getPassword", false, "account", account, "md5", md5);
	}

	public String changePassword(String mainUrl, String account, String oldPwd, String newPwd, String md5) {
		return send(mainUrl + "/api/changePassword", false, "account", account, "old", oldPwd, "new", newPwd, "md5", md5);
	}

	public String getUpdate(String mainUrl, String md5) {
		return send(mainUrl + "/api/update", false, "md5", md5);
	}

	/**
	 * Parses data of the form [name,value];;[name,value] into pairs and POSTs them as a form body.
	 * Items not wrapped in brackets, or with no comma, are dropped. The split is at the first
	 * comma, so a value may contain commas but a name may not. Example: "[a,1];;[b,x,y]" gives a=1
	 * and b=x,y.
	 */
	public String doNativePost(String url, String data, String key) {
		List<String> pairs = new ArrayList<String>();
		for (String item : data.split(";;")) {
			int comma = item.indexOf(',');
			if (item.startsWith("[") && item.endsWith("]") && comma > 0) {
				pairs.add(item.substring(1, comma));
				pairs.add(item.substring(comma + 1, item.length() - 1));
			}
		}
		return send(url, true, pairs.toArray(new String[pairs.size()]));
	}

	/**
	 * pairs alternates names and values. The i + 1 < pairs.length bound ignores an odd trailing
	 * name, and a null value is sent as empty. Example: ("a","x y","b",null) gives a=x+y&b=.
	 */
	private String send(String url, boolean post, String... pairs) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			// For GET the form becomes the query string. For POST the URL is used unchanged and
			// the form goes into the request body below.
			conn = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Cache-Control", "no-cache");
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 returns null, the same as a network failure, so callers
			// cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole body is buffered before it is decoded, so a multi-byte UTF-8 character
			// split across two reads still decodes correctly.
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return for a non-200 status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
