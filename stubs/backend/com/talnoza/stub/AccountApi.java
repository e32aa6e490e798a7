/* Part of the stand-in back-end (see Backend.java): register, login, SMS captcha, password reset, user update. */
package com.talnoza.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class AccountApi {

	static final String SECRET = "YOUR_SECRET_HERE";
	static final String SIGN_SALT = "YOUR_SIGN_SALT";
	static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final Backend b) {
		b.route("/app/user/register.json", req -> {
			JsonObject e = req.entityObject();
			String mobile = mobile(e);
			String pwd = password(e);
			if (byMobile(b, mobile) != null) {
				throw new Backend.Refused("该手机号已注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("username", mobile);
			u.addProperty("password", pwd);
			u.addProperty("grade", 0);
			u.addProperty("score", 0);
			u.addProperty("balance", 0);
			return out(b.insert("users", u));
		});
		b.route("/app/user/login.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject u = registered(b, mobile(e));
			if (!password(e).equals(Backend.str(u, "password"))) {
				throw new Backend.Refused("密码错误");
			}
			return out(u);
		});
		// /sms/captcha/{mobile}/{time}/{sign}.json: the code goes to the log (the SMS gateway's stand-in)
		b.route("/sms/captcha/", req -> {
			String[] p = req.rest("/sms/captcha/");
			if (p.length != 3 || !md5(p[1] + "&" + SECRET).equals(p[2])) {
				throw new Backend.Refused("签名错误");
			}
			if (!MOBILE.matcher(p[0]).matches()) {
				throw new Backend.Refused("手机号码格式不正确");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			Backend.LOG.add("SMS " + p[0] + " 验证码 " + code);
			return md5(code + "&" + SIGN_SALT + "&" + p[1]);
		});
		b.route("/app/user/password.json", req -> {
			JsonObject e = req.entityObject();
			JsonObject u = registered(b, mobile(e));
			u.addProperty("password", password(e));
			return out(u);
		});
		// changes the given fields of the user (entity id, or the caller); "mobile" is the account name
		b.route("/app/user/update.json", req -> {
			JsonObject e = req.entityObject();
			String id = e.has("id") && !e.get("id").isJsonNull() ? e.get("id").getAsString() : req.userId();
			JsonObject u = b.find("users", id);
			if (u == null) {
				throw new Backend.Refused("用户不存在");
			}
			for (Map.Entry<String, JsonElement> f : e.entrySet()) {
				String k = f.getKey();
				if (k.equals("id") || k.equals("password") || f.getValue().isJsonNull()) {
					continue;
				}
				if (k.equals("mobile") || k.equals("username")) {
					String m = mobile(e.get(k).getAsString());
					JsonObject other = byMobile(b, m);
					if (other != null && other != u) {
						throw new Backend.Refused("该手机号已注册");
					}
					u.addProperty("username", m);
				} else if (f.getValue().isJsonObject() && u.has(k) && u.get(k).isJsonObject()) {
					for (Map.Entry<String, JsonElement> g : f.getValue().getAsJsonObject().entrySet()) {
						u.getAsJsonObject(k).add(g.getKey(), g.getValue().deepCopy());
					}
				} else {
					u.add(k, f.getValue().deepCopy());
				}
			}
			return out(u);
		});
	}

	/** The user row without its password, as the app gets it. */
	static JsonObject out(JsonObject user) {
		JsonObject u = user.deepCopy();
		u.remove("password");
		return u;
	}

	static JsonObject byMobile(Backend b, String mobile) {
		List<JsonObject> l = b.where("users", "username", mobile);
		return l.isEmpty() ? null : l.get(0);
	}

	private static JsonObject registered(Backend b, String mobile) {
		JsonObject u = byMobile(b, mobile);
		if (u == null) {
			throw new Backend.Refused("该手机号未注册");
		}
		return u;
	}

	private static String mobile(JsonObject e) {
		return mobile(Backend.str(e, "mobile"));
	}

	private static String mobile(String m) {
		if (m == null || !MOBILE.matcher(m).matches()) {
			throw new Backend.Refused("手机号码格式不正确");
		}
		return m;
	}

	private static String password(JsonObject e) {
		String p = Backend.str(e, "password");
		if (p == null || p.isEmpty()) {
			throw new Backend.Refused("密码不能为空");
		}
		return p;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
