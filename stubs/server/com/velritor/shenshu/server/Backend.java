/*
 * Replacement for the app's backend, which can't be had here: in-memory accounts, sessions,
 * contacts and photos, and the rest of the calls.
 */
package com.velritor.shenshu.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state and the rules of every POST call. Each method takes the parsed call and answers the JSON
 * object the app reads, or throws Fail with the short message the app shows. All methods are
 * synchronized on this one object, which is plenty for a test stand-in.
 */
final class Backend {

	/** Where an uploaded photo is fetched from with GET: PHOTO_PATH + file name. */
	static final String PHOTO_PATH = "/upload/photos/";
	/** The path geturl.do answers: SHARE_PATH + id (the app puts it after its share host). */
	static final String SHARE_PATH = "/share/";

	static final String NOT_LOGGED_IN = "未登录";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(
			ResolverStyle.STRICT);
	private static final Pattern TIME = Pattern.compile("([01]?[0-9]|2[0-3]):([0-5][0-9])(?::([0-5][0-9]))?");
	private static final Pattern DECIMAL = Pattern.compile("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	// The profile a new account starts with, so every screen can parse it.
	private static final String DEFAULT_BIRTHDT = "1990-01-01";
	private static final String DEFAULT_BIRTHTM = "12:00:00";
	private static final int DEFAULT_BIRTHTZ = 8;
	private static final String DEFAULT_BIRTHLA = "39.9042";
	private static final String DEFAULT_BIRTHLG = "116.4074";

	static final class User {
		final String id;
		String acc;
		String email;
		String pwd;
		int gender;
		String birthdt = DEFAULT_BIRTHDT;
		String birthtm = DEFAULT_BIRTHTM;
		int birthtz = DEFAULT_BIRTHTZ;
		String birthla = DEFAULT_BIRTHLA;
		String birthlg = DEFAULT_BIRTHLG;
		String photo = "";
		final List<Vendor> vendors = new ArrayList<>();

		User(String id) {
			this.id = id;
		}
	}

	record Vendor(String id, String userid, String vendor, String openid, String token) {
	}

	record Session(String token, String sid, String userId) {
	}

	static final class Contact {
		final String id;
		final String userId;
		String name;
		String birthdt;

		Contact(String id, String userId, String name, String birthdt) {
			this.id = id;
			this.userId = userId;
			this.name = name;
			this.birthdt = birthdt;
		}
	}

	record Photo(String name, String owner, byte[] bytes, String type) {
	}

	record Order(String id, String userId, String commid, int num, String total, String token) {
	}

	record Share(String id) {
	}

	private final Texts texts;
	private final SecureRandom random = new SecureRandom();
	private long nextUser = 10001;
	private long nextId = 1;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Contact> contacts = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new HashMap<>();
	private final Map<String, Share> sharesByDate = new HashMap<>();

	Backend(Texts texts) {
		this.texts = texts;
	}

	/** /user/registry.do acc, pwd, email, appid. */
	synchronized Map<String, Object> registry(StubServer.Call c) {
		String acc = c.param("acc");
		String pwd = c.param("pwd");
		String email = c.param("email").trim();
		if (acc.isBlank()) {
			throw new Fail("请输入用户名");
		}
		if (pwd.isEmpty()) {
			throw new Fail("请输入密码");
		}
		if (!EMAIL.matcher(email).matches()) {
			throw new Fail("邮箱格式不正确");
		}
		// Login takes either the name or the e-mail, so neither may match any account's name or e-mail.
		if (findByName(acc) != null || findByEmail(acc) != null) {
			throw new Fail("用户名已存在");
		}
		if (findByEmail(email) != null || findByName(email) != null) {
			throw new Fail("邮箱已被注册");
		}
		User u = new User(String.valueOf(nextUser++));
		u.acc = acc;
		u.email = email;
		u.pwd = pwd;
		users.put(u.id, u);
		return Json.obj("user", userJson(u));
	}

	/** /user/login.do acc (name or e-mail), pwd, appid: the user and a session cookie. */
	synchronized Map<String, Object> login(StubServer.Call c) {
		String acc = c.param("acc");
		String pwd = c.param("pwd");
		if (acc.isBlank()) {
			throw new Fail("请输入账号");
		}
		User u = findByName(acc);
		if (u == null) {
			u = findByEmail(acc.trim());
		}
		if (u == null || pwd.isEmpty() || !u.pwd.equalsIgnoreCase(pwd)) {
			throw new Fail("账号或密码错误");
		}
		return startSession(c, u);
	}

	/** /user/login3.do openid, vendor, appid: as login, for the account bound to that vendor and openid. */
	synchronized Map<String, Object> login3(StubServer.Call c) {
		String openid = c.param("openid");
		String vendor = c.param("vendor");
		if (openid.isEmpty()) {
			throw new Fail("缺少第三方账号");
		}
		for (User u : users.values()) {
			for (Vendor v : u.vendors) {
				if (v.vendor().equals(vendor) && v.openid().equals(openid)) {
					return startSession(c, u);
				}
			}
		}
		// LoginFragment matches this exact text to offer registration with the vendor.
		throw new Fail("账号不存在");
	}

	/** /user/vendor/bind.do userid, openid, vendor. */
	synchronized Map<String, Object> bind(StubServer.Call c) {
		User u = vendorUser(c);
		String openid = c.param("openid");
		String vendor = c.param("vendor");
		if (openid.isEmpty()) {
			throw new Fail("缺少第三方账号");
		}
		if (vendor.isEmpty()) {
			throw new Fail("缺少第三方平台");
		}
		for (User other : users.values()) {
			for (Vendor v : other.vendors) {
				if (v.vendor().equals(vendor) && v.openid().equals(openid)) {
					if (other != u) {
						throw new Fail("该第三方账号已绑定其他用户");
					}
					return Json.obj("user", userJson(u));
				}
			}
		}
		for (Vendor v : u.vendors) {
			if (v.vendor().equals(vendor)) {
				throw new Fail("已绑定该平台的其他账号");
			}
		}
		u.vendors.add(new Vendor(newId(), u.id, vendor, openid, token()));
		return Json.obj("user", userJson(u));
	}

	/** /user/vendor/unbind.do userid, openid, vendor (an empty openid matches any of that vendor). */
	synchronized Map<String, Object> unbind(StubServer.Call c) {
		User u = vendorUser(c);
		String openid = c.param("openid");
		String vendor = c.param("vendor");
		for (int i = 0; i < u.vendors.size(); i++) {
			Vendor v = u.vendors.get(i);
			if (v.vendor().equals(vendor) && (openid.isEmpty() || v.openid().equals(openid))) {
				u.vendors.remove(i);
				return Json.obj("user", userJson(u));
			}
		}
		throw new Fail("未绑定该平台");
	}

	/** /user/logout.do appid: ends the session the cookie names. */
	synchronized Map<String, Object> logout(StubServer.Call c) {
		Session s = session(c);
		sessions.remove(s.token());
		return Json.obj();
	}

	/** /user/changepwd.do oldpwd, newpwd; the user's other sessions end, this one stays. */
	synchronized Map<String, Object> changepwd(StubServer.Call c) {
		Session s = session(c);
		User u = users.get(s.userId());
		String oldpwd = c.param("oldpwd");
		String newpwd = c.param("newpwd");
		if (!u.pwd.equalsIgnoreCase(oldpwd)) {
			throw new Fail("原密码错误");
		}
		if (newpwd.isEmpty()) {
			throw new Fail("新密码不能为空");
		}
		u.pwd = newpwd;
		sessions.values().removeIf(o -> o.userId().equals(u.id) && !o.token().equals(s.token()));
		return Json.obj();
	}

	/** /user/forgotpwd.do email: an account must have it (no mail is sent here). */
	synchronized Map<String, Object> forgotpwd(StubServer.Call c) {
		String email = c.param("email").trim();
		if (email.isEmpty()) {
			throw new Fail("请输入邮箱");
		}
		User u = findByEmail(email);
		if (u == null) {
			throw new Fail("该邮箱未注册");
		}
		return Json.obj();
	}

	/** /user/info.do id. */
	synchronized Map<String, Object> info(StubServer.Call c) {
		User u = users.get(c.param("id"));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return Json.obj("user", userJson(u));
	}

	/**
	 * /user/edit.do id and any of acc, gender, birthdt, birthtm, birthtz, birthlg, birthla, photo, for the
	 * current user. Every given field is checked before any is stored. birthdt must be a date; a time sent
	 * under birthdt is refused (it belongs in birthtm).
	 */
	synchronized Map<String, Object> edit(StubServer.Call c) {
		User u = users.get(session(c).userId());
		String id = c.param("id");
		if (!id.isEmpty() && !id.equals(u.id)) {
			throw new Fail("无权修改");
		}
		boolean any = false;
		String acc = null;
		if (c.has("acc")) {
			acc = c.param("acc");
			if (acc.isBlank()) {
				throw new Fail("用户名不能为空");
			}
			User other = findByName(acc);
			if (other == null) {
				other = findByEmail(acc);
			}
			if (other != null && other != u) {
				throw new Fail("用户名已存在");
			}
			any = true;
		}
		Integer gender = null;
		if (c.has("gender")) {
			gender = switch (c.param("gender").trim()) {
			case "0" -> 0;
			case "1" -> 1;
			case "2" -> 2;
			default -> throw new Fail("性别无效");
			};
			any = true;
		}
		String birthdt = null;
		if (c.has("birthdt")) {
			birthdt = date(c.param("birthdt"));
			any = true;
		}
		String birthtm = null;
		if (c.has("birthtm")) {
			birthtm = time(c.param("birthtm"));
			any = true;
		}
		Integer birthtz = null;
		if (c.has("birthtz")) {
			String tz = c.param("birthtz").trim();
			if (!tz.matches("[-+]?[0-9]{1,2}") || Integer.parseInt(tz) < -12 || Integer.parseInt(tz) > 14) {
				throw new Fail("时区无效");
			}
			birthtz = Integer.parseInt(tz);
			any = true;
		}
		String birthlg = null;
		if (c.has("birthlg")) {
			birthlg = coordinate(c.param("birthlg"), 180, "经度无效");
			any = true;
		}
		String birthla = null;
		if (c.has("birthla")) {
			birthla = coordinate(c.param("birthla"), 90, "纬度无效");
			any = true;
		}
		String photo = null;
		if (c.has("photo")) {
			photo = photoPath(u, c.param("photo").trim());
			any = true;
		}
		if (!any) {
			throw new Fail("没有要修改的内容");
		}
		if (acc != null) {
			u.acc = acc;
		}
		if (gender != null) {
			u.gender = gender;
		}
		if (birthdt != null) {
			u.birthdt = birthdt;
		}
		if (birthtm != null) {
			u.birthtm = birthtm;
		}
		if (birthtz != null) {
			u.birthtz = birthtz;
		}
		if (birthlg != null) {
			u.birthlg = birthlg;
		}
		if (birthla != null) {
			u.birthla = birthla;
		}
		if (photo != null) {
			u.photo = photo;
		}
		return Json.obj("user", userJson(u));
	}

	/** /upload/photo.do multipart "file": stores the bytes for the current user. */
	synchronized Map<String, Object> uploadPhoto(StubServer.Call c) {
		User u = users.get(session(c).userId());
		StubServer.Part file = c.file();
		if (file == null || file.bytes().length == 0) {
			throw new Fail("请选择图片");
		}
		String type = imageType(file);
		String name;
		do {
			name = token().substring(0, 16) + extension(type);
		} while (photos.containsKey(name));
		photos.put(name, new Photo(name, u.id, file.bytes(), type));
		return Json.obj("file", name, "photo", PHOTO_PATH + name);
	}

	/** GET PHOTO_PATH + name; null when there is no such photo. */
	synchronized Photo photo(String name) {
		return photos.get(name);
	}

	/** /user/contact/list.do: the current user's saved list, oldest first. */
	synchronized Map<String, Object> contactList(StubServer.Call c) {
		String userId = session(c).userId();
		List<Object> list = new ArrayList<>();
		for (Contact k : contacts.values()) {
			if (k.userId.equals(userId)) {
				list.add(contactJson(k));
			}
		}
		return Json.obj("contacts", list);
	}

	/** /user/contact/add.do name, birthdt. */
	synchronized Map<String, Object> contactAdd(StubServer.Call c) {
		String userId = session(c).userId();
		String name = c.param("name").trim();
		if (name.isEmpty()) {
			throw new Fail("姓名不能为空");
		}
		String birthdt = date(c.param("birthdt"));
		Contact k = new Contact(newId(), userId, name, birthdt);
		contacts.put(k.id, k);
		return Json.obj("contact", contactJson(k));
	}

	/** /user/contact/edit.do id, birthdt (and a name, if one is given). */
	synchronized Map<String, Object> contactEdit(StubServer.Call c) {
		Contact k = ownContact(c);
		String birthdt = c.has("birthdt") ? date(c.param("birthdt")) : null;
		String name = c.has("name") ? c.param("name").trim() : null;
		if (name != null && name.isEmpty()) {
			throw new Fail("姓名不能为空");
		}
		if (birthdt == null && name == null) {
			throw new Fail("没有要修改的内容");
		}
		if (birthdt != null) {
			k.birthdt = birthdt;
		}
		if (name != null) {
			k.name = name;
		}
		return Json.obj("contact", contactJson(k));
	}

	/** /user/contact/del.do id. */
	synchronized Map<String, Object> contactDel(StubServer.Call c) {
		Contact k = ownContact(c);
		contacts.remove(k.id);
		return Json.obj();
	}

	/** /shop/commodity/list.do: the commodities of the data file. */
	synchronized Map<String, Object> commodityList(StubServer.Call c) {
		List<Object> list = new ArrayList<>();
		for (Texts.Commodity m : texts.commodities()) {
			list.add(Json.obj("id", m.id(), "prodid", m.prodid(), "name", m.name(), "price", m.price(), "pricecoin",
					m.pricecoin(), "desc", m.desc(), "count", m.count(), "expire", m.expire(), "available",
					m.available()));
		}
		return Json.obj("commodities", list);
	}

	/** /shop/order/create.do commid, num: an unpaid order, total = price x num. */
	synchronized Map<String, Object> orderCreate(StubServer.Call c) {
		String userId = session(c).userId();
		Texts.Commodity m = texts.commodity(c.param("commid").trim());
		if (m == null) {
			throw new Fail("商品不存在");
		}
		if (m.available().equals("0")) {
			throw new Fail("商品已下架");
		}
		String numText = c.param("num").trim();
		if (!numText.matches("[0-9]{1,6}") || Integer.parseInt(numText) < 1) {
			throw new Fail("购买数量无效");
		}
		int num = Integer.parseInt(numText);
		String total = new BigDecimal(m.price()).multiply(BigDecimal.valueOf(num)).toPlainString();
		Order o = new Order(newId(), userId, m.id(), num, total, token());
		return Json.obj("orders", List.of(Json.obj("id", o.id(), "commid", o.commid(), "num", o.num(), "total",
				o.total(), "token", o.token())));
	}

	/** /numerology/geturl.do date: the path of the share record for that birth date (one per date). */
	synchronized Map<String, Object> getUrl(StubServer.Call c) {
		String date = date(c.param("date"));
		Share s = sharesByDate.get(date);
		if (s == null) {
			s = new Share(newId());
			sharesByDate.put(date, s);
		}
		return Json.obj("url", SHARE_PATH + s.id());
	}

	private Map<String, Object> startSession(StubServer.Call c, User u) {
		Session s = new Session(token(), token().substring(0, 32).toUpperCase(Locale.ROOT), u.id);
		sessions.put(s.token(), s);
		// One header, the three cookies joined by ';' with no spaces: ByteArrayRequest splits it so.
		c.setCookie("__xy__userid=" + u.id + ";__xy__token=" + s.token() + ";JSESSIONID=" + s.sid());
		return Json.obj("user", userJson(u));
	}

	/** The session named by the __xy__token cookie; a __xy__userid cookie, when sent, must agree with it. */
	private Session sessionOrNull(StubServer.Call c) {
		Session s = sessions.get(c.cookie("__xy__token"));
		if (s == null || !users.containsKey(s.userId())) {
			return null;
		}
		String userId = c.cookie("__xy__userid");
		if (!userId.isEmpty() && !userId.equals(s.userId())) {
			return null;
		}
		return s;
	}

	private Session session(StubServer.Call c) {
		Session s = sessionOrNull(c);
		if (s == null) {
			throw new Fail(NOT_LOGGED_IN);
		}
		return s;
	}

	/** bind and unbind name the user by userid; when a session is sent it must be that user's. */
	private User vendorUser(StubServer.Call c) {
		User u = users.get(c.param("userid"));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		Session s = sessionOrNull(c);
		if (s != null && !s.userId().equals(u.id)) {
			throw new Fail("无权操作");
		}
		return u;
	}

	private Contact ownContact(StubServer.Call c) {
		String userId = session(c).userId();
		Contact k = contacts.get(c.param("id"));
		if (k == null || !k.userId.equals(userId)) {
			throw new Fail("联系人不存在");
		}
		return k;
	}

	private User findByName(String acc) {
		for (User u : users.values()) {
			if (u.acc.equals(acc)) {
				return u;
			}
		}
		return null;
	}

	private User findByEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/** The value edit.do stores as photo: a file this user uploaded (its name or its path), or "" for none. */
	private String photoPath(User u, String value) {
		if (value.isEmpty()) {
			return "";
		}
		String name = value.startsWith(PHOTO_PATH) ? value.substring(PHOTO_PATH.length()) : value;
		Photo p = photos.get(name);
		if (p == null || !p.owner().equals(u.id)) {
			throw new Fail("图片不存在");
		}
		return PHOTO_PATH + name;
	}

	private Map<String, Object> userJson(User u) {
		List<Object> vendors = new ArrayList<>();
		for (Vendor v : u.vendors) {
			vendors.add(Json.obj("userid", v.userid(), "id", v.id(), "vendor", v.vendor(), "openid", v.openid(), "token",
					v.token()));
		}
		// Types as UserBean.parse reads them: gender and birthtz numbers, everything else text.
		return Json.obj("id", u.id, "acc", u.acc, "photo", u.photo, "gender", u.gender, "birthdt", u.birthdt,
				"birthtm", u.birthtm, "birthtz", u.birthtz, "birthla", u.birthla, "birthlg", u.birthlg,
				"constellation", Json.obj("sun", sunLongitude(u.birthdt, u.birthtm, u.birthtz)), "vendors", vendors,
				"accesses", List.of());
	}

	private static Map<String, Object> contactJson(Contact k) {
		return Json.obj("id", k.id, "name", k.name, "birthdt", k.birthdt);
	}

	/**
	 * The sun's apparent ecliptic longitude in degrees, [0, 360), at a local birth date and time with a
	 * UTC offset of tz hours, by the low-precision solar formula (good to about 0.01 degree), as text
	 * with four decimals for SSUtils.getCon.
	 */
	static String sunLongitude(String birthdt, String birthtm, int tz) {
		LocalDateTime local = LocalDate.parse(birthdt, DATE).atTime(LocalTime.parse(birthtm));
		double millis = local.toInstant(ZoneOffset.ofHours(tz)).toEpochMilli();
		// days since J2000.0, 2000-01-01 12:00 UTC
		double d = (millis - 946728000000.0) / 86400000.0;
		double l = 280.460 + 0.9856474 * d;
		double g = Math.toRadians(normalize(357.528 + 0.9856003 * d));
		double lambda = normalize(l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double rounded = Math.round(lambda * 10000.0) / 10000.0;
		if (rounded >= 360.0) {
			rounded -= 360.0;
		}
		return String.format(Locale.ROOT, "%.4f", rounded);
	}

	private static double normalize(double degrees) {
		double x = degrees % 360.0;
		return x < 0 ? x + 360.0 : x;
	}

	/** A real calendar date written yyyy-MM-dd. */
	private static String date(String value) {
		String v = value.trim();
		try {
			LocalDate.parse(v, DATE);
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式错误");
		}
		if (v.length() != 10) {
			throw new Fail("日期格式错误");
		}
		return v;
	}

	/** H:mm or HH:mm:ss, stored as HH:mm:ss. */
	private static String time(String value) {
		Matcher m = TIME.matcher(value.trim());
		if (!m.matches()) {
			throw new Fail("时间格式错误");
		}
		return String.format(Locale.ROOT, "%02d:%s:%s", Integer.parseInt(m.group(1)), m.group(2),
				m.group(3) == null ? "00" : m.group(3));
	}

	/** A decimal within [-limit, limit], stored as sent. */
	private static String coordinate(String value, double limit, String message) {
		String v = value.trim();
		if (!DECIMAL.matcher(v).matches()) {
			throw new Fail(message);
		}
		double x = Double.parseDouble(v);
		if (Double.isNaN(x) || x < -limit || x > limit) {
			throw new Fail(message);
		}
		return v;
	}

	/** The type from the bytes' signature, else a generic one. */
	private static String imageType(StubServer.Part file) {
		byte[] b = file.bytes();
		if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
			return "image/jpeg";
		}
		if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static String extension(String type) {
		return switch (type) {
		case "image/jpeg" -> ".jpg";
		case "image/png" -> ".png";
		default -> ".bin";
		};
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private String token() {
		byte[] b = new byte[20];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
