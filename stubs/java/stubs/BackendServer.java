/*
 * Stand-in of the app's server, NOT the real one: a small HTTP server on 127.0.0.1 answering what
 * shared/API.md lists. It keeps its state in memory: companies, cities and users from stubs/seed.json
 * (or the file named by the property stub.seed), then every project, board code, picture, part change
 * and status the app sends. Replies are computed from that state.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's HTTP calls from lists kept in memory. handle is synchronized, so requests run
 * one at a time; it routes pictures, the package download, the multipart upload and /api/ calls,
 * and api() dispatches the last by path to methods that read and change the shared lists. A path
 * it does not know, or a missing picture, gets 404, and a body that is not JSON gets 400. Status
 * changes go through move(), which applies only a listed starting status: reqlock takes 1 to 2,
 * checklock 2 to 3, and downlock 3 to 4.
 */
public class BackendServer implements HttpHandler {

	private static final String[] PROJECT_KEYS = {"projectid", "name", "company", "city", "install", "debugging",
			"trader", "status", "w_1", "w_2", "w_3", "w_4", "w_5", "w_6", "n_1", "n_2", "n_3", "n_4", "n_5", "n_6"};
	private static final String[] CODE_KEYS = {"projectid", "code", "protime", "status", "type", "tryday"};
	private static final String[] CHANGE_KEYS = {"newcode", "oldcode", "oldprotime", "newprotime", "projectid",
			"status", "tryday", "operator", "reqtime"};

	private final HttpServer server;
	private String version;
	private final List<JSONObject> companies = new ArrayList<JSONObject>();
	private final List<JSONObject> cities = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> projects = new ArrayList<JSONObject>();
	private final List<JSONObject> codes = new ArrayList<JSONObject>();
	private final List<JSONObject> pics = new ArrayList<JSONObject>();
	private final List<JSONObject> changes = new ArrayList<JSONObject>();
	private final Map<String, byte[]> picBytes = new HashMap<String, byte[]>();
	private int lastUid;
	private int lastProjectId;

