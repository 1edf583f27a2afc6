// Stand-in for the law-search server (SOAP port http://m.legal-search.example/laws/SearchPort): answers
// loginVerify, searchClause, searchContent, selectCollect, addCollect and delCollect, each with the XML
// argument arg0 (page and page size in arg1/arg2), in the JSON shapes HttpClintGet and ResponseHandler read.
// Works for real on the small seed lawsearch-seed.json (keyword search with highlighted titles, the two
// sort orders, pages) and keeps one collection per user in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LawSearchServer extends SoapServer {
	public static final String HOST = "m.legal-search.example";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One seed entry: db is the result tab it belongs to (chl, jit, lar, nbk); flag the abolish state. */
	static class Law {
		String rid, db, kind, title, pub, date, file, flag, text;
	}

	static class Seed {
		List<Law> laws;
	}

	private final List<Law> laws;
	/** user name -> collected laws by rid, in the order they were added (the collection id is the rid) */
	private final Map<String, LinkedHashMap<String, Law>> collections = new HashMap<String, LinkedHashMap<String, Law>>();

	public LawSearchServer(int port) throws IOException {
		super(port);
		try (Reader r = seed("lawsearch-seed.json")) {
			laws = GSON.fromJson(r, Seed.class).laws;
		}
	}

	@Override
	protected synchronized String handle(String path, String method, Map<String, String> params,
			Map<String, String> header) {
		if (!path.endsWith("/laws/SearchPort")) {
			throw new IllegalArgumentException("no such service: " + path);
		}
		Map<String, String> a = arg(params.get("arg0"));
		String name = a.get("name"), pwd = a.get("pwd");
		if (name.isEmpty() || pwd.isEmpty() || "null".equals(name) || "null".equals(pwd)) {
			return json("result", false, "msg", "用户名或密码为空");
		}
		int page = Math.max(1, num(params.get("arg1"), 1)), size = Math.max(1, num(params.get("arg2"), 10));
		if ("loginVerify".equals(method)) {
			String uptime = "";
			for (Law l : laws) {
				uptime = l.date.compareTo(uptime) > 0 ? l.date : uptime;
			}
			return json("result", true, "appurl", "", "uptime",
					uptime.substring(0, 4) + "-" + uptime.substring(4, 6) + "-" + uptime.substring(6));
		} else if ("searchClause".equals(method)) {
			return searchClause(name, a.get("dbn"), a.get("keyword"), a.get("sorts"), page, size);
		} else if ("searchContent".equals(method)) {
			Law l = find(a.get("fileName"), a.get("rid"));
			if (l == null) {
				return json("result", false, "msg", "没有找到该法规");
			}
			Map<String, Object> news = news(name, l, l.title);
			news.put("data", l.text);
			return json("result", true, "keyword", a.get("keyword"), "meassage", list(map("news", news)));
		} else if ("selectCollect".equals(method)) {
			List<Law> mine = new ArrayList<Law>(collection(name).values());
			Collections.reverse(mine); // 最近加入的在前
			if ("2".equals(a.get("sorts"))) {
				sortByDate(mine);
			}
			List<Object> out = new ArrayList<Object>();
			for (Law l : page(mine, page, size)) {
				out.add(map("cid", l.rid, "title", l.title, "pub", l.pub, "titleDate", l.date, "fileName", l.file,
						"flagfilename", l.flag));
			}
			return json("result", true, "meassage", list(map("count", String.valueOf(mine.size()), "list",
					list(map("news", out)))));
		} else if ("addCollect".equals(method)) {
			Law l = find(a.get("fileName"), "");
			if (l == null) {
				return json("result", "0");
			}
			return json("result", collection(name).put(l.rid, l) == null ? "1" : "2");
		} else if ("delCollect".equals(method)) {
			return json("result", collection(name).remove(a.get("uid")) != null ? "1" : "0");
		}
		throw new IllegalArgumentException("no such method: " + method);
	}

	/** dbn "" or "law" searches every tab; each keyword (split on blanks) must be in the title or the text. */
	private String searchClause(String name, String dbn, String keyword, String sorts, int page, int size) {
		List<String> words = new ArrayList<String>();
		for (String w : keyword.split("[\\s\u3000]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		List<Law> hits = new ArrayList<Law>();
		for (Law l : laws) {
			boolean ok = dbn.isEmpty() || "law".equals(dbn) || dbn.equals(l.db);
			String plain = l.title + l.text.replaceAll("<[^>]*>", "");
			for (String w : words) {
				ok &= plain.contains(w);
			}
			if (ok) {
				hits.add(l);
			}
		}
		if ("2".equals(sorts)) {
			sortByDate(hits);
		}
		List<Object> out = new ArrayList<Object>();
		for (Law l : page(hits, page, size)) {
			String title = l.title;
			if (!words.isEmpty()) {
				StringBuilder re = new StringBuilder();
				for (String w : words) {
					re.append(re.length() == 0 ? "" : "|").append(Pattern.quote(w));
				}
				title = Pattern.compile(re.toString()).matcher(title).replaceAll("<font color=#CC0000>$0</font>");
			}
			out.add(news(name, l, title));
		}
		return json("result", true, "meassage", list(map("count", String.valueOf(hits.size()), "keyword", keyword,
				"list", list(map("news", out)))));
	}

	private Map<String, Object> news(String name, Law l, String title) {
		return map("rid", l.rid, "rjs0", title, "rjs10", l.pub, "rjs5", l.date, "rjs8", l.file, "rjs11", l.flag,
				"iscollect", collection(name).containsKey(l.rid) ? l.rid : "0");
	}

	private Law find(String file, String rid) {
		for (Law l : laws) {
			if (l.file.equals(file)) {
				return l;
			}
		}
		for (Law l : laws) {
			if (l.rid.equals(rid)) {
				return l;
			}
		}
		return null;
	}

	private LinkedHashMap<String, Law> collection(String name) {
		LinkedHashMap<String, Law> c = collections.get(name);
		if (c == null) {
			collections.put(name, c = new LinkedHashMap<String, Law>());
		}
		return c;
	}

	/** 按发布时间，新的在前 */
	private static void sortByDate(List<Law> list) {
		Collections.sort(list, new Comparator<Law>() {
			public int compare(Law x, Law y) {
				return y.date.compareTo(x.date);
			}
		});
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		long from = (long) (page - 1) * size;
		return from >= list.size() ? new ArrayList<T>() : list.subList((int) from, (int) Math.min(list.size(), from + size));
	}

	/** The child elements' texts of the arg0 document, unescaped; missing ones are "". Tolerates unescaped markup. */
	static Map<String, String> arg(String xml) {
		Map<String, String> m = new HashMap<String, String>();
		for (String k : new String[] {"name", "pwd", "dbn", "keyword", "sorts", "fileName", "rid", "uid"}) {
			Matcher mt = Pattern.compile("<" + k + ">(.*?)</" + k + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
			m.put(k, mt.find() ? mt.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&").trim() : "");
		}
		return m;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static List<Object> list(Object o) {
		List<Object> l = new ArrayList<Object>();
		l.add(o);
		return l;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String json(Object... kv) {
		return GSON.toJson(map(kv));
	}

	/**
	 * Starts a server on a free port and points HOST at it in the system property stubs.hosts (other entries
	 * are kept).
	 */
	public static LawSearchServer startForTests() throws IOException {
		LawSearchServer s = new LawSearchServer(0);
		s.start();
		mapHost(HOST, s.port());
		return s;
	}

	/** java stubserver.LawSearchServer [port]  (default 18081) */
	public static void main(String[] args) throws IOException {
		LawSearchServer s = new LawSearchServer(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
		s.start();
		System.out.println("LawSearchServer on 127.0.0.1:" + s.port());
	}
}
