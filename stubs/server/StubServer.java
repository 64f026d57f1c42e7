// Stand-in for the app's backend (test helper, not the real server): a small HTTP server with the
// endpoints of /interface/... kept in memory. The app keeps its hard-coded URLs and reaches this
// server as an HTTP proxy (http.proxyHost/http.proxyPort, see useAsProxy), so requests arrive in
// absolute form ("POST http://203.0.113.10:8080/interface/user/login HTTP/1.1") and are routed by
// path; every host is served the same data.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.Store.Article;
import server.Store.Comment;
import server.Store.Great;
import server.Store.Group;
import server.Store.Member;
import server.Store.Promote;
import server.Store.Sport;
import server.Store.Stat;
import server.Store.Sum;
import server.Store.User;

public class StubServer {

	public final Store store = new Store();
	private final HttpServer http;

	private StubServer(HttpServer http) {
		this.http = http;
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			final StubServer s = new StubServer(http);
			s.store.seed();
			http.createContext("/", ex -> s.handle(ex));
			http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Points java.net and the app's HTTP clients (ProxySelectorRoutePlanner) at the stand-in as HTTP proxy. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("StubServer listening on 127.0.0.1:" + s.getPort());
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = Multipart.readAll(ex.getRequestBody());
			byte[] file = store.files.get(path);
			if (file != null && ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
				ex.getResponseHeaders().set("Content-Type", contentType(path));
				send(ex, 200, "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : file);
				return;
			}
			if (!path.startsWith("/interface/") && !path.equals("/app/test_api.php")) {
				send(ex, 404, ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Multipart p = Multipart.parse(ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), body);
			JSONObject reply;
			synchronized (store) {
				reply = dispatch(path, p);
			}
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			send(ex, reply == null ? 404 : 200,
					JSON.toJSONString(reply == null ? fail("unknown interface " + path) : reply)
							.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	private static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("respCode", "0");
		o.put("data", data);
		return o;
	}

	private static JSONObject fail(String code, String message) {
		JSONObject o = new JSONObject(true);
		o.put("respCode", code);
		o.put("data", message);
		return o;
	}

	private static JSONObject fail(String message) {
		return fail("1", message);
	}

	private static <T> List<T> page(List<T> list, Multipart p, int defaultSize) {
		int size = p.getInt("pageSize") > 0 ? p.getInt("pageSize") : defaultSize;
		int number = Math.max(1, p.getInt("pageNumber"));
		int from = Math.min(list.size(), (number - 1) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	// ---- endpoints

	private JSONObject dispatch(String path, Multipart p) {
		switch (path) {
		case "/interface/user/sendMsgForReg":
			return ok(store.newSmsCode(p.get("mobile")));
		case "/interface/user/sendMsgForRestPass": {
			User u = store.findUserByMobileOrUsername(p.get("mobile"));
			if (u == null) {
				return fail("40", "invalid phone");
			}
			return ok("code:" + store.newSmsCode(p.get("mobile")) + ",uid:" + u.id);
		}
		case "/interface/user/setNewPass": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			if (p.get("newUserPass").length() == 0) {
				return fail("password is empty");
			}
			u.password = p.get("newUserPass");
			return ok("password changed");
		}
		case "/interface/user/reg":
			return reg(p, p.get("username"), p.get("password"));
		case "/app/test_api.php":
			if (!"usr_register".equals(p.get("api"))) {
				return fail("unknown api");
			}
			return reg(p, p.get("usr_name"), p.get("passowrd"));
		case "/interface/user/login": {
			User u = store.findUserByUsername(p.get("username"));
			if (u == null || !u.password.equals(p.get("password"))) {
				return fail("wrong account or password");
			}
			return ok(loginData(u));
		}
		case "/interface/user/register":
			return thirdPartyRegister(p);
		case "/interface/user/addUserExt": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			setProfile(u, p);
			u.profileDone = true;
			JSONObject d = new JSONObject(true);
			d.put("id", u.id);
			d.put("nick_name", u.nick_name);
			d.put("sex", u.sex);
			d.put("head_img_url", u.head_img_url);
			d.put("age", u.age);
			d.put("height", u.height);
			d.put("weight", u.weight);
			d.put("target_ka", u.target_ka);
			d.put("target_step", u.target_step);
			d.put("target_jumps", u.target_jumps);
			return ok(d);
		}
		case "/interface/user/addUser": {
			Group g = store.findGroup(p.getInt("gid"));
			if (g == null) {
				return fail("group not found");
			}
			if (store.findUserByUsername(p.get("username")) != null) {
				return fail("account exists");
			}
			User u = store.addUser(p.get("username"), p.get("password"), "");
			setProfile(u, p);
			store.addMember(u.id, g.id, true);
			return ok(userJson(u));
		}
		case "/interface/user/editUserTargetStep":
		case "/interface/user/editUserTargetKa": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			if (path.endsWith("Step")) {
				u.target_step = p.getInt("target_step");
			} else {
				u.target_ka = p.getInt("target_ka");
			}
			return ok(userJson(u));
		}
		case "/interface/user/editUserExt":
		case "/interface/user/updateUser": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			if (path.endsWith("editUserExt")) {
				setProfile(u, p);
			} else {
				setContact(u, p);
			}
			return ok(userJson(u));
		}
		case "/interface/user/getAllCountryUserDesc": {
			List<Stat> ranked = store.ranking(store.users, p.get("orderby"), true);
			return ok(rankData(page(ranked, p, 15)));
		}
		case "/interface/user/getGroupMainUserDesc":
		case "/interface/group_main/getGroupMainDesc": {
			Group g = store.findGroup(p.getInt("gid"));
			if (g == null) {
				return fail("group not found");
			}
			List<Stat> ranked = store.ranking(store.membersOf(g.id), p.get("orderby"), false);
			return ok(rankData(page(ranked, p, 20)));
		}
		case "/interface/user/getGroupMainUserInfo": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			String orderby = p.get("orderby");
			Group g = p.getInt("gid") > 0 ? store.findGroup(p.getInt("gid")) : null;
			List<User> among = g != null ? store.membersOf(g.id) : store.users;
			Stat mine = store.stat(u);
			int ranking = 0;
			if (mine.records > 0) {
				for (Stat st : store.ranking(among, orderby, true)) {
					ranking++;
					if (st.user == u) {
						break;
					}
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("percentNum", store.percentNum(u, among, orderby));
			d.put("jumps_speed", mine.jumps_speed);
			d.put("jumps_num", mine.jumps_num);
			d.put("ranking", ranking);
			return ok(d);
		}
		case "/interface/group_main/addGroupMain": {
			User u = store.findUserById(p.getInt("uid"));
			if (u == null) {
				return fail("user not found");
			}
			if (p.get("name").trim().length() == 0) {
				return fail("group name is empty");
			}
			Group g = store.addGroup(u.id, p.get("name"), p.getInt("group_main_type") == 2 ? 2 : 1);
			g.location = p.get("location");
			g.introduce = p.get("introduce");
			if (p.getInt("max_person") > 0) {
				g.max_person = p.getInt("max_person");
			}
			if (p.get("create_date").length() > 0) {
				g.create_date = p.get("create_date");
			}
			if (p.files.containsKey("groupHeadImg")) {
				g.img_url = store.saveFile("group", p.files.get("groupHeadImg"));
			}
			return ok(groupJson(g));
		}
		case "/interface/group_main/getIsFamilyGroupMain": {
			Group g = store.familyGroupOf(p.getInt("uid"));
			JSONObject d = new JSONObject(true);
			d.put("isJoin", g == null ? 0 : 1);
			if (g != null) {
				d.put("groupMain", groupJson(g));
			}
			return ok(d);
		}
		case "/interface/group_main/getGroupMainOrderby": {
			JSONArray a = new JSONArray();
			for (Group g : page(store.groupsOf(p.getInt("uid")), p, 20)) {
				a.add(groupJson(g));
			}
			return ok(a);
		}
		case "/interface/group_main/getGroupMainPages": {
			// family groups are private and not offered for joining
			List<Group> open = new ArrayList<Group>();
			for (Group g : store.groups) {
				if (g.group_main_type_id != 2) {
					open.add(g);
				}
			}
			JSONArray a = new JSONArray();
			for (Group g : page(open, p, 20)) {
				a.add(groupJson(g));
			}
			return ok(a);
		}
		case "/interface/group_main/userJoinGroupMain": {
			User u = store.findUserById(p.getInt("uid"));
			Group g = store.findGroup(p.getInt("gid"));
			if (u == null || g == null) {
				return fail("group not found");
			}
			Member m = store.findMember(u.id, g.id);
			if (m != null) {
				return fail(m.approved ? "You are already a member of this group" : "Request already sent");
			}
			if (store.membersOf(g.id).size() >= g.max_person) {
				return fail("The group is full");
			}
			store.addMember(u.id, g.id, false);
			return ok("Request sent, waiting for approval");
		}
		case "/interface/group_main/getJoinGroupMainPage": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Member m : store.members) {
				Group g = store.findGroup(m.gid);
				User applicant = store.findUserById(m.uid);
				if (m.approved || g == null || applicant == null || g.uid != p.getInt("uid")) {
					continue;
				}
				JSONObject r = new JSONObject(true);
				r.put("id", applicant.id);
				r.put("nick_name", applicant.nick_name);
				r.put("head_img_url", applicant.head_img_url);
				r.put("group_main_id", g.id);
				r.put("gmname", g.name);
				rows.add(r);
			}
			return ok(new JSONArray(new ArrayList<Object>(page(rows, p, 20))));
		}
		case "/interface/group_main/agreeUserJoinGroupMain": {
			Member m = store.findMember(p.getInt("uid"), p.getInt("gid"));
			if (m == null) {
				return fail("no such request");
			}
			m.approved = true;
			return ok("accepted");
		}
		case "/interface/article/getArticlePage": {
			List<Article> sorted = new ArrayList<Article>(store.articles);
			sorted.sort((a, b) -> {
				int c = b.create_time.compareTo(a.create_time);
				return c != 0 ? c : Integer.compare(b.id, a.id);
			});
			JSONArray arts = new JSONArray();
			for (Article a : page(sorted, p, 10)) {
				arts.add(articleJson(a));
			}
			JSONArray liked = new JSONArray();
			for (Great g : store.greats) {
				if (g.uid == p.getInt("uid") && g.type == 1) {
					JSONObject o = new JSONObject(true);
					o.put("passive_id", g.passive_id);
					liked.add(o);
				}
			}
			JSONObject grep = new JSONObject(true);
			grep.put("list", liked);
			JSONObject d = new JSONObject(true);
			d.put("article", arts);
			d.put("userGrep", grep);
			return ok(d);
		}
		case "/interface/article/articleState": {
			JSONObject d = new JSONObject(true);
			d.put("isGreat", store.isGreat(p.getInt("uid"), p.getInt("aid")));
			return ok(d);
		}
		case "/interface/article/add_great": {
			Article a = store.findArticle(p.getInt("aid"));
			if (a == null || store.findUserById(p.getInt("uid")) == null) {
				return fail("article not found");
			}
			if (store.isGreat(p.getInt("uid"), a.id)) {
				return fail("already liked");
			}
			Great g = new Great();
			g.uid = p.getInt("uid");
			g.passive_id = a.id;
			g.type = 1;
			store.greats.add(g);
			a.great++;
			return ok(articleJson(a));
		}
		case "/interface/article/content": {
			Article a = store.findArticle(p.getInt("aid"));
			if (a == null) {
				return fail("article not found");
			}
			JSONArray list = new JSONArray();
			for (int i = store.comments.size() - 1; i >= 0; i--) { // newest first
				Comment c = store.comments.get(i);
				if (c.passive_id != a.id) {
					continue;
				}
				User u = store.findUserById(c.uid);
				JSONObject o = new JSONObject(true);
				o.put("id", c.id);
				o.put("uid", c.uid);
				o.put("head_img_url", u == null ? "" : u.head_img_url);
				o.put("nick_name", u == null ? "" : u.nick_name);
				o.put("create_time", c.create_time);
				o.put("content", c.content);
				list.add(o);
			}
			JSONObject d = new JSONObject(true);
			d.put("article", articleJson(a));
			d.put("comments", list);
			return ok(d);
		}
		case "/interface/article/addArticle": {
			if (store.findUserById(p.getInt("uid")) == null) {
				return fail("user not found");
			}
			Article a = new Article();
			a.id = store.newId();
			a.uid = p.getInt("uid");
			a.title = p.get("title");
			a.brief = p.get("brief");
			a.keywords = p.get("keywords");
			a.content = p.get("content");
			if (p.files.containsKey("articleImg")) {
				a.img_url = store.saveFile("article", p.files.get("articleImg"));
			}
			store.articles.add(a);
			return ok(articleJson(a));
		}
		case "/interface/comments/addComments": {
			Article a = store.findArticle(p.getInt("passive_id"));
			if (a == null || store.findUserById(p.getInt("uid")) == null) {
				return fail("article not found");
			}
			if (p.get("content").trim().length() == 0) {
				return fail("comment is empty");
			}
			Comment c = new Comment();
			c.id = store.newId();
			c.uid = p.getInt("uid");
			c.passive_id = a.id;
			c.content = p.get("content");
			c.ip = p.get("ip");
			store.comments.add(c);
			a.comments++;
			return ok(articleJson(a));
		}
		case "/interface/user_sprots/addUserSprots": {
			if (store.findUserById(p.getInt("uid")) == null) {
				return fail("user not found");
			}
			Sport s = new Sport();
			s.id = store.newId();
			s.uid = p.getInt("uid");
			s.step = p.getInt("step");
			s.step_ka = p.getInt("step_ka");
			s.jumps_num = p.getInt("jumps_num");
			s.end_jumps_num = p.getInt("end_jumps_num");
			s.jumps_ka = p.getInt("jumps_ka");
			s.jumps_time = p.getInt("jumps_time");
			s.jump_type = p.has("jump_type") ? p.getInt("jump_type") : p.getInt("jumps_type");
			s.jumps_speed = p.getInt("jumps_speed");
			s.target_jumps_num = p.getInt("target_jumps_num");
			s.scale = p.get("scale");
			if (p.get("sports_date").length() > 0) {
				s.sports_date = p.get("sports_date");
			}
			store.sports.add(s);
			JSONObject d = new JSONObject(true);
			d.put("id", s.id);
			return ok(d);
		}
		case "/interface/user_sprots/getUserSportsMonthByDate":
		case "/interface/user_sprots/getUserSportsYearByDate": {
			boolean month = path.endsWith("MonthByDate");
			JSONArray a = new JSONArray();
			for (Sum s : store.sums(p.getInt("uid"), p.get("datetime"), month ? 10 : 7)) {
				JSONObject o = new JSONObject(true);
				o.put("sports_date", s.key);
				o.put("create_time", (month ? s.key : s.key + "-01") + " 00:00:00");
				o.put("step", s.step);
				o.put("step_ka", s.step_ka);
				o.put("totlejumpsnum", s.totlejumpsnum);
				o.put("totlejumpska", s.totlejumpska);
				o.put("totlejumpstime", s.totlejumpstime);
				o.put("target_jumps_num", s.target_jumps_num);
				a.add(o);
			}
			return ok(a);
		}
		case "/interface/promote/selPromotePage": {
			List<Promote> sorted = new ArrayList<Promote>(store.promotes);
			sorted.sort((a, b) -> Integer.compare(a.order_no, b.order_no));
			JSONArray list = new JSONArray();
			for (Promote pr : page(sorted, p, 15)) {
				JSONObject o = new JSONObject(true);
				o.put("id", pr.id);
				o.put("order_no", pr.order_no);
				o.put("promoteTitle", pr.promoteTitle);
				o.put("titleImgInput", pr.titleImgInput);
				o.put("create_time", pr.create_time);
				list.add(o);
			}
			JSONObject d = new JSONObject(true);
			d.put("list", list);
			return ok(d);
		}
		default:
			return null;
		}
	}

