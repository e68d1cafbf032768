package replacement;

import static replacement.ReplacementServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import replacement.ReplacementServer.Busi;
import replacement.ReplacementServer.Req;
import replacement.State.Dynamic;
import replacement.State.Follow;
import replacement.State.Letter;
import replacement.State.Message;
import replacement.State.Recommend;
import replacement.State.Reply;
import replacement.State.User;

/**
 * Replacement of the app's server: the social request ids 700-1199 (follow, community statistics and ranks,
 * dynamics with replies, flowers and likes, private letters, messages and notifys, recommendations), answered as
 * the client's engines read them, from and into {@link State}. Messages (1007) are made by the actions that cause
 * them; each one queues a notify (808, type 11) with the receiver's unread count.
 */
final class SocialHandlers {
	private SocialHandlers() {
	}

	/** Per user and class: the last id when the user listed the class's recommendations (1104 "new"). */
	private static final Map<User, Map<Integer, Integer>> SEEN = Collections.synchronizedMap(new WeakHashMap<User, Map<Integer, Integer>>());

	static void register(ReplacementServer s) {
		// 70x follow
		s.on(701, r -> {
			JSONArray a = new JSONArray();
			for (Follow f : r.st.follows)
				if (f.from.equals(owner(r).shelfno))
					a.add(obj("online", r.st.online(f.to) ? 1 : 0, "user", user(r, f.to).info()));
			return obj("users", a);
		});
		s.on(702, r -> {
			List<Follow> fs = fans(r.st, owner(r).shelfno);
			JSONArray a = new JSONArray();
			for (Follow f : Handlers.page(fs, r))
				a.add(obj("online", r.st.online(f.from) ? 1 : 0, "user", user(r, f.from).info()));
			return obj("count", fs.size(), "users", a);
		});
		s.on(703, r -> {
			User me = r.me(), u = user(r, r.param("shelfno"));
			if (u == me)
				throw new Busi(131, 14);
			if (follow(r.st, me.shelfno, u.shelfno) == null) {
				Follow f = new Follow();
				f.from = me.shelfno;
				f.to = u.shelfno;
				f.time = State.now();
				r.st.follows.add(f);
				message(r.st, u.shelfno, 10, me);
			}
			return obj("dataver", ++me.dv.attention, "count", follows(r.st, me.shelfno), "online", r.st.online(u.shelfno) ? 1 : 0, "user", u.info());
		});
		s.on(704, r -> {
			User me = r.me();
			r.st.follows.remove(follow(r.st, me.shelfno, r.param("shelfno")));
			return obj("dataver", ++me.dv.attention, "count", follows(r.st, me.shelfno));
		});
		s.on(705, r -> {
			User me = r.me();
			Follow f = follow(r.st, r.param("shelfno"), me.shelfno);
			if (f != null) {
				r.st.follows.remove(f);
				user(r, f.from).dv.attention++;
			}
			return obj("count", fans(r.st, me.shelfno).size());
		});
		// 80x community statistics, ranks, news, notifys, scores
		s.on(801, r -> {
			int type = r.intParam("type"), since = r.intParam("soar") > 0 ? State.now() - r.intParam("soar") * 86400 : 0;
			List<Object[]> l = new ArrayList<Object[]>();
			for (State.Book b : r.st.books)
				if (b.bonline)
					l.add(new Object[] { b.guid, bookRank(r.st, b.guid, type, since) });
			Collections.sort(l, Comparator.comparing((Object[] x) -> (Float) x[1]).reversed());
			JSONArray a = new JSONArray();
			for (Object[] x : Handlers.page(l, r))
				a.add(obj("guid", x[0], "sortval", x[1]));
			return obj("books", a);
		});
		s.on(802, r -> {
			r.me();
			List<Object[]> l = new ArrayList<Object[]>();
			for (User u : r.st.users)
				if (u.usertype == 1 && (r.intParam("classid") > 0 ? u.classid == r.intParam("classid") : r.intParam("gradeno") == 0 || grade(r.st, u) == r.intParam("gradeno")))
					l.add(new Object[] { u, r.intParam("type") == 21 ? flowers(r.st, u.shelfno) : u.credits });
			Collections.sort(l, Comparator.comparing((Object[] x) -> (Integer) x[1]).reversed());
			JSONArray a = new JSONArray();
			for (Object[] x : Handlers.page(l, r))
				a.add(obj("user", ((User) x[0]).info(), "sortval", x[1]));
			return obj("count", l.size(), "users", a);
		});
		s.on(803, r -> {
			JSONObject o = new JSONObject(true);
			for (String g : r.list("guids"))
				if (r.st.book(g) != null)
					o.put(g, obj("collect", r.st.collectCount(g), "postil", r.st.notes(20, null, g).size(), "comment", r.st.notes(21, null, g).size(),
							"score", scores(r.st, g).size(), "stars", Math.round(avg(scores(r.st, g))), "read", r.st.readCount(g), "commend",
							r.st.recommendCount(g)));
			return obj("books", o);
		});
		s.on(804, r -> {
			User u = owner(r);
			int n = 0;
			for (State.Score x : r.st.scores)
				if (x.user.equals(u.shelfno))
					n++;
			return obj("userstat", obj("collect", u.shelf.size(), "postil", r.st.notes(20, u.shelfno, null).size(), "comment",
					r.st.notes(21, u.shelfno, null).size(), "score", n, "flower", flowers(r.st, u.shelfno)));
		});
		s.on(805, r -> {
			r.me();
			String g = r.param("guid") == null || r.param("guid").isEmpty() ? null : r.param("guid");
			JSONObject o = new JSONObject(true);
			for (User u : r.st.students(r.intParam("classid"))) {
				int duration = 0, page = 0;
				for (State.History h : u.historys)
					if (g == null || g.equals(h.guid)) {
						duration += h.duration;
						page += h.pagecount;
					}
				o.put(u.shelfno, obj("duration", duration / 60, "page", page, "postil", r.st.notes(20, u.shelfno, g).size(), "comment",
						r.st.notes(21, u.shelfno, g).size(), "logincount", u.logincount, "logintime", u.logintime, "smsnotify", 0));
			}
			return obj("users", o);
		});
		s.on(807, r -> {
			Dynamic d = new Dynamic();
			d.id = r.st.nextId();
			d.type = 10;
			d.owner = r.me().shelfno;
			d.text = r.param("text") == null ? "" : r.param("text");
			d.time = State.now();
			if (r.param("pic") != null && !r.param("pic").trim().isEmpty()) {
				d.picurl = "news/" + d.id + ".jpg";
				r.st.pictures.put(d.picurl, Base64.getMimeDecoder().decode(r.param("pic").replace(' ', '+')));
			}
			r.st.dynamics.add(d);
			return obj("id", d.id);
		});
		s.on(808, r -> {
			User me = r.me();
			JSONArray a = new JSONArray();
			for (Iterator<State.Notify> it = r.st.notifys.iterator(); it.hasNext();) {
				State.Notify n = it.next();
				if (me.shelfno.equals(n.to)) {
					it.remove();
					// the unread count as it is now (things may have been read since)
					if (n.type == 11 && (n.content = obj("newcount", unread(r.st, me.shelfno))).getIntValue("newcount") == 0)
						continue;
					a.add(obj("type", n.type, "content", n.content));
				}
			}
			return obj("notifys", a);
		});
		s.on(809, r -> {
			User me = r.me();
			String g = Handlers.book(r).guid;
			State.Score x = score(r.st, me.shelfno, g);
			if (x == null) {
				r.st.scores.add(x = new State.Score());
				x.user = me.shelfno;
				x.guid = g;
			}
			x.stars = r.intParam("stars");
			return score(r.st, me, g);
		});
		s.on(810, r -> score(r.st, r.me(), r.param("guid")));
		// 90x dynamics: lists of ids, the dynamic, replies, flowers, likes
		s.on(901, r -> {
			User me = r.me();
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : r.st.dynamics) {
				User o = r.st.user(d.owner);
				if (r.intParam("classid") > 0 ? inClass(o, r.intParam("classid")) : r.intParam("gradeno") == 0 || inGrade(r.st, o, r.intParam("gradeno")))
					l.add(d);
			}
			return ids(l, r, me);
		});
		s.on(902, r -> {
			User o = owner(r);
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : r.st.dynamics)
				if (d.owner.equals(o.shelfno))
					l.add(d);
			return ids(l, r, r.me());
		});
		s.on(903, r -> {
			User me = r.me();
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : r.st.dynamics)
				if (follow(r.st, me.shelfno, d.owner) != null)
					l.add(d);
			return ids(l, r, me);
		});
		s.on(905, r -> {
			User me = r.me();
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : r.st.dynamics)
				if (r.param("guid").equals(d.guid) && (r.intParam("classid") == 0 || inClass(r.st.user(d.owner), r.intParam("classid"))))
					l.add(d);
			return ids(l, r, me);
		});
		s.on(907, r -> {
			User me = r.me();
			JSONObject o = new JSONObject(true);
			for (Dynamic d : zone(r, 0)) {
				String k = String.valueOf(d.zone), w = d.owner.equals(me.shelfno) ? "my" : "other";
				if (!o.containsKey(k))
					o.put(k, new JSONObject(true));
				o.getJSONObject(k).put(w, o.getJSONObject(k).getIntValue(w) + 1);
			}
			return obj("zones", o);
		});
		s.on(908, r -> {
			User me = r.me();
			JSONArray my = new JSONArray(), other = new JSONArray();
			for (Dynamic d : zone(r, r.intParam("zone")))
				(d.owner.equals(me.shelfno) ? my : other).add(d.id);
			return obj("my", my, "other", other);
		});
		s.on(910, r -> {
			User me = r.me();
			Dynamic d = dynamic(r);
			JSONObject c = obj("text", d.text);
			if (d.guid != null) {
				c.put("guid", d.guid);
				c.put("booktitle", d.booktitle);
			}
			if (d.type == 20) {
				c.put("original", d.original);
				c.put("page", d.page);
				c.put("zone", d.zone);
				c.put("showpage", d.showpage);
			}
			if (d.picurl != null)
				c.put("picurl", d.picurl);
			JSONObject data = obj("id", d.id, "type", d.type, "time", d.time, "devicetype", d.devicetype);
			data.putAll(counts(d));
			data.put("content", c);
			return obj("dynamicinfo", obj("user", user(r, d.owner).info(), "data", data, "op",
					obj("flower", d.flowers.containsKey(me.shelfno) ? 1 : 0, "favour", d.favours.containsKey(me.shelfno) ? 1 : 0)));
		});
		s.on(911, r -> {
			r.me();
			return obj("replyinfo", replyinfo(r, reply(r, r.intParam("id"))));
		});
		s.on(912, r -> {
			r.me();
			JSONArray a = new JSONArray();
			for (Reply p : Handlers.page(dynamic(r).replies, r))
				a.add(p.id);
			return obj("replys", a);
		});
		s.on(913, r -> {
			r.me();
			List<Reply> l = new ArrayList<Reply>();
			for (Reply p : dynamic(r).replies)
				if (p.type == 1)
					l.add(p);
			JSONArray a = new JSONArray();
			for (Reply p : Handlers.page(l, r))
				a.add(p.id);
			return obj("reviews", a);
		});
		s.on(914, r -> {
			r.me();
			Dynamic d = dynamic(r);
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> e : d.flowers.entrySet())
				a.add(obj("teacher", user(r, e.getKey()).info(), "time", e.getValue()));
			return obj("count", a.size(), "flowers", a);
		});
		s.on(915, r -> {
			r.me();
			JSONObject o = new JSONObject(true);
			for (int id : r.ints("ids"))
				if (r.st.dynamic(id) != null)
					o.put(String.valueOf(id), counts(r.st.dynamic(id)));
			return obj("dynamics", o);
		});
		s.on(917, r -> {
			r.me();
			State.Book b = Handlers.book(r);
			int[] n = new int[2];
			for (Dynamic d : r.st.dynamics)
				if (b.guid.equals(d.guid) && (d.type == 20 || d.type == 21) && inClass(r.st.user(d.owner), r.intParam("classid")))
					n[d.type - 20]++;
			return obj("guid", b.guid, "booktitle", b.name, "postil", n[0], "comment", n[1]);
		});
		s.on(920, r -> {
			User me = r.me();
			Dynamic d = dynamic(r);
			if (!d.owner.equals(me.shelfno))
				throw new Busi(131, 14);
			r.st.dynamics.remove(d);
			if (d.type == 20)
				me.ver(d.guid).postil++;
			if (d.type == 21)
				me.ver(d.guid).comment++;
			// messages about it would point at nothing
			for (Iterator<Message> it = r.st.messages.iterator(); it.hasNext();)
				if (Integer.valueOf(d.id).equals(it.next().content.get("id")))
					it.remove();
			return obj("id", d.id);
		});
		s.on(921, r -> {
			User me = r.me();
			Dynamic d = dynamic(r);
			// a teacher's reply to a dynamic is a review (点评)
			Reply p = reply(r, d, me.teacher() ? 1 : 0, d.owner);
			message(r.st, d.owner, 20, me, "id", d.id, "textabstract", p.text);
			JSONObject o = obj("id", d.id);
			o.putAll(counts(d));
			o.put("replyinfo", replyinfo(r, p));
			return o;
		});
		s.on(922, r -> {
			User me = r.me();
			Reply to = reply(r, r.intParam("id"));
			Dynamic d = r.st.dynamic(to.dynamic);
			Reply p = reply(r, d, 2, to.user);
			message(r.st, to.user, 21, me, "id", d.id, "textabstract", p.text, "replydestid", to.id);
			if (!d.owner.equals(to.user))
				message(r.st, d.owner, 22, me, "id", d.id, "textabstract", p.text);
			return obj("id", d.id, "replycount", d.replies.size(), "replyinfo", replyinfo(r, p));
		});
		// op 0 adds, 1 removes; flowers only from teachers, at most 10 a dynamic
		s.on(923, r -> {
			User me = r.me();
			Dynamic d = dynamic(r);
			if (!me.teacher() || r.intParam("op") == 0 && !d.flowers.containsKey(me.shelfno) && d.flowers.size() >= 10)
				throw new Busi(131, 14);
			toggle(r, d, d.flowers, me, 23);
			return obj("id", d.id, "flowercount", d.flowers.size());
		});
		s.on(924, r -> {
			Dynamic d = dynamic(r);
			toggle(r, d, d.favours, r.me(), 24);
			return obj("id", d.id, "favourcount", d.favours.size());
		});
		// 100x private letters and messages
		s.on(1001, r -> {
			User me = r.me();
			Map<String, List<Letter>> peers = new LinkedHashMap<String, List<Letter>>();
			for (Letter l : newest(letters(r.st, me.shelfno, null))) {
				String peer = l.from.equals(me.shelfno) ? l.to : l.from;
				if (!peers.containsKey(peer))
					peers.put(peer, new ArrayList<Letter>());
				peers.get(peer).add(l);
			}
			JSONArray a = new JSONArray();
			for (String peer : Handlers.page(new ArrayList<String>(peers.keySet()), r)) {
				List<Letter> ls = peers.get(peer);
				a.add(obj("user", user(r, peer).info(), "count", ls.size(), "newcount", unread(ls, me), "lastletter", letter(ls.get(0), me)));
			}
			return obj("count", peers.size(), "users", a);
		});
		s.on(1002, r -> {
			User me = r.me(), peer = user(r, r.param("shelfno"));
			List<Letter> ls = newest(letters(r.st, me.shelfno, peer.shelfno));
			int newcount = unread(ls, me);
			JSONArray a = new JSONArray();
			for (Letter l : Handlers.page(ls, r)) {
				a.add(letter(l, me));
				if (l.to.equals(me.shelfno))
					l.read = true;
			}
			return obj("count", ls.size(), "newcount", newcount, "user", peer.info(), "letters", a);
		});
		s.on(1004, r -> {
			User me = r.me();
			for (Letter l : letters(r.st, me.shelfno, null))
				if (l.id == r.intParam("id")) {
					r.st.letters.remove(l);
					return obj("count", letters(r.st, me.shelfno, l.from.equals(me.shelfno) ? l.to : l.from).size());
				}
			throw new Busi(131, 14);
		});
		s.on(1005, r -> {
			User me = r.me(), to = user(r, r.param("shelfno"));
			send(r.st, me, to, r.param("text"));
			return obj("count", letters(r.st, me.shelfno, to.shelfno).size());
		});
		s.on(1006, r -> {
			User me = r.me();
			return obj("total", mine(r.st, me, 0).size(), "newcount", unreadMessages(r.st, me.shelfno), "letter", unread(r.st.letters, me));
		});
		s.on(1007, r -> {
			User me = r.me();
			List<Message> l = new ArrayList<Message>();
			for (Message m : mine(r.st, me, r.intParam("type")))
				if (r.intParam("all") == 1 || !m.read)
					l.add(m);
			int newcount = unreadMessages(r.st, me.shelfno);
			JSONArray a = new JSONArray();
			for (Message m : Handlers.page(l, r)) {
				a.add(obj("type", m.type, "time", m.time, "content", m.content));
				m.read = true;
			}
			return obj("total", l.size(), "newcount", newcount, "msgs", a);
		});
		s.on(1008, r -> {
			User me = r.me();
			if (!me.classes.contains(r.intParam("classid")))
				throw new Busi(131, 14);
			List<User> us = r.st.students(r.intParam("classid"));
			for (User u : us)
				send(r.st, me, u, r.param("text"));
			return obj("count", us.size());
		});
		// 110x recommendations (teachers to their classes or students)
		s.on(1101, r -> {
			User me = teacher(r);
			String g = Handlers.book(r).guid;
			List<String> users = r.list("users");
			for (String no : users)
				if (user(r, no).usertype != 1 || !me.classes.contains(r.st.user(no).classid))
					throw new Busi(131, 1100);
			Recommend x = recommend(r, me);
			x.users.addAll(users);
			x.guids.add(g);
			for (String no : users)
				message(r.st, no, 30, me, "guid", g, "textabstract", x.text);
			return obj("id", x.id);
		});
		s.on(1102, r -> {
			User me = teacher(r);
			List<Integer> cs = r.ints("classids");
			List<String> gs = r.list("guids");
			if (!me.classes.containsAll(cs))
				throw new Busi(131, 1100);
			for (String g : gs)
				if (r.st.book(g) == null || !r.st.book(g).bonline)
					throw new Busi(131, 13);
			Recommend x = recommend(r, me);
			x.classids.addAll(cs);
			x.guids.addAll(gs);
			for (int c : cs)
				for (User u : r.st.students(c))
					for (String g : gs)
						message(r.st, u.shelfno, 30, me, "guid", g, "textabstract", x.text);
			return obj("id", x.id);
		});
		s.on(1103, r -> {
			r.me();
			JSONObject o = obj("devicerelevance", new JSONObject());
			for (int c : r.ints("classids")) {
				int n = 0;
				for (Recommend x : r.st.recommends)
					n += x.classids.contains(c) ? 1 : 0;
				o.put(String.valueOf(c), n);
			}
			return o;
		});
		s.on(1104, r -> {
			User me = r.me();
			int c = r.intParam("classid"), n = 0;
			Map<Integer, Integer> seen = SEEN.computeIfAbsent(me, k -> new HashMap<Integer, Integer>());
			List<Recommend> l = new ArrayList<Recommend>();
			for (Recommend x : r.st.recommends)
				if (x.classids.contains(c) || x.users.contains(me.shelfno)) {
					l.add(0, x);
					n += x.id > seen.getOrDefault(c, 0) ? 1 : 0;
				}
			seen.put(c, r.st.lastId);
			JSONArray a = new JSONArray();
			for (Recommend x : Handlers.page(l, r))
				a.add(obj("user", user(r, x.teacher).info(), "commend", commend(x)));
			return obj("total", l.size(), "new", n, "commends", a);
		});
		s.on(1105, r -> {
			r.me();
			JSONArray a = new JSONArray();
			List<Recommend> l = byTeacher(r);
			for (Recommend x : Handlers.page(l, r))
				a.add(commend(x));
			return obj("total", l.size(), "commends", a);
		});
		s.on(1106, r -> {
			r.me();
			Map<String, Integer> books = new LinkedHashMap<String, Integer>();
			for (Recommend x : byTeacher(r))
				for (String g : x.guids)
					if (!books.containsKey(g))
						books.put(g, x.time);
			JSONArray a = new JSONArray();
			for (String g : Handlers.page(new ArrayList<String>(books.keySet()), r))
				a.add(obj("guid", g, "time", books.get(g)));
			return obj("total", books.size(), "books", a);
		});
	}

	// ---- helpers

	static User user(Req r, String shelfno) {
		User u = shelfno == null ? null : r.st.user(shelfno);
		if (u == null)
			throw new Busi(131, 14);
		return u;
	}

	/** The user named by the shelfno param, else the logged-in one. */
	static User owner(Req r) {
		User me = r.me();
		return r.param("shelfno") == null || r.param("shelfno").isEmpty() ? me : user(r, r.param("shelfno"));
	}

	static User teacher(Req r) {
		if (!r.me().teacher())
			throw new Busi(131, 14);
		return r.me();
	}

	static Follow follow(State st, String from, String to) {
		for (Follow f : st.follows)
			if (f.from.equals(from) && f.to.equals(to))
				return f;
		return null;
	}

	static int follows(State st, String from) {
		int n = 0;
		for (Follow f : st.follows)
			n += f.from.equals(from) ? 1 : 0;
		return n;
	}

	static List<Follow> fans(State st, String to) {
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : st.follows)
			if (f.to.equals(to))
				l.add(f);
		return l;
	}

	static boolean inClass(User u, int classid) {
		return u != null && (u.usertype == 1 ? u.classid == classid : u.classes.contains(classid));
	}

	static boolean inGrade(State st, User u, int grade) {
		for (State.Clazz c : st.classes)
			if (c.grade == grade && inClass(u, c.classid))
				return true;
		return false;
	}

	static int grade(State st, User u) {
		State.Clazz c = st.clazz(u.classid);
		return c == null ? 0 : c.grade;
	}

	/** Flowers the user's dynamics got. */
	static int flowers(State st, String shelfno) {
		int n = 0;
		for (Dynamic d : st.dynamics)
			n += d.owner.equals(shelfno) ? d.flowers.size() : 0;
		return n;
	}

	static float bookRank(State st, String g, int type, int since) {
		int n = 0;
		switch (type) {
		case 1:
			for (User u : st.users)
				n += u.userbook(g) != null && u.userbook(g).time >= since ? 1 : 0;
			return n;
		case 2:
		case 3:
			for (Dynamic d : st.notes(type == 2 ? 20 : 21, null, g))
				n += d.time >= since ? 1 : 0;
			return n;
		case 10:
			for (Recommend x : st.recommends)
				n += x.guids.contains(g) && x.time >= since ? 1 : 0;
			return n;
		case 11:
			for (User u : st.users)
				n += u.history(g) != null && u.history(g).time >= since ? 1 : 0;
			return n;
		default: // 4, 12: score
			return avg(scores(st, g));
		}
	}

	static List<State.Score> scores(State st, String g) {
		List<State.Score> l = new ArrayList<State.Score>();
		for (State.Score x : st.scores)
			if (x.guid.equals(g))
				l.add(x);
		return l;
	}

	static float avg(List<State.Score> l) {
		float t = 0;
		for (State.Score x : l)
			t += x.stars;
		return l.isEmpty() ? 0 : t / l.size();
	}

	static State.Score score(State st, String shelfno, String g) {
		for (State.Score x : scores(st, g))
			if (x.user.equals(shelfno))
				return x;
		return null;
	}

	static JSONObject score(State st, User me, String g) {
		State.Score mine = score(st, me.shelfno, g);
		return obj("score", obj("count", scores(st, g).size(), "stars", avg(scores(st, g)), "mystar", mine == null ? 0f : mine.stars));
	}

	/** A list of dynamics filtered by type (0, 1 all) and hasflower, newest first, one page of ids. */
	static JSONObject ids(List<Dynamic> l, Req r, User me) {
		List<Dynamic> f = new ArrayList<Dynamic>();
		for (Dynamic d : l)
			if ((r.intParam("type") <= 1 || d.type == r.intParam("type")) && (r.intParam("hasflower") == 0 || !d.flowers.isEmpty()))
				f.add(d);
		JSONArray a = new JSONArray();
		for (Dynamic d : Handlers.page(newest(f), r))
			a.add(d.id);
		return obj("count", f.size(), "dynamics", a);
	}

	static <T> List<T> newest(List<T> l) {
		List<T> c = new ArrayList<T>(l);
		Collections.sort(c, Comparator.comparingInt(SocialHandlers::time).thenComparingInt(SocialHandlers::id).reversed());
		return c;
	}

	static int time(Object o) {
		return o instanceof Dynamic ? ((Dynamic) o).time : o instanceof Letter ? ((Letter) o).time : ((Message) o).time;
	}

	static int id(Object o) {
		return o instanceof Dynamic ? ((Dynamic) o).id : o instanceof Letter ? ((Letter) o).id : ((Message) o).id;
	}

	/** Postils of the book's page, of one zone (0: all). */
	static List<Dynamic> zone(Req r, int zone) {
		List<Dynamic> l = new ArrayList<Dynamic>();
		for (Dynamic d : r.st.notes(20, null, r.param("guid")))
			if (d.page == r.intParam("pageno") && (zone == 0 || d.zone == zone))
				l.add(d);
		return l;
	}

	static Dynamic dynamic(Req r) {
		Dynamic d = r.st.dynamic(r.intParam("id"));
		if (d == null)
			throw new Busi(131, 14);
		return d;
	}

	/** replycount counts every reply, reviewcount the reviews (type 1). */
	static JSONObject counts(Dynamic d) {
		int reviews = 0;
		for (Reply p : d.replies)
			reviews += p.type == 1 ? 1 : 0;
		return obj("replycount", d.replies.size(), "reviewcount", reviews, "flowercount", d.flowers.size(), "favourcount", d.favours.size());
	}

	static Reply reply(Req r, int id) {
		for (Dynamic d : r.st.dynamics)
			for (Reply p : d.replies)
				if (p.id == id)
					return p;
		throw new Busi(131, 14);
	}

	/** A new reply (0 reply, 1 review, 2 reply to a reply) of the logged-in user to destuser. */
	static Reply reply(Req r, Dynamic d, int type, String destuser) {
		Reply p = new Reply();
		p.id = r.st.nextId();
		p.dynamic = d.id;
		p.type = type;
		p.user = r.me().shelfno;
		p.destuser = destuser;
		p.text = r.param("text");
		p.time = State.now();
		d.replies.add(p);
		return p;
	}

	static JSONObject replyinfo(Req r, Reply p) {
		return obj("user", user(r, p.user).info(), "data",
				obj("type", p.type, "destuser", user(r, p.destuser).info(), "time", p.time, "text", p.text, "devicetype", p.devicetype));
	}

	/** Adds (op 0) or removes (op 1) the user's flower or like; an add tells the owner, a removal takes that back. */
	static void toggle(Req r, Dynamic d, Map<String, Integer> m, User me, int msgType) {
		if (r.intParam("op") != 0 && m.remove(me.shelfno) != null) {
			for (Iterator<Message> it = r.st.messages.iterator(); it.hasNext();) {
				Message x = it.next();
				if (x.type == msgType && Integer.valueOf(d.id).equals(x.content.get("id"))
						&& me.shelfno.equals(x.content.getJSONObject("user").getString("shelfno")))
					it.remove();
			}
		} else if (r.intParam("op") == 0 && !m.containsKey(me.shelfno)) {
			m.put(me.shelfno, State.now());
			message(r.st, d.owner, msgType, me, "id", d.id);
		}
	}

	/** A message to a user (not to oneself) about what from did; content {user, …}; queues the unread count. */
	static void message(State st, String to, int type, User from, Object... kv) {
		if (to.equals(from.shelfno))
			return;
		Message m = new Message();
		m.id = st.nextId();
		m.to = to;
		m.type = type;
		m.time = State.now();
		m.content = obj("user", from.info());
		m.content.putAll(obj(kv));
		st.messages.add(m);
		notify(st, to);
	}

	/** Queues a type 11 notify (new messages or letters) for the user, once. */
	static void notify(State st, String to) {
		for (Iterator<State.Notify> it = st.notifys.iterator(); it.hasNext();) {
			State.Notify n = it.next();
			if (n.type == 11 && to.equals(n.to))
				it.remove();
		}
		State.Notify n = new State.Notify();
		n.to = to;
		n.type = 11;
		n.content = obj("newcount", unread(st, to));
		st.notifys.add(n);
	}

	/** Unread messages and letters of a user. */
	static int unread(State st, String shelfno) {
		return unreadMessages(st, shelfno) + unread(st.letters, st.user(shelfno));
	}

	static int unreadMessages(State st, String shelfno) {
		int n = 0;
		for (Message m : st.messages)
			n += m.to.equals(shelfno) && !m.read ? 1 : 0;
		return n;
	}

	/** The user's messages of a type (0: all), newest first. */
	static List<Message> mine(State st, User me, int type) {
		List<Message> l = new ArrayList<Message>();
		for (Message m : st.messages)
			if (m.to.equals(me.shelfno) && (type == 0 || m.type == type))
				l.add(m);
		return newest(l);
	}

	/** Letters of a user, with one peer (null: any). */
	static List<Letter> letters(State st, String me, String peer) {
		List<Letter> l = new ArrayList<Letter>();
		for (Letter x : st.letters)
			if (x.from.equals(me) && (peer == null || x.to.equals(peer)) || x.to.equals(me) && (peer == null || x.from.equals(peer)))
				l.add(x);
		return l;
	}

	static int unread(List<Letter> l, User me) {
		int n = 0;
		for (Letter x : l)
			n += x.to.equals(me.shelfno) && !x.read ? 1 : 0;
		return n;
	}

	/** A letter as the receiver or sender sees it: type "1" received, "2" sent. */
	static JSONObject letter(Letter l, User me) {
		return obj("id", l.id, "type", l.to.equals(me.shelfno) ? "1" : "2", "text", l.text, "time", l.time);
	}

	static void send(State st, User from, User to, String text) {
		Letter l = new Letter();
		l.id = st.nextId();
		l.from = from.shelfno;
		l.to = to.shelfno;
		l.text = text;
		l.time = State.now();
		st.letters.add(l);
		notify(st, to.shelfno);
	}

	static Recommend recommend(Req r, User me) {
		Recommend x = new Recommend();
		x.id = r.st.nextId();
		x.teacher = me.shelfno;
		x.text = r.param("text");
		x.time = State.now();
		r.st.recommends.add(x);
		return x;
	}

	/** Recommendations of the teacher (shelfno) to the class or to its students, newest first. */
	static List<Recommend> byTeacher(Req r) {
		List<Recommend> l = new ArrayList<Recommend>();
		for (Recommend x : r.st.recommends) {
			boolean to = x.classids.contains(r.intParam("classid"));
			for (String no : x.users)
				to |= inClass(r.st.user(no), r.intParam("classid"));
			if (x.teacher.equals(r.param("shelfno")) && to)
				l.add(0, x);
		}
		return l;
	}

	static JSONObject commend(Recommend x) {
		return obj("books", new JSONArray(new ArrayList<Object>(x.guids)), "time", x.time, "text", x.text);
	}
}
