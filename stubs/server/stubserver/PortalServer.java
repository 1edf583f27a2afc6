// Stand-in for the association portal's SOAP services at /services/<Service> (UserService, RnewsService,
// LogService, TrainService, JobService, ZylyService): checks the AuthHeaderCS header, decrypts the encrypted
// parameters of login and update, works on its own in-memory copy of portal-seed.json and answers the JSON each
// screen parses, AES-encrypted and Base64-encoded as AsyncSoapRequestUtils expects. It also serves what its
// replies link to: pictures (GET /pic/<name>.png, QR codes /pic/qr/<jno>.png), the lawyer page a QR code points
// at (/lawyer/<jno>), news pages (/news/<rid>), notice attachments (/files/<rid>-<n>.html), course handouts
// (/files/<tid>.pdf) and the update package that appUpdate names (a stand-in file, not signed like the app).
// Links are built from the address the request was sent to.
package stubserver;

import com.encrypt.AES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * handle checks the decrypted Username and Password headers and decrypts every parameter of login
 * and update. It then passes "Service.method" to call, whose cases read or change the in-memory
 * copy of the seed and the per-user maps of read items, collected posts, verification codes and
 * sent texts, and it returns the reply AES-encrypted. handle, the account, sms and log accessors
 * and the page and PDF builders are synchronized on the server, so that state changes one request
 * at a time. Items carry yflag "1" until markRead records them for the user named by uid, and
 * paged lists count pageNo from 0. Every link is built with baseUrl(), and get serves the
 * pictures, pages and files those links name.
 */