	/** user/reg (form or multipart) and the old test_api registration. */
	private JSONObject reg(Multipart p, String username, String password) {
		if (username.trim().length() == 0 || password.length() == 0) {
			return fail("account or password is empty");
		}
		if (store.findUserByUsername(username) != null) {
			return fail("account exists");
		}
		User u = store.addUser(username, password, "");
		if (username.matches("\\d{11}")) {
			u.mobile = username;
		} else if (username.contains("@")) {
			u.email = username;
		}
		setProfile(u, p);
		return ok(userJson(u));
	}

	/** QQ / WeChat login: finds the user by unionid/openid or creates one. */
	private JSONObject thirdPartyRegister(Multipart p) {
		String openid = p.get("open_id").length() > 0 ? p.get("open_id") : p.get("open_id_app");
		if (openid.length() == 0 && p.get("unionid").length() == 0) {
			return fail("openid is empty");
		}
		User u = store.findUserByOpenid(openid, p.get("unionid"));
		if (u != null && u.profileDone) {
			return ok(loginData(u));
		}
		if (u == null) {
			u = store.addUser("", "", p.get("nick_name"));
			u.type = p.getInt("type");
			u.open_id = openid;
			u.open_id_app = p.get("open_id_app");
			u.unionid = p.get("unionid");
			u.jpush_id = p.get("jpush_id");
			u.sex = "0".equals(p.get("sex")) ? "0" : "1";
			u.country = p.get("country");
			u.province = p.get("province");
			u.city = p.get("city");
			// the provider's avatar URL is absolute and is not fetched, so no local avatar is set
			u.profileDone = false;
		}
		JSONObject d = new JSONObject(true);
		d.put("id", u.id);
		d.put("head_img_url", u.head_img_url);
		return ok(d);
	}

