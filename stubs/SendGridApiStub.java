// Stand-in for the SendGrid Web API v3, for the README and the tests: serves /v3/<path> from in-memory
// collections seeded from stubs/seed.json. Run: java -cp "target/lib/*" stubs/SendGridApiStub.java <port>
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import org.json.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SendGridApiStub {
	// paths (collection|alias), list member (- = root array), id member, paging kind:size, members required
	// on POST (- = read-only), members holding email addresses; fields left out are -
	static final String[] RULES = { "user/profile", "alerts - id - type,email_to email_to",
		"suppression/invalid_emails,suppression/spam_reports,suppression/blocks,asm/suppressions,categories - email",
		"suppression/bounces - email offset:500", "suppression/unsubscribes|asm/suppressions/global - email - recipient_emails recipient_emails",
		"senders,marketing/senders - id - nickname,from/email,reply_to/email,address,city,country from/email,reply_to/email",
		"user/scheduled_sends - batch_id - batch_id,status", "api_keys result api_key_id - name", "asm/groups - id - name",
		"contactdb/segments segments id - name,conditions", "contactdb/lists lists id - name",
		"contactdb/custom_fields custom_fields id - name,type", "contactdb/reserved_fields reserved_fields name",
		"contactdb/recipients recipients id page:100 email email", "campaigns result id offset:10 title",
		"marketing/segments/2.0 results id - name,query_dsl", "marketing/singlesends,marketing/lists result id next:100 name",
		"marketing/field_definitions custom_fields id - name,field_type", "messages messages msg_id offset:10",
		"teammates result username - email email", "templates,access_settings/activity,marketing/contacts,marketing/contacts/exports result id" };
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	static class Fail extends RuntimeException {
		final int code; final String field;
		Fail(int code, String field, String message) { super(message); this.code = code; this.field = field; }
	}

	JSONObject data;
	// the request being answered: method, query parameters, body; and the status to answer with
	HttpExchange x;
	String m;
	Map<String, String> q;
	Object body;
	int code;

	public static HttpServer start(int port) throws Exception {
		SendGridApiStub stub = new SendGridApiStub();
		stub.data = new JSONObject(Files.readString(Path.of("stubs/seed.json")));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v3/", stub::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Listening on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	synchronized void handle(HttpExchange x) throws IOException {
		Object out;
		this.x = x;
		code = 200;
		try {
			out = answer();
		} catch (RuntimeException e) {
			Fail f = e instanceof Fail g ? g : new Fail(400, null, String.valueOf(e.getMessage()));
			code = f.code;
			out = new JSONObject().put("errors", List.of(Map.of("field", JSONObject.wrap(f.field), "message", f.getMessage())));
		}
		byte[] b = out == null ? new byte[0] : out.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(code, b.length > 0 ? b.length : -1);
		x.getResponseBody().write(b);
		x.close();
	}

	Object done(int status, Object out) {
		code = status;
		return out;
	}

	Object answer() throws IOException {
		String text = new String(x.getRequestBody().readAllBytes(), UTF_8), raw = x.getRequestURI().getRawQuery();
		// Any Bearer token without spaces is accepted here, unlike SendGrid, which answers 401 to
		// an API key it did not issue.
		if (!String.valueOf(x.getRequestHeaders().getFirst("Authorization")).matches("Bearer \\S+")) throw new Fail(401, null, "authorization required");
		String p = x.getRequestURI().getPath().substring(3).replaceAll("/+", "/").replaceAll("^/|/$", "");
		m = x.getRequestMethod();
		q = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] a = kv.split("=", 2);
			q.merge(URLDecoder.decode(a[0], UTF_8), URLDecoder.decode(a.length > 1 ? a[1] : "", UTF_8), (o, n) -> o + "," + n);
		}
		body = text.isBlank() ? new JSONObject() : new JSONTokener(text).nextValue();
		if (p.matches("(.*/)?stats")) return stats(p);
		String[] r = rule(p), rest = p.substring(r[0].length()).replaceFirst("^/", "").split("/", 2);
		if (r[2].equals("-") && data.opt(r[1]) instanceof JSONObject o) return o;
		JSONArray list = coll(r);
		boolean all = rest[0].isEmpty(), write = m.matches("POST|PUT|PATCH");
		int i = all ? -1 : find(list, r[3], rest[0], true);
		if (rest.length > 1) return sub(list.getJSONObject(i), rest[1]);
		if (all && write && r[0].equals("contactdb/recipients")) return recipients(list);
		if (all && write && r[0].equals("asm/suppressions/global")) {
			check(r, true);
			for (Object e : ((JSONObject) body).getJSONArray("recipient_emails"))
				if (find(list, "email", e.toString(), false) < 0) list.put(new JSONObject().put("email", e).put("created", now()));
			return done(201, body);
		}
		if ((all ? !m.matches("GET|POST") : m.equals("POST")) || write && r[5].equals("-")) throw new Fail(405, null, "method not allowed");
		if (all) return m.equals("GET") ? list(r, data.get(r[1]), records(list, q)) : create(r, list);
		JSONObject rec = list.getJSONObject(i);
		if (m.equals("DELETE")) {
			list.remove(i);
			return done(204, null);
		}
		if (write) {
			check(r, false);
			((JSONObject) body).remove(r[3]);
			merge(rec, (JSONObject) body);
		}
		return r[2].equals("-") && !r[3].equals("id") ? new JSONArray().put(rec) : rec;
	}

	// The rule of the longest path p starts with: that path, its collection, then the rule's fields.
	static String[] rule(String p) {
		String[] r = null;
		for (String line : RULES) {
			String[] l = (line + " - - - - -").split(" ", 2);
			for (String t : l[0].split(",")) for (String k : t.split("\\|"))
				if ((p + "/").startsWith(k + "/") && (r == null || k.length() > r[0].length())) r = (k + " " + t.split("\\|")[0] + " " + l[1]).split(" ");
		}
		if (r == null) throw missing();
		return r;
	}

	// The records of a rule's collection, which starts empty when the seed has none.
	JSONArray coll(String[] r) {
		Object s = data.opt(r[1]);
		if (s == null) data.put(r[1], s = r[2].equals("-") ? new JSONArray() : new JSONObject().put(r[2], new JSONArray()));
		return s instanceof JSONObject o ? o.getJSONArray(r[2]) : (JSONArray) s;
	}

	static int find(JSONArray list, String key, String id, boolean must) {
		for (int i = 0; i < list.length(); i++) if (String.valueOf(list.getJSONObject(i).opt(key)).equalsIgnoreCase(id)) return i;
		if (must) throw missing();
		return -1;
	}

	static Fail missing() { return new Fail(404, null, "resource not found"); }

	static long now() { return System.currentTimeMillis() / 1000; }

	// Query parameters filter on the member of that name (or its singular); start_time/end_time on "created".
	static List<JSONObject> records(JSONArray list, Map<String, String> q) {
		List<JSONObject> out = new ArrayList<>();
		list.forEach(o -> out.add((JSONObject) o));
		q.forEach((k, v) -> {
			String f = k.endsWith("s") && out.stream().noneMatch(o -> o.has(k)) ? k.substring(0, k.length() - 1) : k;
			out.removeIf(o -> k.endsWith("_time") ? (o.optLong("created") - Long.parseLong(v)) * (k.startsWith("start") ? 1 : -1) < 0
				: o.has(f) && !Arrays.asList(v.split(",")).contains(String.valueOf(o.get(f))));
		});
		return out;
	}

	int num(String k, int def) {
		return Math.max(Integer.parseInt(q.getOrDefault(k, "" + def)), k.matches("offset|page_token") ? 0 : 1);
	}

	Object list(String[] r, Object store, List<JSONObject> recs) {
		String[] pg = (r[4] + ":0").split(":");
		int total = recs.size(), n = num(pg[0].equals("offset") ? "limit" : "page_size", pg[1].equals("0") ? total + 1 : Integer.parseInt(pg[1]));
		int from = pg[0].equals("page") ? (num("page", 1) - 1) * n : pg[0].equals("-") ? 0 : num(pg[0].equals("next") ? "page_token" : "offset", 0);
		JSONArray page = new JSONArray(recs.subList(Math.min(from, total), (int) Math.min((long) from + n, total)));
		if (r[2].equals("-")) return page;
		JSONObject out = store instanceof JSONObject o ? new JSONObject(o, JSONObject.getNames(o)) : new JSONObject();
		out.put(r[2], page);
		if (pg[0].equals("page")) out.put("recipient_count", total);
		if (pg[0].equals("next")) out.put("_metadata", new JSONObject().put("count", total).putOpt("next", from + n >= total ? null
			: "http://" + x.getRequestHeaders().getFirst("Host") + x.getRequestURI().getPath() + "?page_size=" + n + "&page_token=" + (from + n)));
		return out;
	}

	// 400 for a required member missing (on insert) or a member holding what is not an email address
	void check(String[] r, boolean insert) {
		for (int k = 5; k < 7; k++) for (String f : r[k].split(",")) {
			Object v = ((JSONObject) body).optQuery("/" + f);
			if (k == 5 && insert && !f.equals("-") && (JSONObject.NULL.equals(v) || v.toString().isBlank())) throw new Fail(400, f, f + " is required");
			if (k == 6 && v != null) for (Object e : v instanceof JSONArray a ? a : List.of(v))
				if (!String.valueOf(e).matches(EMAIL)) throw new Fail(400, f, "invalid email address: " + e);
		}
	}

	static void merge(JSONObject to, JSONObject from) {
		for (String k : from.keySet()) {
			if (from.get(k) instanceof JSONObject o && to.opt(k) instanceof JSONObject t) merge(t, o);
			else to.put(k, from.get(k));
		}
	}

	// New id: the next number where ids are numbers, a teammate's user name, else the given or a random one.
	Object create(String[] r, JSONArray list) {
		check(r, true);
		JSONObject b = (JSONObject) body;
		String k = r[3];
		long max = 0;
		for (Object o : list) max = Math.max(max, ((JSONObject) o).optLong(k));
		if (list.optQuery("/0/" + k) instanceof Number) b.put(k, max + 1);
		else if (k.equals("username")) b.put(k, b.getString("email").split("@")[0]);
		else if (!b.has(k)) b.put(k, UUID.randomUUID().toString());
		list.put(b);
		return done(201, b);
	}

	// contactdb/recipients POST and PATCH: an array of recipients, matched by email.
	Object recipients(JSONArray list) {
		JSONArray in = (JSONArray) body, ids = new JSONArray(), errors = new JSONArray(), bad = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject b = in.getJSONObject(i);
			String email = b.optString("email").toLowerCase(), id = Base64.getUrlEncoder().encodeToString(email.getBytes(UTF_8));
			if (!email.matches(EMAIL)) {
				errors.put(new JSONObject().put("message", "Invalid email.").put("error_indices", List.of(i)));
				bad.put(i);
				continue;
			}
			int at = find(list, "id", id, false);
			b.put("id", id).put("email", email).put("updated_at", now());
			if (at < 0) list.put(b.put("created_at", now()));
			else merge(list.getJSONObject(at), b);
			ids.put(id);
		}
		return done(201, new JSONObject().put("error_count", errors.length()).put("error_indices", bad).put("persisted_recipients", ids).put("errors", errors));
	}

	// A legacy list holds recipient_ids; a segment, the recipients whose fields equal its conditions' values.
	static boolean member(JSONObject group, JSONObject rec) {
		if (!group.has("conditions")) return group.optJSONArray("recipient_ids", new JSONArray()).toList().contains(rec.getString("id"));
		for (Object o : group.getJSONArray("conditions")) if (!rec.optString(((JSONObject) o).getString("field")).equalsIgnoreCase(((JSONObject) o).getString("value"))) return false;
		return true;
	}

	// <list or segment>/{id}/recipients, asm/groups/{id}/suppressions, campaigns/{id}/schedules[/now]
	Object sub(JSONObject rec, String sub) {
		if (sub.equals("recipients") && m.equals("GET")) {
			String[] r = rule("contactdb/recipients");
			List<JSONObject> recs = records(coll(r), q);
			recs.removeIf(o -> !member(rec, o));
			return list(r, null, recs);
		}
		if (sub.equals("suppressions") && m.equals("GET"))
			return new JSONArray(records(coll(rule("asm/suppressions")), Map.of("group_id", rec.get("id").toString())).stream().map(o -> o.get("email")).toList());
		if (!sub.matches("schedules(/now)?") || !rec.has("title") || sub.endsWith("now") && !m.equals("POST")) throw missing();
		if (m.equals("GET") && !rec.has("send_at")) throw new Fail(404, null, "campaign is not scheduled");
		if (m.equals("GET")) return new JSONObject(rec, "send_at");
		if (m.equals("DELETE")) {
			rec.put("status", "Draft").remove("send_at");
			return done(204, null);
		}
		JSONObject b = (JSONObject) body;
		if (!sub.endsWith("now") && !b.has("send_at")) throw new Fail(400, "send_at", "send_at is required");
		rec.put("send_at", sub.endsWith("now") ? now() : b.getLong("send_at")).put("status", "Scheduled");
		return done(m.equals("POST") ? 201 : 200, new JSONObject(rec, "id", sub.endsWith("now") ? "-" : "send_at", "status"));
	}

	// A row per date from start_date to end_date with that date's entries (of the categories or subusers named).
	Object stats(String p) {
		if (!q.containsKey("start_date")) throw new Fail(400, "start_date", "start_date is required");
		LocalDate d = LocalDate.parse(q.get("start_date")), end = q.containsKey("end_date") ? LocalDate.parse(q.get("end_date")) : LocalDate.now();
		String names = q.getOrDefault("categories", q.get("subusers"));
		List<JSONObject> src = records(data.optJSONArray(p, new JSONArray()), names == null ? Map.of() : Map.of("name", names));
		JSONArray out = new JSONArray();
		for (; !end.isBefore(d); d = d.plusDays(1)) {
			JSONArray day = new JSONArray();
			for (JSONObject e : src) if (e.getString("date").equals(d.toString())) day.put(new JSONObject(e, "type", "name", "metrics"));
			out.put(new JSONObject().put("date", d.toString()).put("stats", day));
		}
		return out;
	}
}
