package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's server: the state it keeps in memory, seeded from the plain data file
 * stubs/server/data.json (app version, classes, users, type tree, free list, books). Everything the
 * handlers add, edit or delete lives here; lists, counts and versions are computed from it. Access it
 * only inside a handler (the server runs every handler while holding this object's lock).
 */
public class State {
	public JSONObject app = new JSONObject();
	public List<Clazz> classes = new ArrayList<Clazz>();
	public List<User> users = new ArrayList<User>();
	public List<Type> types = new ArrayList<Type>();
	public List<Group> free = new ArrayList<Group>();
	public List<Book> books = new ArrayList<Book>();
	// filled at run time (the social ids 700-1199 fill follows, letters, messages, notifys, recommends, scores, pictures)
	public List<Dynamic> dynamics = new ArrayList<Dynamic>();
	public List<Follow> follows = new ArrayList<Follow>();
	public List<Letter> letters = new ArrayList<Letter>();
	public List<Message> messages = new ArrayList<Message>();
	public List<Notify> notifys = new ArrayList<Notify>();
	public List<Recommend> recommends = new ArrayList<Recommend>();
	public List<Score> scores = new ArrayList<Score>();
	public Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	public Map<String, Session> sessions = new HashMap<String, Session>();
	public long sessionTimeout = 30 * 60 * 1000L;
	public int lastId = 10000;

	public static State load(String path) throws IOException {
		State s = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), State.class);
		for (User u : s.users)
			u.member = 0; // payment stands in unpaid: only ReplacementServer.setMember makes a member
		for (int i = 0; i < s.books.size(); i++)
			if (s.books.get(i).shstm == 0)
				s.books.get(i).shstm = i + 1;
		return s;
	}

	public int nextId() {
		return ++lastId;
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public User user(String shelfno) {
		for (User u : users)
			if (u.shelfno.equals(shelfno))
				return u;
		return null;
	}

	public Book book(String guid) {
		for (Book b : books)
			if (b.guid.equals(guid))
				return b;
		return null;
	}

	public Clazz clazz(int classid) {
		for (Clazz c : classes)
			if (c.classid == classid)
				return c;
		return null;
	}

	public boolean isFree(String guid) {
		for (Group g : free)
			if (g.books.contains(guid))
				return true;
		return false;
	}

	public List<User> students(int classid) {
		List<User> r = new ArrayList<User>();
		for (User u : users)
			if (u.usertype == 1 && u.classid == classid)
				r.add(u);
		return r;
	}

	public List<User> teachers(int classid) {
		List<User> r = new ArrayList<User>();
		for (User u : users)
			if (u.teacher() && u.classes.contains(classid))
				r.add(u);
		return r;
	}

	public boolean online(String shelfno) {
		for (Session s : sessions.values())
			if (s.shelfno.equals(shelfno) && s.alive(sessionTimeout))
				return true;
		return false;
	}

	/** Notes (type 20 postil, 21 comment, 10 news) of an owner and/or a book; null means any. */
	public List<Dynamic> notes(int type, String owner, String guid) {
		List<Dynamic> r = new ArrayList<Dynamic>();
		for (Dynamic d : dynamics)
			if (d.type == type && (owner == null || owner.equals(d.owner)) && (guid == null || guid.equals(d.guid)))
				r.add(d);
		return r;
	}

	public Dynamic dynamic(int id) {
		for (Dynamic d : dynamics)
			if (d.id == id)
				return d;
		return null;
	}

	public int collectCount(String guid) {
		int n = 0;
		for (User u : users)
			if (u.userbook(guid) != null)
				n++;
		return n;
	}

	public int readCount(String guid) {
		int n = 0;
		for (User u : users)
			if (u.history(guid) != null)
				n++;
		return n;
	}

	public int recommendCount(String guid) {
		int n = 0;
		for (Recommend r : recommends)
			if (r.guids.contains(guid))
				n++;
		return n;
	}

	/** Average stars of a book (0 when nobody scored it). */
	public float stars(String guid) {
		float sum = 0;
		int n = 0;
		for (Score s : scores)
			if (s.guid.equals(guid)) {
				sum += s.stars;
				n++;
			}
		return n == 0 ? 0 : sum / n;
	}

	/** The type and all types below it. */
	public List<Integer> typeIds(int typeid) {
		List<Integer> r = new ArrayList<Integer>();
		collect(types, typeid, false, r);
		return r;
	}

	private void collect(List<Type> ts, int typeid, boolean in, List<Integer> r) {
		for (Type t : ts) {
			boolean here = in || t.id == typeid;
			if (here)
				r.add(t.id);
			collect(t.children, typeid, here, r);
		}
	}

	public Type type(List<Type> ts, int typeid) {
		for (Type t : ts) {
			Type x = t.id == typeid ? t : type(t.children, typeid);
			if (x != null)
				return x;
		}
		return null;
	}

	public static class Session {
		public String shelfno, usertoken, usersec, seccode, sessionid, deviceid;
		public long last = System.currentTimeMillis();
		public int kicked; // 129 the user logged in again on this device, 130 on another one

		public boolean alive(long timeout) {
			return System.currentTimeMillis() - last < timeout;
		}
	}

	public static class Clazz {
		public int classid, grade, schoolid;
		public String name, school;

		public JSONObject info() {
			JSONObject o = new JSONObject();
			o.put("classid", classid);
			o.put("grade", grade);
			o.put("name", name);
			o.put("school", school);
			return o;
		}
	}

	/** usertype 1 student (classid, studentno), 10 teacher (classes), 20 family (children), 30 teacher and family. */
	public static class User {
		public String shelfno, uid, token, name, studentno = "", color = "#888888", deviceid, passmd5;
		public int usertype, sex, credits, member, classid, logincount, logintime;
		/** Membership expiry in seconds (set with member): userinfo.member as the client reads it. */
		public int memberuntil;
		public List<Integer> classes = new ArrayList<Integer>();
		public List<String> children = new ArrayList<String>();
		public byte[] head;
		public Dataver dv = new Dataver();
		public List<Tag> tags = new ArrayList<Tag>();
		public List<UserBook> shelf = new ArrayList<UserBook>();
		public List<History> historys = new ArrayList<History>();
		public List<Mark> marks = new ArrayList<Mark>();
		public List<Sign> signs = new ArrayList<Sign>();
		public Map<String, BookVer> bookvers = new HashMap<String, BookVer>();

		public boolean teacher() {
			return usertype == 10 || usertype == 30;
		}

		public BookVer ver(String guid) {
			BookVer v = bookvers.get(guid);
			if (v == null)
				bookvers.put(guid, v = new BookVer());
			return v;
		}

		public UserBook userbook(String guid) {
			for (UserBook b : shelf)
				if (b.guid.equals(guid))
					return b;
			return null;
		}

		public History history(String guid) {
			for (History h : historys)
				if (h.guid.equals(guid))
					return h;
			return null;
		}

		public Tag tag(int id) {
			for (Tag t : tags)
				if (t.id == id)
					return t;
			return null;
		}

		public JSONObject extend() {
			JSONObject e = new JSONObject(true);
			if (usertype == 1) {
				e.put("classid", classid);
				e.put("studentno", studentno);
			}
			if (teacher())
				e.put("classes", new JSONArray(new ArrayList<Object>(classes)));
			if (usertype == 20 || usertype == 30)
				e.put("children", new JSONArray(new ArrayList<Object>(children)));
			return e;
		}

		/** UserInfo as the client reads it (extend as JSON text). */
		public JSONObject info() {
			JSONObject o = new JSONObject(true);
			o.put("shelfno", shelfno);
			o.put("name", name);
			o.put("usertype", usertype);
			o.put("sex", sex);
			o.put("member", member == 1 ? memberuntil : 0);
			o.put("credits", credits);
			o.put("extend", extend().toJSONString());
			return o;
		}
	}

	/** Per user list versions; they start at 1 (0 makes the client refetch every time). */
	public static class Dataver {
		public int head = 1, history = 1, attention = 1, taglist = 1, booklist = 1;
	}

	/** Per user and book versions. */
	public static class BookVer {
		public int bookmark = 1, sign = 1, postil = 1, comment = 1;
	}

	public static class Tag {
		public int id;
		public String name;
	}

	public static class UserBook {
		public int id, tag, time;
		public String guid, name;
	}

	public static class History {
		public String guid, showpage;
		public int pageno, time, pagecount, duration;
	}

	public static class Mark {
		public String guid, title;
		public int pageno, time;
		public long clr;
	}

	public static class Sign {
		public int id, pageno, time;
		public String guid, be;
		public long clr;
	}

	public static class Type {
		public int id;
		public String name, color = "#999999";
		public List<Type> children = new ArrayList<Type>();
	}

	/** A theme group of the free list (3003/3004); a book in any group is free. */
	public static class Group {
		public int id;
		public String title, color = "#999999";
		public List<String> books = new ArrayList<String>();
	}

	public static class Chapter {
		public String title;
		public int page;
	}

	/** A book: its text is its pages joined; page n (1-based) is pages[n-1]. */
	public static class Book {
		public String guid, name, press, brief = "", color = "#999999";
		public List<String> authors = new ArrayList<String>(), pages = new ArrayList<String>();
		public List<Chapter> chapters = new ArrayList<Chapter>();
		public int presstime, onlinetime, typeid, dataver = 1, width = PageBlobs.WIDTH, height = PageBlobs.HEIGHT, shstm;
		/** First body page: the pages before it are front matter (printed page 0). */
		public int body = 1;
		public boolean bonline = true;

		public String text() {
			StringBuilder sb = new StringBuilder();
			for (String p : pages)
				sb.append(p);
			return sb.toString();
		}

		/** Java char offset where page pageno starts. */
		public int start(int pageno) {
			int n = 0;
			for (int i = 0; i < pageno - 1; i++)
				n += pages.get(i).length();
			return n;
		}

		/** Glyph ids of a page: the distinct code points of its text. */
		public int[] glyphs(int pageno) {
			return pages.get(pageno - 1).codePoints().distinct().toArray();
		}
	}

	/** A postil (type 20), comment (21) or news item (10); the social ids show them as dynamics. */
	public static class Dynamic {
		public int id, type, time, devicetype = 34, page, zone;
		public String owner, text = "", guid, booktitle, original, picurl, showpage, be;
		public List<Reply> replies = new ArrayList<Reply>();
		public Map<String, Integer> flowers = new LinkedHashMap<String, Integer>(), favours = new LinkedHashMap<String, Integer>();
	}

	public static class Reply {
		public int id, dynamic, type, time, devicetype = 34;
		public String user, destuser, text;
	}

	public static class Follow {
		public String from, to;
		public int time;
	}

	public static class Letter {
		public int id, time;
		public String from, to, text;
		public boolean read;
	}

	public static class Message {
		public int id, type, time;
		public String to;
		public JSONObject content;
		public boolean read;
	}

	public static class Notify {
		public String to;
		public int type;
		public JSONObject content;
	}

	public static class Recommend {
		public int id, time;
		public String teacher, text;
		public List<Integer> classids = new ArrayList<Integer>();
		public List<String> users = new ArrayList<String>(), guids = new ArrayList<String>();
	}

	public static class Score {
		public String user, guid;
		public float stars;
	}
}