	private JSONObject loginData(User u) {
		JSONObject d = new JSONObject(true);
		d.put("loginUser", userJson(u));
		JSONArray family = new JSONArray();
		for (User f : store.familyUsers(u.id)) {
			family.add(userJson(f));
		}
		d.put("familyUser", family);
		return d;
	}

	/** Profile and targets; only the keys that were sent change, plus an uploaded userHeadImg. */
	private void setProfile(User u, Multipart p) {
		if (p.has("nick_name")) {
			u.nick_name = p.get("nick_name");
		}
		if (p.has("sex")) {
			u.sex = "0".equals(p.get("sex").trim()) ? "0" : "1";
		}
		String[] ints = { "age", "height", "weight", "target_ka", "target_step", "target_jumps" };
		for (String k : ints) {
			if (!p.has(k)) {
				continue;
			}
			int v = p.getInt(k);
			switch (k) {
			case "age": u.age = v; break;
			case "height": u.height = v; break;
			case "weight": u.weight = v; break;
			case "target_ka": u.target_ka = v; break;
			case "target_step": u.target_step = v; break;
			default: u.target_jumps = v; break;
			}
		}
		if (p.files.containsKey("userHeadImg")) {
			u.head_img_url = store.saveFile("head", p.files.get("userHeadImg"));
		}
	}

