// Stand-in for the app's backend (test helper, not the real server): the in-memory data store.
// Lists and maps are public so tests can inspect and seed them directly; the server locks on the
// Store instance while it handles a request.
package server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Store {

	public static class User {
		public int id;
		public String username = "", password = "", nick_name = "", sex = "1";
		public int age, height, weight, target_ka, target_step, target_jumps;
		public String head_img_url = "", city = "", province = "", country = "";
		public String QQ = "", WeChat = "", autograph = "", email = "", mobile = "";
		/** 0 normal, 1 QQ, 2 WeChat */
		public int type;
		public String open_id = "", open_id_app = "", unionid = "", jpush_id = "";
		/** false for a QQ/WeChat user until addUserExt has filled in the profile */
		public boolean profileDone = true;
		public String create_time = now();
	}

	public static class Group {
		public int id, uid, max_person, group_main_type_id = 1;
		public String name = "", location = "", introduce = "", create_date = "", img_url = "";
	}

	/** Membership of a user in a group; approved == false is a pending join request. */
	public static class Member {
		public int uid, gid;
		public boolean approved;
	}

	public static class Article {
		public int id, uid, great, comments;
		public String title = "", brief = "", keywords = "", content = "", img_url = "", create_time = now();
	}

	public static class Great {
		public int uid, passive_id, type = 1;
	}

	public static class Comment {
		public int id, uid, passive_id;
		public String content = "", ip = "", create_time = now();
	}

	public static class Sport {
		public int id, uid, step, step_ka, jumps_num, end_jumps_num, jumps_ka, jumps_time, jump_type, jumps_speed,
				target_jumps_num;
		public String scale = "100", sports_date = today(), create_time = now();
	}

	public static class Promote {
		public int id, order_no;
		public String promoteTitle = "", titleImgInput = "", create_time = now();
	}

	/** Per-user aggregate of the sport records, used by the rankings. */
	public static class Stat {
		public User user;
		public int records, jumps_speed, jumps_num, jums_time, totle_great;
		public String last_modify_Date = "";

		public int value(String orderby) {
			return "jumps_num".equals(orderby) ? jumps_num : jumps_speed;
		}
	}

	/** Sums of one day ("yyyy-MM-dd") or one month ("yyyy-MM"). */
	public static class Sum {
		public String key;
		public int step, step_ka, totlejumpsnum, totlejumpska, totlejumpstime, target_jumps_num;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Member> members = new ArrayList<Member>();
	public final List<Article> articles = new ArrayList<Article>();
	public final List<Great> greats = new ArrayList<Great>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Sport> sports = new ArrayList<Sport>();
	public final List<Promote> promotes = new ArrayList<Promote>();
	/** Served files by path ("/upload/...", "/promoteImg/..."). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Last SMS code made per mobile. */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();

	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	public synchronized int newId() {
		return nextId++;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---- users

	public User addUser(String username, String password, String nickName) {
		User u = new User();
		u.id = newId();
		u.username = username;
		u.password = password;
		u.nick_name = nickName;
		users.add(u);
		return u;
	}

	public User findUserById(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User findUserByUsername(String username) {
		if (username == null || username.length() == 0) {
			return null;
		}
		for (User u : users) {
			if (username.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	public User findUserByMobileOrUsername(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			return null;
		}
		for (User u : users) {
			if (mobile.equals(u.mobile) || mobile.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	/** Third-party user: the unionid (WeChat) wins, else the openid. */
	public User findUserByOpenid(String openid, String unionid) {
		for (User u : users) {
			if (unionid != null && unionid.length() > 0 && unionid.equals(u.unionid)) {
				return u;
			}
		}
		for (User u : users) {
			if (openid != null && openid.length() > 0 && openid.equals(u.open_id)) {
				return u;
			}
		}
		return null;
	}

	/** Makes a new random 6-digit code for the mobile and prints it, as the SMS gateway would send it. */
	public String newSmsCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[StubServer] SMS code for " + mobile + ": " + code);
		return code;
	}

	// ---- groups

	public Group addGroup(int ownerUid, String name, int type) {
		Group g = new Group();
		g.id = newId();
		g.uid = ownerUid;
		g.name = name;
		g.group_main_type_id = type;
		g.max_person = 300;
		g.create_date = today();
		groups.add(g);
		addMember(ownerUid, g.id, true);
		return g;
	}

	public Group findGroup(int id) {
		for (Group g : groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Member findMember(int uid, int gid) {
		for (Member m : members) {
			if (m.uid == uid && m.gid == gid) {
				return m;
			}
		}
		return null;
	}

	public Member addMember(int uid, int gid, boolean approved) {
		Member m = findMember(uid, gid);
		if (m == null) {
			m = new Member();
			m.uid = uid;
			m.gid = gid;
			members.add(m);
		}
		m.approved = m.approved || approved;
		return m;
	}

	/** Approved members of a group. */
	public List<User> membersOf(int gid) {
		List<User> list = new ArrayList<User>();
		for (Member m : members) {
			User u = findUserById(m.uid);
			if (m.gid == gid && m.approved && u != null) {
				list.add(u);
			}
		}
		return list;
	}

	/** Groups the user is an approved member of. */
	public List<Group> groupsOf(int uid) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups) {
			Member m = findMember(uid, g.id);
			if (m != null && m.approved) {
				list.add(g);
			}
		}
		return list;
	}

	public Group familyGroupOf(int uid) {
		for (Group g : groupsOf(uid)) {
			if (g.group_main_type_id == 2) {
				return g;
			}
		}
		return null;
	}

	/** The other members of the user's family groups. */
	public List<User> familyUsers(int uid) {
		List<User> list = new ArrayList<User>();
		for (Group g : groupsOf(uid)) {
			if (g.group_main_type_id != 2) {
				continue;
			}
			for (User u : membersOf(g.id)) {
				if (u.id != uid && !list.contains(u)) {
					list.add(u);
				}
			}
		}
		return list;
	}

	// ---- articles

	public Article findArticle(int id) {
		for (Article a : articles) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	public boolean isGreat(int uid, int aid) {
		for (Great g : greats) {
			if (g.uid == uid && g.passive_id == aid && g.type == 1) {
				return true;
			}
		}
		return false;
	}

	// ---- sport records

	public Sport addSport(int uid, int jumpsNum, int jumpsSpeed, int jumpsTime, String sportsDate) {
		Sport s = new Sport();
		s.id = newId();
		s.uid = uid;
		s.jumps_num = jumpsNum;
		s.jumps_speed = jumpsSpeed;
		s.jumps_time = jumpsTime;
		s.sports_date = sportsDate;
		sports.add(s);
		return s;
	}

	public Stat stat(User u) {
		Stat st = new Stat();
		st.user = u;
		for (Sport s : sports) {
			if (s.uid != u.id) {
				continue;
			}
			st.records++;
			st.jumps_speed = Math.max(st.jumps_speed, s.jumps_speed);
			st.jumps_num += s.jumps_num;
			st.jums_time += s.jumps_time;
			if (s.create_time.compareTo(st.last_modify_Date) > 0) {
				st.last_modify_Date = s.create_time;
			}
		}
		for (Article a : articles) {
			if (a.uid == u.id) {
				st.totle_great += a.great;
			}
		}
		return st;
	}

	/** Stats of the given users sorted by orderby, best first; onlyWithRecords drops users with no record. */
	public List<Stat> ranking(List<User> among, final String orderby, boolean onlyWithRecords) {
		List<Stat> list = new ArrayList<Stat>();
		for (User u : among) {
			Stat st = stat(u);
			if (!onlyWithRecords || st.records > 0) {
				list.add(st);
			}
		}
		list.sort(new Comparator<Stat>() {
			@Override
			public int compare(Stat a, Stat b) {
				int c = Integer.compare(b.value(orderby), a.value(orderby));
				return c != 0 ? c : Integer.compare(a.user.id, b.user.id);
			}
		});
		return list;
	}

	/** Share (percent, rounded up) of ranked users this user beats or equals; 0 when the user has no records. */
	public int percentNum(User u, List<User> among, String orderby) {
		Stat mine = stat(u);
		if (mine.records == 0) {
			return 0;
		}
		List<Stat> ranked = ranking(among, orderby, true);
		int n = 0;
		for (Stat st : ranked) {
			if (st.value(orderby) <= mine.value(orderby)) {
				n++;
			}
		}
		return (int) Math.ceil(n * 100.0 / ranked.size());
	}

	/** Sums of the user's records whose sports_date starts with prefix, grouped by the first keyLength chars. */
	public List<Sum> sums(int uid, String prefix, int keyLength) {
		TreeMap<String, Sum> map = new TreeMap<String, Sum>();
		for (Sport s : sports) {
			if (s.uid != uid || !s.sports_date.startsWith(prefix) || s.sports_date.length() < keyLength) {
				continue;
			}
			String key = s.sports_date.substring(0, keyLength);
			Sum sum = map.get(key);
			if (sum == null) {
				sum = new Sum();
				sum.key = key;
				map.put(key, sum);
			}
			sum.step += s.step;
			sum.step_ka += s.step_ka;
			sum.totlejumpsnum += s.jumps_num;
			sum.totlejumpska += s.jumps_ka;
			sum.totlejumpstime += s.jumps_time;
			sum.target_jumps_num = Math.max(sum.target_jumps_num, s.target_jumps_num);
		}
		return new ArrayList<Sum>(map.values());
	}

	// ---- files

	private int fileSeq;

	public synchronized String saveFile(String kind, Multipart.Part part) {
		String name = part.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/upload/" + kind + "/" + (++fileSeq) + "_" + (name.length() == 0 ? "file" : name);
		files.put(path, part.bytes);
		return path;
	}

	// ---- seed data

	/** The server's own seed data: two promotions with generated title images. */
	public void seed() {
		addPromote(1, "Spring rope-skipping challenge", "spring_challenge.png", new Color(0x2E7D32), now());
		addPromote(2, "100-day jump plan", "jump_plan.png", new Color(0x1565C0),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L)));
	}

	private void addPromote(int order, String title, String file, Color color, String time) {
		Promote p = new Promote();
		p.id = newId();
		p.order_no = order;
		p.promoteTitle = title;
		p.titleImgInput = file;
		p.create_time = time;
		promotes.add(p);
		BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, color, 320, 160, Color.WHITE));
		g.fillRect(0, 0, 320, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		files.put("/promoteImg/" + file, out.toByteArray());
	}
}