public class PortalServer extends SoapServer {
	static final String KEY = "AES_KEY_PLACEHOLDER";
	private final JsonObject db;
	/** username -> rids the user has opened (detailLog); unread items carry yflag "1". */
	private final Map<String, Set<String>> read = new HashMap<>();
	private final Map<String, Set<String>> collects = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), outbox = new HashMap<>();
	private final List<String> log = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 8000;

	public PortalServer(int port) throws IOException {
		super(port);
		try (Reader r = seed("portal-seed.json")) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** Standalone: java ... stubserver.PortalServer [port]; default port 18080. */
	public static void main(String[] args) throws IOException {
		PortalServer s = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		s.start();
		System.out.println("Portal stand-in listening; start the app with -Dstubs.hosts=api.portal.example=127.0.0.1:" + s.port());
	}

	/** In-process start for tests: a free port, and stubs.hosts maps api.portal.example to it. */
	public static PortalServer startLocal() throws IOException {
		PortalServer s = new PortalServer(0);
		s.start();
		mapHost("api.portal.example", s.port());
		return s;
	}

	/** The last text message the server "sent" to a phone number (verification code, new password). */
	public synchronized String sms(String phone) {
		return outbox.get(phone);
	}

	/** The LogService calls received so far, each as "LogService.method {params}". */
	public synchronized List<String> log() {
		return new ArrayList<>(log);
	}

	/** A copy of a user's record (user name or id), with "subs" the boards and notice types the user subscribed to. */
	public synchronized JsonObject account(String user) {
		JsonObject u = user(user);
		if (u == null) {
			return null;
		}
		JsonObject copy = u.deepCopy();
		copy.add("subs", new com.google.gson.Gson().toJsonTree(subs(u)));
		return copy;
	}

	@Override
	protected synchronized String handle(String path, String method, Map<String, String> p, Map<String, String> header) throws Exception {
		if (!"admin".equals(dec(header.get("Username"))) || !"SOAP_PASSWORD_PLACEHOLDER".equals(dec(header.get("Password")))) {
			throw new SecurityException("authentication failed");
		}
		if ("login".equals(method) || "update".equals(method)) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				e.setValue(dec(e.getValue()));
			}
		}
		return AES.encryptToBase64(call(path + "." + method.trim(), p).toString(), KEY);
	}

	private static String dec(String s) throws Exception {
		return s == null || s.trim().isEmpty() ? "" : AES.decryptFromBase64(s, KEY);
	}

	private JsonElement call(String m, Map<String, String> p) {
		switch (m) {
		// ---------------- UserService ----------------
		case "UserService.login": {
			JsonObject u = user(v(p, "uname"));
			if (u == null || !s(u, "password").equals(v(p, "password"))
					|| !(v(p, "parnt").isEmpty() || s(u, "parnt").equals(v(p, "parnt")))) {
				return obj("result", "1", "msg", "用户名或密码错误");
			}
			return obj("result", "0", "id", s(u, "id"), "username", s(u, "username"), "xm", s(u, "xm"), "parnt", s(u, "parnt"),
					"photo", pic(s(u, "photo")), "password", s(u, "password"), "enable", s(u, "enable"), "status", s(u, "status"));
		}
		case "UserService.checkPhoneNum": {
			String phone = v(p, "phoneNum");
			if (byMobile(phone) == null) {
				return obj("result", "1", "msg", "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			sendSms(phone, "您的验证码是" + code);
			return obj("result", "0", "msg", "验证码已发送，请注意查收");
		}
		case "UserService.resetPass": {
			String phone = v(p, "phoneNum");
			JsonObject u = byMobile(phone);
			if (u == null || !v(p, "code").equals(codes.get(phone))) {
				return obj("result", "1", "msg", "验证码错误");
			}
			codes.remove(phone);
			String pwd = "Pw" + String.format("%06d", random.nextInt(1000000));
			u.addProperty("password", pwd);
			u.addProperty("status", "0"); // 新密码登录后须修改
			sendSms(phone, "您的新密码是" + pwd);
			return obj("result", "0", "msg", "新密码已通过短信发送，请登录后修改密码");
		}
		case "UserService.changePassword": {
			JsonObject u = user(v(p, "uname"));
			if (u == null || !s(u, "password").equals(v(p, "password"))) {
				return obj("result", "1", "msg", "原始密码错误");
			}
			u.addProperty("password", v(p, "newpassword"));
			u.addProperty("status", "1");
			return obj("result", "0", "msg", "修改成功");
		}
		case "UserService.appUpdate": {
			JsonObject ver = db.getAsJsonObject("version").deepCopy();
			ver.addProperty("path", baseUrl() + s(ver, "path"));
			return obj("result", "0", "content", ver);
		}
		case "UserService.getUserInfo": {
			JsonObject u = user(v(p, "uid"));
			if (u == null) {
				return obj("result", "1", "msg", "未查到此用户");
			}
			JsonObject info = u.getAsJsonObject("info").deepCopy();
			if ("20".equals(s(u, "parnt"))) {
				info.add("wdfs", items(u, "29"));
				info.add("zbcy", items(u, "25"));
			} else {
				info.add("jnotes", items(u, "11"));
			}
			info.addProperty("result", "0");
			return info;
		}
		case "UserService.isWanshan": {
			JsonObject u = user(v(p, "uid"));
			if (u == null) {
				return obj("result", "1", "isws", "1");
			}
			String isws = "0";
			for (JsonElement f : db.getAsJsonObject("required").getAsJsonArray(s(u, "parnt"))) {
				if (s(u.getAsJsonObject("info"), f.getAsString()).isEmpty()) {
					isws = "1";
				}
			}
			return obj("result", "0", "isws", isws);
		}
		case "UserService.update": {
			JsonObject u = user(v(p, "id"));
			String attr = v(p, "attrName"), value = v(p, "value");
			if (u == null || attr.isEmpty()) {
				return obj("error", "1");
			}
			if ("ywzc".equals(attr)) { // 业务专长按编号提交，保存名称
				value = ywzcNames(value);
			}
			JsonObject info = u.getAsJsonObject("info");
			JsonElement old = info.get(attr);
			if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber() && value.matches("-?\\d+")) {
				info.addProperty(attr, Long.parseLong(value));
			} else {
				info.addProperty(attr, value);
			}
			if ("xm".equals(attr) && "10".equals(s(u, "parnt"))) {
				u.addProperty("xm", value);
			}
			return obj("error", "0");
		}
		case "UserService.updateInfo": {
			JsonObject item = JsonParser.parseString(v(p, "attrJson")).getAsJsonObject();
			JsonObject u = user(s(item, "xid"));
			if (u == null) {
				return obj("error", "1");
			}
			JsonArray list = u.getAsJsonArray("items");
			String id = s(item, "id");
			if (id.isEmpty()) {
				id = String.valueOf(nextId++);
				item.addProperty("id", id);
				list.add(item);
			} else {
				JsonObject old = find(list, "id", id);
				if (old == null) {
					return obj("error", "1");
				}
				for (Map.Entry<String, JsonElement> e : item.entrySet()) {
					old.add(e.getKey(), e.getValue());
				}
			}
			return obj("error", "0", "id", id);
		}
		case "UserService.deleteInfo": {
			for (JsonElement u : db.getAsJsonArray("users")) {
				JsonArray list = u.getAsJsonObject().getAsJsonArray("items");
				JsonObject item = find(list, "id", v(p, "id"));
				if (item != null) {
					list.remove(item);
					return obj("error", "0");
				}
			}
			return obj("error", "1");
		}
		case "UserService.getYwzcList":
			return db.getAsJsonArray("ywzc").deepCopy();
		case "UserService.searchLawyer": {
			List<JsonObject> hits = filter(db.getAsJsonArray("lawyers"), l -> s(l, "lawname").contains(v(p, "lawname"))
					&& (v(p, "sex").isEmpty() || s(l, "xb").equals(v(p, "sex"))) && s(l, "jno").contains(v(p, "jno"))
					&& s(l, "firmname").contains(v(p, "firmname")));
			JsonArray content = new JsonArray();
			for (JsonObject l : page(hits, p)) {
				content.add(lawyer(l));
			}
			return obj("result", "0", "msg", "查询成功", "count", hits.size(), "content", content);
		}
		case "UserService.searchLawfirm": {
			List<JsonObject> hits = filter(db.getAsJsonArray("firms"), f -> s(f, "xm").contains(v(p, "firmname"))
					&& s(f, "jidno").contains(v(p, "jidno")) && (v(p, "cid").isEmpty() || s(f, "cid").equals(v(p, "cid"))));
			JsonArray content = new JsonArray();
			for (JsonObject f : page(hits, p)) {
				content.add(obj("sid", f.get("sid").getAsInt(), "cname", s(f, "cname"), "jidno", s(f, "jidno"),
						"jstatus", s(f, "jstatus"), "xm", s(f, "xm")));
			}
			return obj("result", "0", "msg", "查询成功", "count", hits.size(), "content", content);
		}
		case "UserService.getFirmInfo": {
			JsonObject f = find(db.getAsJsonArray("firms"), "sid", v(p, "sid"));
			if (f == null) {
				return obj("result", "1", "msg", "未找到该律所");
			}
			JsonObject c = f.deepCopy();
			JsonArray hh = new JsonArray(), qt = new JsonArray();
			for (JsonObject l : filter(db.getAsJsonArray("lawyers"), l -> s(l, "firmname").equals(s(f, "xm")))) {
				("1".equals(s(l, "partner")) ? hh : qt).add(lawyer(l));
			}
			c.add("hhlist", hh);
			c.add("qtlist", qt);
			return obj("result", "0", "msg", "查询成功", "content", c);
		}
		case "UserService.getUpdateDataDate":
			return obj("result", "0", "msg", "", "udate", s(db, "udate"));
		case "UserService.getUERcodeByJno":
			return find(db.getAsJsonArray("lawyers"), "jno", v(p, "jno")) == null ? obj("result", "1", "msg", "未找到该律师")
					: obj("result", "0", "cPath", baseUrl() + "/pic/qr/" + v(p, "jno") + ".png");
		// ---------------- RnewsService ----------------
		case "RnewsService.getIndexPic":
			return obj("msg", "0", "path", pic("start"));
		case "RnewsService.getIndexY":
			return obj("result", "0", "content", arr(obj("type", "001", "yflag", unread(news(n -> is(n, "hy")), "rid", p)),
					obj("type", "002", "yflag", unread(news(n -> is(n, "tz")), "rid", p))));
		case "RnewsService.getOIndexY":
			return obj("result", "0", "content", arr(obj("type", "001", "yflag", unread(list("jobs"), "eid", p)),
					obj("type", "002", "yflag", unread(list("rms"), "sid", p))));
		case "RnewsService.getScrollPic": {
			JsonArray content = new JsonArray();
			for (JsonObject n : news(n -> is(n, "hy") && n.has("pics"))) {
				if (content.size() < 5) {
					content.add(obj("rid", s(n, "rid"), "titles", s(n, "titles"), "pics", pics(n)));
				}
			}
			return obj("msg", "0", "content", content);
		}
		case "RnewsService.getHyInfoList":
			return list(news(n -> is(n, "hy")), p, "");
		case "RnewsService.getTzList":
			return list(news(n -> is(n, "tz")), p, "");
		case "RnewsService.getTzListByType":
			return list(news(n -> is(n, "tz") && s(n, "type").equals(v(p, "type"))), p, v(p, "type"));
		case "RnewsService.getBsznList":
			return list(news(n -> is(n, "bszn")), p, "");
		case "RnewsService.getRnewsListByCid":
			return list(news(n -> is(n, "gy") && s(n, "cid").equals(v(p, "cid"))), p, "");
		case "RnewsService.searchInfo": {
			String key = v(p, "key");
			List<JsonObject> hits = news(n -> (is(n, "hy") || is(n, "tz") || is(n, "bszn") || is(n, "gy"))
					&& !key.isEmpty() && (s(n, "titles").contains(key) || s(n, "contents").contains(key)));
			return list(hits, p, "");
		}
		case "RnewsService.XhjjInfo": {
			String type = v(p, "type");
			if ("010".equals(type)) { // 三个职位名称
				List<String> names = new ArrayList<>();
				for (String t : new String[] {"011", "012", "013"}) {
					names.add(s(xhjj(t), "titles"));
				}
				return obj("msg", "0", "content", String.join(",", names));
			}
			JsonObject n = xhjj(type);
			return n.size() == 0 ? obj("msg", "1") : obj("msg", "0", "content",
					obj("rid", s(n, "rid"), "titles", s(n, "titles"), "contents", s(n, "contents")));
		}
		case "RnewsService.getPublicInfo":
			return db.getAsJsonObject("public").deepCopy();
		case "RnewsService.getDetail": {
			JsonObject n = find(db.getAsJsonArray("news"), "rid", v(p, "rid"));
			return n == null ? obj("msg", "1", "result", "1") : obj("msg", "0", "result", "0", "content", detail(n));
		}
		case "RnewsService.getNewsByFlag": {
			List<JsonObject> hits = news(n -> s(n, "flag").equals(v(p, "flag")) && !v(p, "flag").isEmpty());
			return hits.isEmpty() ? obj("result", "1", "msg", "暂无数据") : obj("result", "0", "msg", "0", "content", detail(hits.get(0)));
		}
		case "RnewsService.getNewsPageByFlag": {
			List<JsonObject> hits = news(n -> is(n, "reward") && s(n, "flag").equals(v(p, "flag")));
			JsonArray content = new JsonArray();
			for (JsonObject n : page(hits, p)) {
				content.add(obj("rid", s(n, "rid"), "titles", s(n, "titles"), "author", s(n, "author"), "contents", s(n, "contents"),
						"yflag", Integer.parseInt(yflag(n, "rid", p)), "top", s(n, "top"), "important", s(n, "important"),
						"url", "", "adate", s(n, "adate"), "appdate", s(n, "appdate"), "type", s(n, "flag")));
			}
			return obj("result", "0", "msg", "0", "pageSize", v(p, "size"), "pNo", v(p, "pageNo"),
					"total", String.valueOf(hits.size()), "content", content);
		}
		// ---------------- TrainService ----------------
		case "TrainService.searchTrain": {
			String from = digits(v(p, "ttime")), to = digits(v(p, "etime"));
			JsonArray content = new JsonArray();
			for (JsonObject t : filter(db.getAsJsonArray("trainings"), t -> s(t, "type").equals(v(p, "type"))
					&& s(t, "ttitle").contains(v(p, "ttitle")) && (from.isEmpty() || digits(s(t, "ttime")).compareTo(from) >= 0)
					&& (to.isEmpty() || digits(s(t, "ttime")).compareTo(to) <= 0))) {
				JsonObject row = obj("yflag", yflag(t, "tid", p), "status", trainStatus(t), "myStatus", myStatus(t, v(p, "uid")));
				for (String k : new String[] {"tid", "ttitle", "tpost", "ttime", "etime", "fbtime", "tvalue", "tteacher", "ttype"}) {
					row.addProperty(k, s(t, k));
				}
				JsonObject r = reg(t, v(p, "uid"));
				row.addProperty("iscar", r == null ? "" : s(r, "iscar"));
				row.addProperty("ishotel", r == null ? "" : s(r, "ishotel"));
				content.add(row);
			}
			return obj("msg", content.size() > 0 ? "0" : "1", "content", content);
		}
		case "TrainService.detail": {
			JsonObject t = find(db.getAsJsonArray("trainings"), "tid", v(p, "tid"));
			if (t == null) {
				return obj("msg", "1");
			}
			String uid = v(p, "uid"), my = myStatus(t, uid), status = trainStatus(t);
			JsonObject u = user(uid), r = reg(t, uid);
			markRead(p, s(t, "tid"));
			String join = "0", info = "";
			if (u == null) {
				join = "1";
				info = "请先登录";
			} else if (r != null) {
				join = "1";
				info = "您已报名本次培训，请勿重复报名。";
			} else if (!"0".equals(status)) {
				join = "1";
				info = "本次培训报名已截止";
			}
			JsonObject c = t.deepCopy();
			c.remove("reg");
			c.remove("done");
			c.add("fj", "2".equals(s(t, "ttype")) ? arr(obj("name", s(t, "ttitle") + ".pdf", "path", baseUrl() + "/files/" + s(t, "tid") + ".pdf"))
					: new JsonArray());
			String open = r != null && "0".equals(s(r, "state")) && "0".equals(status) ? "0" : "1";
			for (Object[] kv : new Object[][] {{"status", status}, {"myStatus", my}, {"canjion", join}, {"leave", open}, {"cancle", open},
					{"iscar", r == null ? "" : s(r, "iscar")}, {"ishotel", r == null ? "" : s(r, "ishotel")}, {"tlimittime", s(t, "tlimittime")},
					{"ylme", String.valueOf(t.has("reg") ? t.getAsJsonObject("reg").size() : 0)}}) {
				c.addProperty((String) kv[0], (String) kv[1]);
			}
			return obj("msg", "0", "join", join, "info", info, "content", c);
		}
		case "TrainService.jionTrain": {
			JsonObject a = JsonParser.parseString(v(p, "bmJson")).getAsJsonObject();
			JsonObject t = find(db.getAsJsonArray("trainings"), "tid", s(a, "tid"));
			String uid = s(a, "uid");
			if (t == null || user(uid) == null || !t.has("reg")) {
				return obj("msg", "1", "info", "报名失败");
			}
			JsonObject regs = t.getAsJsonObject("reg");
			if (regs.has(uid)) {
				return obj("msg", "1", "info", "您已报名本次培训，请勿重复报名。");
			}
			if (!"0".equals(trainStatus(t))) {
				return obj("msg", "2", "info", "本次培训报名已截止");
			}
			if (!s(t, "tlimit").isEmpty() && regs.size() >= Integer.parseInt(s(t, "tlimit"))) {
				return obj("msg", "3", "info", "本次培训名额已满");
			}
			regs.add(uid, obj("state", "0", "iscar", s(a, "iscar"), "ishotel", s(a, "ishotel")));
			return obj("msg", "0", "info", "报名成功");
		}
		case "TrainService.leave":
		case "TrainService.deleteTrainLawyer": {
			JsonObject t = find(db.getAsJsonArray("trainings"), "tid", v(p, "tid"));
			JsonObject r = t == null ? null : reg(t, v(p, "uid"));
			if (r == null || !"0".equals(s(r, "state")) || !"0".equals(trainStatus(t))) {
				return obj("msg", "1", "info", r == null ? "您未报名本次培训" : "当前不能办理");
			}
			if (m.endsWith(".leave")) {
				if (v(p, "reason").isEmpty()) {
					return obj("msg", "2", "info", "请填写请假理由");
				}
				r.addProperty("state", "1");
				r.addProperty("reason", v(p, "reason"));
				return obj("msg", "0", "info", "请假成功");
			}
			t.getAsJsonObject("reg").remove(v(p, "uid"));
			return obj("msg", "0", "info", "取消报名成功");
		}
		case "TrainService.WPEnd": {
			JsonObject t = find(db.getAsJsonArray("trainings"), "tid", v(p, "tid"));
			if (t == null || user(v(p, "uid")) == null || !"2".equals(s(t, "ttype"))) {
				return obj("msg", "1");
			}
			JsonArray done = t.getAsJsonArray("done");
			if (!done.contains(new JsonPrimitive(v(p, "uid")))) {
				done.add(v(p, "uid"));
			}
			return obj("msg", "0");
		}
		case "TrainService.searchMyCourse": {
			JsonArray content = new JsonArray();
			int wlpx = 0, xcpx = 0;
			for (JsonObject t : filter(db.getAsJsonArray("trainings"), t -> "3".equals(myStatus(t, v(p, "uid"))))) {
				JsonObject row = new JsonObject();
				for (String k : new String[] {"tid", "ttitle", "tpost", "ttime", "fbtime", "tvalue", "tteacher", "ttype"}) {
					row.addProperty(k, s(t, k));
				}
				content.add(row);
				if ("2".equals(s(t, "ttype"))) {
					wlpx += Integer.parseInt(s(t, "tvalue"));
				} else {
					xcpx += Integer.parseInt(s(t, "tvalue"));
				}
			}
			return obj("msg", content.size() > 0 ? "0" : "1", "tname", now().substring(0, 4) + "年度培训", "wlpx", wlpx, "xcpx", xcpx,
					"qgpx", 0, "content", content);
		}
		case "TrainService.getSpTypes": {
			JsonArray content = arr(obj("cFirstCategoryId", "", "cFirstCategoryName", "全部"));
			for (JsonElement e : db.getAsJsonArray("videoTypes")) {
				JsonObject c = e.getAsJsonObject(), first = obj("cFirstCategoryId", s(c, "cFirstCategoryId"), "cFirstCategoryName", s(c, "cFirstCategoryName"));
				JsonArray slist = arr(obj("cFirstCategoryId", s(c, "cFirstCategoryId"), "cSecondCategoryId", "", "cSecondCategoryName", "全部"));
				for (JsonElement sub : c.getAsJsonArray("slist")) {
					JsonObject sc = sub.getAsJsonObject().deepCopy();
					sc.addProperty("cFirstCategoryId", s(c, "cFirstCategoryId"));
					slist.add(sc);
				}
				first.add("slist", slist);
				content.add(first);
			}
			return obj("msg", "0", "content", content);
		}
		case "TrainService.getSpListNew": {
			List<JsonObject> hits = filter(db.getAsJsonArray("videos"), c -> (v(p, "cFirstCategoryId").isEmpty() || s(c, "c1").equals(v(p, "cFirstCategoryId")))
					&& (v(p, "cSecondCategoryId").isEmpty() || s(c, "c2").equals(v(p, "cSecondCategoryId"))));
			JsonArray content = new JsonArray();
			for (JsonObject c : page(hits, p)) {
				content.add(obj("id", s(c, "cId"), "cId", s(c, "cId"), "title", s(c, "title"), "atime", s(c, "atime")));
			}
			return obj("msg", "0", "total", String.valueOf(hits.size()), "pageSize", v(p, "size"), "content", content);
		}
		// ---------------- JobService ----------------
		case "JobService.searchJob":
			return obj("msg", "0", "result", 0, "content", posts(filter(list("jobs"), j -> s(j, "ename").contains(v(p, "ename"))
					&& picked(j, "epost", p) && picked(j, "eprops", p)), "eid", p));
		case "JobService.searchRms":
			return obj("msg", "0", "result", 0, "content", posts(filter(list("rms"), r -> picked(r, "syear", p)
					&& picked(r, "spost", p) && picked(r, "sprops", p)), "sid", p));
		case "JobService.getTsInfo": {
			JsonObject u = user(v(p, "uid"));
			JsonArray content = u == null ? new JsonArray() : "10".equals(s(u, "parnt"))
					? posts(filter(list("jobs"), j -> "1".equals(s(j, "send"))), "eid", p) : posts(filter(list("rms"), r -> "1".equals(s(r, "send"))), "sid", p);
			return obj("msg", content.size() > 0 ? "0" : "1", "content", content);
		}
		case "JobService.getCollectJob": {
			JsonArray content = posts(filter(list("jobs"), j -> collected(p).contains(s(j, "eid"))), "eid", p);
			return obj("msg", content.size() > 0 ? "0" : "1", "content", content);
		}
		case "JobService.getCollectRms": {
			JsonArray content = posts(filter(list("rms"), r -> collected(p).contains(s(r, "sid"))), "sid", p);
			return obj("msg", content.size() > 0 ? "0" : "1", "content", content);
		}
		case "JobService.addcollect": {
			String id = v(p, "seid");
			if (user(v(p, "uid")) == null || find(list("jobs"), "eid", id) == null && find(list("rms"), "sid", id) == null) {
				return obj("error", "2");
			}
			return obj("error", collected(p).add(id) ? "0" : "1");
		}
		case "JobService.getJobDetail": {
			JsonObject j = find(list("jobs"), "eid", v(p, "id"));
			if (j == null) {
				return obj("result", "1");
			}
			markRead(p, v(p, "id"));
			JsonObject d = posts(arr(j), "eid", p).get(0).getAsJsonObject();
			d.addProperty("result", "0");
			return d;
		}
		case "JobService.getRmsDetail": {
			JsonObject r = find(list("rms"), "sid", v(p, "id"));
			if (r == null) {
				return obj("result", "1");
			}
			markRead(p, v(p, "id"));
			JsonObject d = posts(arr(r), "sid", p).get(0).getAsJsonObject(), poster = user(s(r, "uid"));
			JsonObject info = poster == null ? new JsonObject() : poster.getAsJsonObject("info").deepCopy();
			List<String> notes = new ArrayList<>();
			for (JsonElement i : poster == null ? new JsonArray() : items(poster, "11")) {
				notes.add(s(i.getAsJsonObject(), "bgxx").replace("#%", " "));
			}
			info.addProperty("jnotes", String.join("；", notes));
			info.addProperty("photo", pic(poster == null ? "" : s(poster, "photo")));
			info.addProperty("uid", s(r, "uid"));
			d.add("user", info);
			d.addProperty("result", "0");
			return d;
		}
		// ---------------- ZylyService ----------------
		case "ZylyService.getDyTzType": {
			JsonObject u = user(v(p, "uid"));
			JsonArray content = new JsonArray();
			for (String type : subs(u)) {
				if (type.startsWith("00")) {
					content.add(obj("id", String.valueOf(content.size() + 1), "lfid", v(p, "uid"), "type", type, "parnt", v(p, "parnt")));
				}
			}
			return obj("msg", u == null ? "1" : "0", "content", content);
		}
		case "ZylyService.getZywyhList": {
			List<String> mine = subs(user(v(p, "uid")));
			JsonArray content = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("boards")) {
				JsonObject b = e.getAsJsonObject().deepCopy();
				b.addProperty("isdy", mine.contains(s(b, "type")) ? "0" : "1");
				content.add(b);
			}
			return obj("msg", "0", "content", content);
		}
		case "ZylyService.updateDyInfo": {
			JsonObject u = user(v(p, "uid"));
			JsonArray types = new JsonArray();
			try {
				for (JsonElement e : JsonParser.parseString(v(p, "content")).getAsJsonArray()) {
					types.add(s(e.getAsJsonObject(), "type"));
				}
			} catch (RuntimeException e) {
				return obj("msg", "1");
			}
			if (u == null) {
				return obj("msg", "2");
			}
			db.getAsJsonObject("subs").add(s(u, "username"), types);
			return obj("msg", "0");
		}
		case "ZylyService.getZylyInfo": {
			JsonObject u = user(v(p, "uid"));
			boolean mine = "0".equals(v(p, "sign"));
			if (mine && u == null) {
				return obj("msg", "1");
			}
			List<String> subs = subs(u);
			JsonArray content = new JsonArray();
			for (JsonObject n : page(news(n -> is(n, "zyly") && s(n, "queue").equals(v(p, "queue")) && (!mine || subs.contains(s(n, "type")))), p)) {
				content.add(obj("rid", s(n, "rid"), "titles", s(n, "titles"), "author", s(n, "author"), "appdate", s(n, "appdate"), "important", s(n, "important"),
						"top", s(n, "top"), "type", s(n, "type"), "yflag", yflag(n, "rid", p), "files", "", "pics", "", "contents", s(n, "contents")));
			}
			return obj("msg", "0", "content", content);
		}
		// ---------------- LogService ----------------
		case "LogService.detailLog":
		case "LogService.saveModLog":
		case "LogService.saveUserLog": {
			if (m.endsWith(".detailLog")) { // 打开过的内容记为已读
				markRead(p, v(p, "rid"));
			}
			log.add(m + " " + p);
			return obj("result", "0");
		}
		default:
			throw new UnsupportedOperationException("no such method: " + m);
		}
	}

	// ---------------- data helpers ----------------

	private static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A search filter chosen from a list: no value matches all, else the field must equal it. */
	private static boolean picked(JsonObject o, String k, Map<String, String> p) {
		return v(p, k).isEmpty() || s(o, k).equals(v(p, k));
	}

	private static boolean is(JsonObject n, String cat) {
		return cat.equals(s(n, "cat"));
	}

	/** A JsonObject from key/value pairs; values may be String, Number or JsonElement. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object val = kv[i + 1];
			o.add((String) kv[i], val instanceof JsonElement ? (JsonElement) val
					: val instanceof Number ? new JsonPrimitive((Number) val) : new JsonPrimitive(String.valueOf(val)));
		}
		return o;
	}

	private static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<JsonObject> filter(JsonArray list, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list) {
			if (test.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** One page: pageNo counts from 0, size items per page (all when size is missing). */
	private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
		int size = v(p, "size").isEmpty() ? Math.max(all.size(), 1) : Integer.parseInt(v(p, "size"));
		int from = (v(p, "pageNo").isEmpty() ? 0 : Integer.parseInt(v(p, "pageNo"))) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** A user by user name or id. */
	private JsonObject user(String key) {
		JsonObject u = find(db.getAsJsonArray("users"), "username", key);
		return u != null || key.isEmpty() ? u : find(db.getAsJsonArray("users"), "id", key);
	}

	private JsonObject byMobile(String phone) {
		return phone.isEmpty() ? null : find(db.getAsJsonArray("users"), "mobile", phone);
	}

	private void sendSms(String phone, String text) {
		outbox.put(phone, text);
		System.out.println("[portal sms] " + phone + ": " + text);
	}

	private JsonArray items(JsonObject u, String bglx) {
		JsonArray a = new JsonArray();
		for (JsonObject i : filter(u.getAsJsonArray("items"), i -> bglx.equals(s(i, "bglx")))) {
			a.add(i.deepCopy());
		}
		return a;
	}

	/** "1,3" (specialty ids) to "民事,公司"; a value that is not a list of known ids stays as it is. */
	private String ywzcNames(String value) {
		List<String> names = new ArrayList<>();
		for (String id : value.split(",")) {
			JsonObject y = find(db.getAsJsonArray("ywzc"), "cid", id.trim());
			if (y == null) {
				return value;
			}
			names.add(s(y, "cname"));
		}
		return String.join(",", names);
	}

	private JsonObject lawyer(JsonObject l) {
		return obj("uid", s(l, "uid"), "jno", s(l, "jno"), "lawname", s(l, "lawname"), "xb", s(l, "xb"),
				"firmname", s(l, "firmname"), "jstatus", s(l, "jstatus"), "szm", s(l, "szm"),
				"photo", pic("lawyer-" + s(l, "jno")), "ercode", baseUrl() + "/pic/qr/" + s(l, "jno") + ".png");
	}

	private String pic(String name) {
		return baseUrl() + "/pic/" + name + ".png";
	}

	private JsonArray list(String name) {
		return db.getAsJsonArray(name);
	}

	/** News items of the seed, pinned ones first, then newest first. */
	private List<JsonObject> news(Predicate<JsonObject> test) {
		List<JsonObject> l = filter(db.getAsJsonArray("news"), test);
		l.sort(Comparator.comparing((JsonObject n) -> s(n, "top")).thenComparing(n -> s(n, "appdate")).reversed());
		return l;
	}

	private JsonObject xhjj(String type) {
		List<JsonObject> l = news(n -> is(n, "xhjj") && s(n, "type").equals(type));
		return l.isEmpty() ? new JsonObject() : l.get(0);
	}

	/** "1" when the user named by uid has not opened the item yet, else "0" (also when nobody is logged in). */
	private String yflag(JsonObject n, String idKey, Map<String, String> p) {
		JsonObject u = user(v(p, "uid").isEmpty() ? v(p, "uname") : v(p, "uid"));
		return u != null && !read.getOrDefault(s(u, "username"), new HashSet<>()).contains(s(n, idKey)) ? "1" : "0";
	}

	private String unread(Iterable<? extends JsonElement> items, String idKey, Map<String, String> p) {
		for (JsonElement n : items) {
			if ("1".equals(yflag(n.getAsJsonObject(), idKey, p))) {
				return "1";
			}
		}
		return "0";
	}

	/** The paged list reply (AllNotice / IndustryTrends shape). */
	private JsonObject list(List<JsonObject> hits, Map<String, String> p, String type) {
		JsonArray content = new JsonArray();
		for (JsonObject n : page(hits, p)) {
			content.add(obj("rid", s(n, "rid"), "titles", s(n, "titles"), "appdate", s(n, "appdate"), "top", s(n, "top"),
					"important", s(n, "important"), "yflag", yflag(n, "rid", p), "type", s(n, "type")));
		}
		return obj("msg", "0", "total", hits.size(), "pageSize", v(p, "size").isEmpty() ? hits.size() : Integer.parseInt(v(p, "size")),
				"type", type, "content", content);
	}

	private JsonArray pics(JsonObject n) {
		JsonArray a = new JsonArray();
		if (n.has("pics")) {
			for (JsonElement name : n.getAsJsonArray("pics")) {
				a.add(obj("title", s(n, "titles"), "path", pic(name.getAsString())));
			}
		}
		return a;
	}

	private JsonObject detail(JsonObject n) {
		return obj("rid", s(n, "rid"), "titles", s(n, "titles"), "author", s(n, "author"), "appdate", s(n, "appdate"),
				"url", baseUrl() + "/news/" + s(n, "rid"), "contents", s(n, "contents"), "files", files(n), "pics", pics(n));
	}

	/** A notice's attachments, each served as a page at /files/<rid>-<n>.html. */
	private JsonArray files(JsonObject n) {
		JsonArray a = new JsonArray();
		JsonArray files = n.has("files") ? n.getAsJsonArray("files") : new JsonArray();
		for (int i = 0; i < files.size(); i++) {
			a.add(obj("name", s(files.get(i).getAsJsonObject(), "name"), "path", baseUrl() + "/files/" + s(n, "rid") + "-" + (i + 1) + ".html"));
		}
		return a;
	}

	// ---------------- training, job and subscription helpers ----------------

	private static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** The digits of a date ("2027-01-15" or "2027年01月15日") as yyyyMMdd, "" when it has none. */
	private static String digits(String date) {
		String d = date.replaceAll("\\D", "");
		return d.length() >= 8 ? d.substring(0, 8) : d;
	}

	/** "0" open for sign-up, "1" sign-up closed, "2" finished, from the training's dates and now. */
	private static String trainStatus(JsonObject t) {
		String now = now(), limit = s(t, "tlimittime").isEmpty() ? s(t, "ttime") : s(t, "tlimittime");
		return now.compareTo(s(t, "etime")) > 0 ? "2" : !"2".equals(s(t, "ttype")) && now.compareTo(limit) > 0 ? "1" : "0";
	}

	private static JsonObject reg(JsonObject t, String uid) {
		return t.has("reg") && t.getAsJsonObject("reg").has(uid) ? t.getAsJsonObject("reg").getAsJsonObject(uid) : null;
	}

	/** 3 trained; small trainings: 0 signed up, 1 on leave, 4 not signed up; others: 4 not trained. */
	private static String myStatus(JsonObject t, String uid) {
		if (t.has("done") && t.getAsJsonArray("done").contains(new JsonPrimitive(uid))) {
			return "3";
		}
		JsonObject r = reg(t, uid);
		return r == null ? "4" : "1".equals(s(r, "state")) ? "1" : "2".equals(trainStatus(t)) ? "3" : "0";
	}

	private void markRead(Map<String, String> p, String id) {
		JsonObject u = user(v(p, "uid"));
		if (u != null) {
			read.computeIfAbsent(s(u, "username"), k -> new HashSet<>()).add(id);
		}
	}

	/** Ids of the jobs and résumés the user (uid) has collected. */
	private Set<String> collected(Map<String, String> p) {
		JsonObject u = user(v(p, "uid"));
		return collects.computeIfAbsent(u == null ? "" : s(u, "username"), k -> new HashSet<>());
	}

	/** Copies of jobs (idKey "eid") or résumés ("sid", with the poster's name as "user"), marked for the user (uid). */
	private JsonArray posts(Iterable<? extends JsonElement> list, String idKey, Map<String, String> p) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			if ("sid".equals(idKey)) {
				JsonObject poster = user(s(o, "uid"));
				o.addProperty("user", poster == null ? "" : s(poster, "xm"));
			}
			o.addProperty("isCollect", collected(p).contains(s(o, idKey)) ? "1" : "0");
			o.addProperty("yflag", yflag(o, idKey, p));
			a.add(o);
		}
		return a;
	}

	private List<String> subs(JsonObject u) {
		List<String> l = new ArrayList<>();
		if (u != null && db.getAsJsonObject("subs").has(s(u, "username"))) {
			for (JsonElement e : db.getAsJsonObject("subs").getAsJsonArray(s(u, "username"))) {
				l.add(e.getAsString());
			}
		}
		return l;
	}

	// ---------------- pictures and pages ----------------

	@Override
	protected void get(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/pic/qr/") && path.endsWith(".png")) {
				String jno = path.substring(8, path.length() - 4);
				BitMatrix m = new QRCodeWriter().encode(baseUrl() + "/lawyer/" + jno, BarcodeFormat.QR_CODE, 300, 300);
				BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 300; y++) {
					for (int x = 0; x < 300; x++) {
						img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
					}
				}
				send(ex, 200, "image/png", png(img));
			} else if (path.startsWith("/pic/") && path.endsWith(".png")) {
				// a plain picture, its colour taken from the name
				BufferedImage img = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
				int rgb = path.hashCode() & 0x7F7F7F | 0x404040;
				for (int y = 0; y < 270; y++) {
					for (int x = 0; x < 480; x++) {
						img.setRGB(x, y, (x / 60 + y / 60) % 2 == 0 ? rgb : rgb + 0x202020);
					}
				}
				send(ex, 200, "image/png", png(img));
			} else if (path.equals(versionPath())) {
				// the update package appUpdate names: a stand-in file, not an APK signed like the app
				send(ex, 200, "application/vnd.android.package-archive", ("stand-in update package " + path).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && path.endsWith(".pdf")) {
				byte[] pdf = coursePdf(path.substring(7, path.length() - 4));
				if (pdf == null) {
					super.get(ex);
				} else {
					send(ex, 200, "application/pdf", pdf);
				}
			} else if (path.startsWith("/lawyer/") || path.startsWith("/news/") || path.matches("/files/\\d+-\\d+\\.html")) {
				String html = html(path);
				if (html == null) {
					super.get(ex);
				} else {
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				super.get(ex);
			}
		} catch (com.google.zxing.WriterException e) {
			throw new IOException(e);
		}
	}

	private synchronized String versionPath() {
		return s(db.getAsJsonObject("version"), "path");
	}

	/** The lawyer page a QR code points at, a news page or a notice's attachment; null when there is no such item. */
	private synchronized String html(String path) {
		String id = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/files/")) {
			String[] ri = id.substring(0, id.length() - 5).split("-");
			JsonObject n = find(db.getAsJsonArray("news"), "rid", ri[0]);
			JsonArray files = n != null && n.has("files") ? n.getAsJsonArray("files") : new JsonArray();
			int i = Integer.parseInt(ri[1]) - 1;
			if (i < 0 || i >= files.size()) {
				return null;
			}
			JsonObject f = files.get(i).getAsJsonObject();
			return "<html><head><meta charset=\"utf-8\"><title>" + esc(s(f, "name")) + "</title></head><body>" + s(f, "contents") + "</body></html>";
		}
		if (path.startsWith("/lawyer/")) {
			JsonObject l = find(db.getAsJsonArray("lawyers"), "jno", id);
			return l == null ? null : "<html><head><meta charset=\"utf-8\"><title>律师详细信息</title></head><body><h3>" + esc(s(l, "lawname"))
					+ "</h3><p>执业证号：" + esc(s(l, "jno")) + "</p><p>执业机构：" + esc(s(l, "firmname"))
					+ "</p><p>执业状态：" + esc(s(l, "jstatus")) + "</p></body></html>";
		}
		JsonObject n = find(db.getAsJsonArray("news"), "rid", id);
		return n == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + esc(s(n, "titles")) + "</title></head><body><h3>"
				+ esc(s(n, "titles")) + "</h3>" + s(n, "contents") + "</body></html>";
	}

	/** The course handout of a net training: a small PDF with one page per "pages" of the training. */
	private synchronized byte[] coursePdf(String tid) {
		JsonObject t = find(db.getAsJsonArray("trainings"), "tid", tid);
		if (t == null || !t.has("pages")) {
			return null;
		}
		int pages = t.get("pages").getAsInt();
		List<String> objs = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			String text = "BT /F1 24 Tf 72 720 Td (Course " + tid + " - page " + (i + 1) + " of " + pages + ") Tj ET";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