	/** user/updateUser fields; the app sends the signature under "autograph " (trailing space). */
	private void setContact(User u, Multipart p) {
		if (p.has("nick_name")) {
			u.nick_name = p.get("nick_name");
		}
		if (p.has("autograph ")) {
			u.autograph = p.get("autograph ");
		}
		if (p.has("QQ")) {
			u.QQ = p.get("QQ");
		}
		if (p.has("WeChat")) {
			u.WeChat = p.get("WeChat");
		}
		if (p.has("email")) {
			u.email = p.get("email");
		}
		if (p.has("mobile")) {
			u.mobile = p.get("mobile");
		}
		if (p.has("city")) {
			u.city = p.get("city");
		}
		if (p.files.containsKey("userHeadImg")) {
			u.head_img_url = store.saveFile("head", p.files.get("userHeadImg"));
		}
	}

	// ---- JSON rows

	private static JSONObject userJson(User u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.id);
		o.put("username", u.username);
		o.put("nick_name", u.nick_name);
		o.put("sex", u.sex);
		o.put("extSex", u.sex);
		o.put("age", u.age);
		o.put("height", u.height);
		o.put("weight", u.weight);
		o.put("target_ka", u.target_ka);
		o.put("target_step", u.target_step);
		o.put("target_jumps", u.target_jumps);
		o.put("head_img_url", u.head_img_url);
		o.put("city", u.city);
		o.put("province", u.province);
		o.put("country", u.country);
		o.put("QQ", u.QQ);
		o.put("WeChat", u.WeChat);
		o.put("autograph", u.autograph);
		o.put("email", u.email);
		o.put("mobile", u.mobile);
		o.put("type", u.type);
		o.put("create_time", u.create_time);
		return o;
	}

	private static JSONObject groupJson(Group g) {
		JSONObject o = new JSONObject(true);
		o.put("id", g.id);
		o.put("group_main_id", g.id);
		o.put("uid", g.uid);
		o.put("name", g.name);
		o.put("location", g.location);
		o.put("introduce", g.introduce);
		o.put("max_person", g.max_person);
		o.put("create_date", g.create_date);
		o.put("img_url", g.img_url);
		o.put("group_main_type_id", g.group_main_type_id);
		return o;
	}

	private JSONObject articleJson(Article a) {
		User u = store.findUserById(a.uid);
		JSONObject o = new JSONObject(true);
		o.put("id", a.id);
		o.put("uid", a.uid);
		o.put("nick_name", u == null ? "" : u.nick_name);
		o.put("head_img_url", u == null ? "" : u.head_img_url);
		o.put("title", a.title);
		o.put("brief", a.brief);
		o.put("keywords", a.keywords);
		o.put("img_url", a.img_url);
		o.put("content", a.content);
		o.put("comments", a.comments);
		o.put("great", a.great);
		o.put("create_time", a.create_time);
		return o;
	}

	private static JSONObject rankData(List<Stat> rows) {
		JSONArray a = new JSONArray();
		for (Stat st : rows) {
			JSONObject o = new JSONObject(true);
			o.put("uid", st.user.id);
			o.put("head_img_url", st.user.head_img_url);
			o.put("nick_name", st.user.nick_name);
			o.put("last_modify_Date", st.last_modify_Date);
			o.put("jums_time", st.jums_time);
			o.put("jumps_num", st.jumps_num);
			o.put("totle_great", st.totle_great);
			o.put("jumps_speed", st.jumps_speed);
			a.add(o);
		}
		JSONObject d = new JSONObject(true);
		d.put("sportsDesc", a);
		return d;
	}
}
