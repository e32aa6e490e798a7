/*
 * Stand-in for the app's back-end, which can't be had here: a small in-memory JSON server on the paths of
 * AppConstants.APIUris (API on port 8080 for test.api.example, images and uploads on port 80 for img.example),
 * seeded from the files in stubs/backend/data. Each Api class registers the routes of one part of the app.
 */
package com.talnoza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class Backend extends NanoHTTPD {

	public interface Route {
		Object handle(Req req);
	}

	/** A request the back-end refuses; its text goes back as the message's desc. */
	public static class Refused extends RuntimeException {
		public Refused(String desc) {
			super(desc);
		}
	}

	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private static Backend api;
	private static Backend img;
	/** What the back-end writes to its own log (e.g. the SMS it would send). */
	public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

	final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	final File repo;
	private int nextId = 1000;

	Backend(int port, File dataDir, File repo) throws Exception {
		super(System.getProperty("backend.host", "127.0.0.1"), port);
		this.repo = repo;
		File[] files = dataDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					JsonObject o = JsonParser.parseReader(new FileReader(f, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : o.entrySet()) {
						for (JsonElement row : e.getValue().getAsJsonArray()) {
							table(e.getKey()).add(row.getAsJsonObject());
						}
					}
				}
			}
		}
		HomeApi.register(this);
		AccountApi.register(this);
		CenterApi.register(this);
		StageApi.register(this);
		LectureApi.register(this);
		KnowledgeApi.register(this);
		ForumApi.register(this);
		ServiceApi.register(this);
		MusicGameApi.register(this);
	}

	/** Starts the API and image servers once per JVM, on the ports of the system properties. */
	public static synchronized Backend launch() throws Exception {
		if (api == null) {
			File base = new File(System.getProperty("backend.dir", "stubs/backend"));
			api = new Backend(Integer.getInteger("backend.port", 8080), new File(base, "data"), new File(base, "repo"));
			img = new Backend(Integer.getInteger("backend.imgPort", 80), new File(base, "none"), api.repo);
			img.tables.putAll(api.tables);
			api.start(SOCKET_READ_TIMEOUT, true);
			img.start(SOCKET_READ_TIMEOUT, true);
		}
		return api;
	}

	public static void main(String[] args) throws Exception {
		launch();
		System.out.println("stand-in back-end on 127.0.0.1:" + api.getListeningPort() + " (API) and :"
				+ img.getListeningPort() + " (images)");
		Thread.currentThread().join();
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = Collections.synchronizedList(new ArrayList<JsonObject>());
			tables.put(name, t);
		}
		return t;
	}

	public JsonObject find(String table, String id) {
		for (JsonObject o : table(table)) {
			if (id != null && id.equals(str(o, "id"))) {
				return o;
			}
		}
		return null;
	}

	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> res = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (value != null && value.equals(str(o, field))) {
				res.add(o);
			}
		}
		return res;
	}

	/** Stores the row with a new id and creation time, and returns it. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		row.addProperty("id", String.valueOf(nextId++));
		if (!row.has("createTime")) {
			row.addProperty("createTime", now());
		}
		table(table).add(row);
		return row;
	}

	/** Value of a field, or of a nested field such as "user.id", as a string (null when absent). */
	public static String str(JsonObject o, String path) {
		JsonElement e = o;
		for (String k : path.split("\\.")) {
			if (e == null || !e.isJsonObject()) {
				return null;
			}
			e = e.getAsJsonObject().get(k);
		}
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** {"content":[...],"totalElements":n,"totalPages":p} of the request's page (numbers start at 1). */
	public static JsonObject page(List<JsonObject> all, Req req) {
		int size = req.pageSize(), number = req.pageNumber();
		JsonArray content = new JsonArray();
		for (int i = (number - 1) * size; i >= 0 && i < all.size() && i < number * size; i++) {
			content.add(all.get(i));
		}
		JsonObject p = new JsonObject();
		p.add("content", content);
		p.addProperty("totalElements", all.size());
		p.addProperty("totalPages", (all.size() + size - 1) / size);
		return p;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String path = session.getUri().replaceAll("^/+", "/");
		try {
			if (path.startsWith("/repo/")) {
				File f = new File(repo, path.substring(6));
				if (!f.isFile() || !f.getCanonicalPath().startsWith(repo.getCanonicalPath())) {
					return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
				}
				return newFixedLengthResponse(Response.Status.OK, Files.probeContentType(f.toPath()),
						new FileInputStream(f), f.length());
			}
			Map<String, String> files = new HashMap<String, String>();
			if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
				session.parseBody(files);
			}
			if (path.equals("/upload.php")) {
				return json(upload(files));
			}
			String body = files.get("postData");
			Req req = new Req(this, path, body == null || body.isEmpty() ? new JsonObject()
					: JsonParser.parseString(body).getAsJsonObject());
			Route r = routes.get(path);
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				if (r == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					r = e.getValue();
				}
			}
			if (r == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no route " + path);
			}
			Object data;
			synchronized (this) {
				data = r.handle(req);
			}
			return json(message(true, "操作成功", data));
		} catch (Refused e) {
			return json(message(false, e.getMessage(), null));
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	private JsonObject upload(Map<String, String> files) throws Exception {
		JsonArray paths = new JsonArray();
		File dir = new File(repo, "upload");
		dir.mkdirs();
		for (Map.Entry<String, String> e : files.entrySet()) {
			if (!e.getKey().equals("postData")) {
				File to = new File(dir, System.nanoTime() + ".jpg");
				Files.copy(new File(e.getValue()).toPath(), to.toPath());
				paths.add("upload/" + to.getName());
			}
		}
		if (paths.size() == 0) {
			return message(false, "没有上传文件", null);
		}
		return message(true, "上传成功", paths);
	}

	static JsonObject message(boolean success, String desc, Object data) {
		JsonObject m = new JsonObject();
		m.addProperty("success", success);
		m.addProperty("code", success ? "0" : "1");
		m.addProperty("desc", desc);
		JsonObject res = new JsonObject();
		res.add("message", m);
		res.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data
				: GSON.toJsonTree(data));
		return res;
	}

	private Response json(JsonObject o) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", o.toString());
	}

	/** One request: its path and JSON body as the app's EntityRequest / QueryRequest send it. */
	public static class Req {
		final Backend backend;
		public final String path;
		public final JsonObject body;

		Req(Backend backend, String path, JsonObject body) {
			this.backend = backend;
			this.path = path;
			this.body = body;
		}

		public JsonElement entity() {
			return body.get("entity");
		}

		public JsonObject entityObject() {
			JsonElement e = entity();
			if (e == null || !e.isJsonObject()) {
				throw new Refused("参数错误");
			}
			return e.getAsJsonObject();
		}

		public JsonObject model() {
			JsonElement e = body.get("model");
			return e == null || !e.isJsonObject() ? new JsonObject() : e.getAsJsonObject();
		}

		public int pageNumber() {
			return body.has("pageNumber") ? Math.max(1, body.get("pageNumber").getAsInt()) : 1;
		}

		public int pageSize() {
			return body.has("pageSize") ? Math.max(1, body.get("pageSize").getAsInt()) : 10;
		}

		public String userId() {
			return str(body, "userId");
		}

		/** The calling user's row; refused when the request names no known user. */
		public JsonObject user() {
			JsonObject u = backend.find("users", userId());
			if (u == null) {
				throw new Refused("请先登录");
			}
			return u;
		}

		/** Path segments after the route's prefix, e.g. mobile/time/sign of the captcha path. */
		public String[] rest(String prefix) {
			return path.substring(prefix.length()).replaceAll("\\.json$", "").split("/");
		}
	}
}