	/** Loads the seed and binds 127.0.0.1:port (0 takes a free port); start() or serve() to answer. */
	public BackendServer(int port) throws IOException, JSONException {
		String seedFile = System.getProperty("stub.seed", "stubs/seed.json");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		version = seed.getString("version");
		JSONArray cs = seed.getJSONArray("companies");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i);
			JSONArray cc = c.getJSONArray("cities");
			for (int j = 0; j < cc.length(); j++) {
				cities.add(cc.getJSONObject(j).put("companyid", c.get("companyid")));
			}
			companies.add(new JSONObject(c, new String[]{"companyid", "company", "area", "areaname"}));
		}
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			users.add(us.getJSONObject(i));
			lastUid = Math.max(lastUid, us.getJSONObject(i).getInt("uid"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static BackendServer start(int port) throws IOException, JSONException {
		BackendServer s = new BackendServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base to give the app as server.url, e.g. http://127.0.0.1:18096/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The version that api/app/version offers. */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		System.out.println("stub server: " + ex.getRequestMethod() + " " + path + " "
				+ (path.endsWith("uploadpic") ? body.length + " bytes" : new String(body, StandardCharsets.UTF_8)));
		try {
			if (path.startsWith("/pics/")) {
				send(ex, "image/jpeg", picBytes.get(path.substring(6)));
			} else if (path.startsWith("/manuls/HaierKongtiao") && path.endsWith(".apk")) {
				send(ex, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/api/project/uploadpic")) {
				send(ex, "application/json; charset=utf-8", uploadPic(ex, body).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				Object reply = api(path.substring(5), text.isEmpty() ? new JSONObject() : new JSONObject(text));
				send(ex, "application/json; charset=utf-8", reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, null, null);
			}
		} catch (JSONException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
		}
	}

	private void send(HttpExchange ex, String type, byte[] out) throws IOException {
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private Object api(String path, JSONObject q) throws JSONException {
		switch (path) {
			case "user/login": return login(q);
			case "user/register": return register(q);
			case "user/getmypass": return getMyPass(q);
			case "user/modifyuserinfo": return modifyUserInfo(q);
			case "corp/list": return select(companies, "area", "0".equals(q.optString("area")) ? null : q.optString("area"), null);
			case "corp/citylist": return select(cities, "companyid", q.optString("companyid"), new String[]{"companyid", "cityid", "cityname"});
			case "app/version": return new JSONObject().put("version", version);
			case "project/list": return projectList(q);
			case "project/query": return projectList(q);
			case "project/upload": return saveProject(q, true);
			case "project/modify": return saveProject(q, false);
			case "project/reqlock": return move(q, false, 2, 1);
			case "project/checklock": return move(q, true, 3, 2);
			case "project/unchecklock": return move(q, true, 1, 2);
			case "project/downlock": return move(q, false, 4, 3);
			case "project/uplock": return move(q, false, 5, 4, 5);
			case "project/reqprj": return move(q, false, 6, 2, 3, 4);
			case "project/checkprj": return move(q, true, 7, 6);
			case "project/codeinfo": return codeInfo(q);
			case "project/codelist": return select(codes, "projectid", q.optString("projectid"), CODE_KEYS);
			case "project/uplockcode": return upLockCode(q);
			case "project/picinfo": return picInfo(q);
			case "project/piclist": return select(pics, "projectid", q.optString("projectid"), new String[]{"projectid", "pictype", "url"});
			case "project/reqattach": return reqAttach(q);
			case "project/uplockattach": return upLockAttach(q);
			case "project/attachlist": return attachList(q);
			default: return null;
		}
	}

	// ---------- accounts ----------

	private JSONObject login(JSONObject q) throws JSONException {
		JSONObject u = find(users, "loginname", q.optString("name"));
		if (u == null) return err(1);
		if (!u.getString("pass").equals(q.optString("pass"))) return err(2);
		if (!u.optBoolean("verified")) return err(3);
		return err(0).put("companyid", u.get("companyid")).put("company", find(companies, "companyid", u.optString("companyid")).get("company"))
				.put("usertype", u.getInt("usertype")).put("uid", u.get("uid")).put("name", u.get("name"))
				.put("mail", u.get("mail")).put("phone", u.get("phone"));
	}

	private JSONObject register(JSONObject q) throws JSONException {
		if (find(users, "loginname", q.optString("loginname")) != null) return err(1);
		if (find(users, "mail", q.optString("mail")) != null) return err(2);
		if (find(companies, "companyid", q.optString("company")) == null) return err(3);
		users.add(new JSONObject().put("uid", ++lastUid).put("loginname", q.optString("loginname")).put("pass", q.optString("pass"))
				.put("name", q.optString("name")).put("mail", q.optString("mail")).put("phone", q.optString("phone"))
				.put("companyid", q.optInt("company")).put("usertype", 0).put("verified", false));
		return err(0);
	}

	private JSONObject getMyPass(JSONObject q) throws JSONException {
		if (q.optString("name").isEmpty() || q.optString("mail").isEmpty()) return err(4);
		JSONObject u = find(users, "loginname", q.optString("name"));
		if (u == null) return err(1);
		if (!u.getString("mail").equals(q.optString("mail"))) return err(2);
		if (!u.optBoolean("verified")) return err(5);
		System.out.println("stub server: password of " + u.getString("loginname") + " mailed to " + u.getString("mail"));
		return err(0);
	}

	private JSONObject modifyUserInfo(JSONObject q) throws JSONException {
		JSONObject u = find(users, "uid", q.optString("uid"));
		if (u == null || !u.getString("pass").equals(q.optString("oldpass"))) return err(3);
		JSONObject other = find(users, "mail", q.optString("mail"));
		if (find(companies, "companyid", q.optString("company")) == null || (other != null && other != u)) return err(1);
		String[][] fields = {{"pass", "newpass"}, {"name", "name"}, {"phone", "phone"}, {"mail", "mail"}, {"companyid", "company"}};
		boolean changed = false;
		for (String[] f : fields) {
			changed |= !u.optString(f[0]).equals(q.optString(f[1]));
		}
		if (!changed) return err(2);
		for (String[] f : fields) {
			u.put(f[0], q.optString(f[1]));
		}
		u.put("companyid", q.optInt("company"));
		return err(0);
	}

	// ---------- projects ----------

	/** project/list (uid, status) and project/query (uid, type 0 name / 1 board code, req). */
	private JSONArray projectList(JSONObject q) throws JSONException {
		JSONObject u = find(users, "uid", q.optString("uid"));
		String status = q.optString("status", "0");
		String req = q.optString("req");
		JSONArray out = new JSONArray();
		for (JSONObject p : projects) {
			boolean match;
			if (!q.has("type")) {
				match = "0".equals(status) || p.optString("status").equals(status);
			} else if (q.optInt("type") == 0) {
				match = p.optString("name").contains(req);
			} else {
				match = false;
				for (JSONObject c : codes) {
					match |= c.optString("projectid").equals(p.optString("projectid")) && c.optString("code").contains(req);
				}
			}
			if (match && sees(u, p)) {
				out.put(new JSONObject(p, PROJECT_KEYS));
			}
		}
		return out;
	}

	private JSONObject saveProject(JSONObject q, boolean isNew) throws JSONException {
		JSONObject u = find(users, "uid", q.optString("uid"));
		JSONObject p = isNew ? new JSONObject() : find(projects, "projectid", q.optString("projectid"));
		JSONObject company = find(companies, "companyid", q.optString("companyid"));
		JSONObject city = find(cities, "cityid", q.optString("cityid"));
		if (u == null || u.getInt("usertype") != 0 || company == null || city == null
				|| !city.optString("companyid").equals(company.optString("companyid"))) return err(1);
		if (isNew) {
			p.put("projectid", ++lastProjectId).put("uid", u.get("uid"));
			projects.add(p);
		} else if (!sees(u, p)) {
			return err(1);
		} else if (p.getInt("status") != 1 && p.getInt("status") != 7) {
			return err(2);
		}
		p.put("status", 1).put("companyid", company.get("companyid")).put("company", company.get("company"))
				.put("cityid", city.get("cityid")).put("city", city.get("cityname"));
		for (String k : new String[]{"name", "trader", "install", "debugging", "gps"}) {
			p.put(k, q.optString(k));
		}
		for (int i = 1; i <= 6; i++) {
			p.put("w_" + i, q.optInt("w_" + i)).put("n_" + i, q.optInt("n_" + i));
		}
		return err(0).put("projectid", p.get("projectid"));
	}

	/** A status change: only from the given states, by the owner (installer) or a supervisor of the company. */
	private JSONObject move(JSONObject q, boolean bySupervisor, int to, int... from) throws JSONException {
		JSONObject u = find(users, "uid", q.optString("uid"));
		JSONObject p = find(projects, "projectid", q.optString("projectid"));
		if (!sees(u, p) || (u.getInt("usertype") != 0) != bySupervisor) return err(1);
		for (int f : from) {
			if (p.getInt("status") == f) {
				p.put("status", to);
				return err(0);
			}
		}
		return err(2);
	}

	// ---------- boards, pictures, part changes ----------

	private JSONObject codeInfo(JSONObject q) throws JSONException {
		JSONObject p = visibleProject(q);
		if (p == null) return err(1);
		JSONObject c = find(codes, "code", q.optString("code"));
		if (c != null && !c.optString("projectid").equals(p.optString("projectid"))) return err(2);
		if (c == null) {
			c = new JSONObject().put("type", 0).put("tryday", 0);
			codes.add(c);
		}
		c.put("projectid", p.get("projectid")).put("code", q.optString("code")).put("protime", q.optString("protime"))
				.put("status", "1".equals(q.optString("status")) ? "1" : "0").put("url", q.optString("url"));
		return err(0);
	}

	private JSONObject upLockCode(JSONObject q) throws JSONException {
		JSONObject c = codeOf(visibleProject(q), q.optString("code"));
		if (c == null) return err(1);
		boolean trial = q.optInt("type") == 1;
		c.put("status", "1").put("type", trial ? 1 : 0).put("tryday", trial ? q.optInt("tryday") : 0);
		return err(0);
	}

	private JSONObject uploadPic(HttpExchange ex, byte[] body) throws JSONException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) return err(1);
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0 && part.substring(0, h).contains("name=\"upfile\"")) {
				String data = part.substring(h + 4);
				data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
				String name = (picBytes.size() + 1) + ".jpg";
				picBytes.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
				return err(0).put("url", getBaseUrl() + "pics/" + name);
			}
		}
		return err(1);
	}

	private JSONObject picInfo(JSONObject q) throws JSONException {
		JSONObject p = visibleProject(q);
		if (p == null) return err(1);
		pics.add(new JSONObject().put("projectid", p.get("projectid")).put("pictype", q.optInt("pictype"))
				.put("url", q.optString("url")).put("uid", q.optString("uid")));
		return err(0);
	}

	private JSONObject reqAttach(JSONObject q) throws JSONException {
		JSONObject p = visibleProject(q);
		JSONObject old = codeOf(p, q.optString("oldcode"));
		if (old == null) return err(1);
		if (find(codes, "code", q.optString("newcode")) != null) return err(2);
		codes.remove(old);
		codes.add(new JSONObject().put("projectid", p.get("projectid")).put("code", q.optString("newcode"))
				.put("protime", q.optString("newprotime")).put("status", "0").put("type", 0).put("tryday", 0));
		changes.add(new JSONObject().put("projectid", p.get("projectid")).put("oldcode", q.optString("oldcode"))
				.put("newcode", q.optString("newcode")).put("oldprotime", q.optString("oldprotime"))
				.put("newprotime", q.optString("newprotime")).put("status", 1).put("tryday", 0)
				.put("operator", find(users, "uid", q.optString("uid")).get("name"))
				.put("reqtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return err(0);
	}

	/** type 1 locked, 2 permanent, 3 trial: set on the change and on its new board code. */
	private JSONObject upLockAttach(JSONObject q) throws JSONException {
		JSONObject p = visibleProject(q);
		int type = q.optInt("type");
		JSONObject change = null;
		for (JSONObject ch : changes) {
			if (p != null && ch.optString("projectid").equals(p.optString("projectid")) && ch.optString("newcode").equals(q.optString("code"))) {
				change = ch;
			}
		}
		if (change == null || type < 1 || type > 3) return err(1);
		int tryday = type == 3 ? q.optInt("tryday") : 0;
		change.put("status", type).put("tryday", tryday);
		JSONObject c = codeOf(p, q.optString("code"));
		if (c != null) {
			c.put("status", type == 1 ? "0" : "1").put("type", type == 3 ? 1 : 0).put("tryday", tryday);
		}
		return err(0);
	}

	private JSONArray attachList(JSONObject q) throws JSONException {
		JSONObject u = find(users, "uid", q.optString("uid"));
		String status = q.optString("status", "0");
		JSONArray out = new JSONArray();
		for (JSONObject ch : changes) {
			JSONObject p = find(projects, "projectid", ch.optString("projectid"));
			if (sees(u, p) && ("0".equals(status) || ch.optString("status").equals(status))) {
				out.put(new JSONObject(ch, CHANGE_KEYS).put("name", p.get("name")).put("company", p.get("company")).put("city", p.get("city")));
			}
		}
		return out;
	}

	// ---------- helpers ----------

	/** An installer sees his own projects, a supervisor those of his company. */
	private boolean sees(JSONObject u, JSONObject p) {
		return u != null && p != null && (u.optInt("usertype") == 0
				? p.optString("uid").equals(u.optString("uid"))
				: p.optString("companyid").equals(u.optString("companyid")));
	}

	private JSONObject visibleProject(JSONObject q) {
		JSONObject p = find(projects, "projectid", q.optString("projectid"));
		return sees(find(users, "uid", q.optString("uid")), p) ? p : null;
	}

	private JSONObject codeOf(JSONObject p, String code) {
		JSONObject c = find(codes, "code", code);
		return p != null && c != null && c.optString("projectid").equals(p.optString("projectid")) ? c : null;
	}

	/** The first object whose key, as text, equals value. */
	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value)) return o;
		}
		return null;
	}

	/** The objects whose key equals value (all when value is null), with only the given keys (all when null). */
	private static JSONArray select(List<JSONObject> list, String key, String value, String[] keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list) {
			if (value == null || o.optString(key).equals(value)) {
				out.put(keys == null ? o : new JSONObject(o, keys));
			}
		}
		return out;
	}

	private static JSONObject err(int code) throws JSONException {
		return new JSONObject().put("errorcode", code);
	}

	/** A stand-in package file: a zip naming the offered version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("stub.txt"));
		zip.write(("Stand-in package of HaierKongtiao " + version + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}
}
