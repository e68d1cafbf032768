/*
 * Answers the client's requests by id from the shared State: each handler registered with on reads
 * its parameters from Req, reads or changes State, and returns a JSON object or raw bytes, or
 * throws Busi with two numbers. Shelf, tag, history, sign, bookmark and note writes each increment
 * a version counter, which the reply returns. Binary bodies are built little-endian with Bin, and
 * every image is generated as a solid-colour PNG.
 */
package replacement;

import static replacement.ReplacementServer.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import replacement.ReplacementServer.Busi;
import replacement.ReplacementServer.Req;
import replacement.State.Book;
import replacement.State.Dynamic;
import replacement.State.User;

/**
 * Replacement of the app's server: the request ids 100-699 (login, school, users, shelf, reading history, signs,
 * bookmarks, notes) and 2900-3399 (images, book store, book data, pages, search), answered as the client's engines
 * read them, from and into {@link State}.
 */
final class Handlers {
	private Handlers() {
	}

	static void register(ReplacementServer s) {
		// 1xx login / school
		s.on(101, r -> {
			JSONObject dev = new JSONObject(), o = obj("devicerelevance", dev);
			String v = r.st.app.getString("version");
			if (v != null && compare(v, r.param("version")) > 0) {
				o.put("newversion", v);
				o.put("description", r.st.app.getString("description"));
				o.put("enforce", r.st.app.getIntValue("enforce"));
				dev.put("address", r.st.app.getString("address"));
			}
			return o;
		});
		s.on(110, r -> {
			JSONArray a = new JSONArray();
			for (State.Clazz c : r.st.classes)
				if (c.schoolid == r.intParam("schoolid"))
					a.add(c.info());
			return obj("classall", a);
		});
		s.on(111, r -> {
			JSONObject o = new JSONObject(true);
			for (int id : r.ints("classids"))
				if (r.st.clazz(id) != null)
					o.put(String.valueOf(id), r.st.clazz(id).info());
			return o;
		});
		s.on(112, r -> obj("dataver", roster(r.st.teachers(r.intParam("classid"))), "users", infos(r.st.teachers(r.intParam("classid")))));
		s.on(113, r -> {
			List<User> us = r.st.students(r.intParam("classid"));
			// The roster version is a hash of the members' shelf numbers in list order. When the
			// client already holds that version, Busi(128, 0) is thrown instead of the list being
			// sent again.
			if (roster(us).equals(r.param("dataver")))
				throw new Busi(128, 0);
			return obj("dataver", roster(us), "users", infos(us));
		});
		s.on(114, r -> {
			User u = r.me();
			// the old password as the client hashes it (lowercase hex MD5); none stored: nothing to change
			if (u.passmd5 == null || !u.passmd5.equalsIgnoreCase(r.param("oldpassmd5")) || r.param("newpass") == null)
				throw new Busi(131, 14);
			StringBuilder h = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(r.param("newpass").getBytes(StandardCharsets.UTF_8)))
				h.append(String.format("%02x", b));
			u.passmd5 = h.toString();
			return new JSONObject();
		});
		s.on(120, r -> {
			String id = r.param("shelfno"), token = r.param("lxtoken");
			User u = null;
			for (User x : r.st.users)
				if (id != null && (id.equals(x.shelfno) || id.equals(x.uid)))
					u = x;
			// the partner's uid with its token, or a known shelf number (stored login, re-login)
			if (u == null || token != null && !token.isEmpty() && !token.equals(u.token))
				throw new Busi(131, 101);
			// the user's other sessions are forced out: 129 on this device, 130 on another one
			for (State.Session o : r.st.sessions.values())
				if (o.shelfno.equals(u.shelfno) && o != r.session)
					o.kicked = r.param("deviceid") != null && r.param("deviceid").equals(o.deviceid) ? 129 : 130;
			u.deviceid = r.param("deviceid");
			u.logincount++;
			u.logintime = State.now();
			r.login(u);
			return obj("userinfo", u.info(), "userdataver", JSON.toJSON(u.dv));
		});
		s.on(121, r -> {
			r.logout();
			return new JSONObject();
		});
		s.on(122, r -> {
			r.me();
			return new JSONObject();
		});
		s.on(123, r -> {
			JSONArray a = new JSONArray();
			for (String no : r.list("users"))
				a.add(r.st.online(no) ? 1 : 0);
			return obj("stats", a);
		});
		// 2xx user info
		s.on(201, r -> {
			User u = r.st.user(r.param("shelfno"));
			// Without a stored head, a square of the user's colour is generated: 48 pixels for
			// size 1, else 96. An unknown user gets an empty image and version 0.
			byte[] img = u == null ? new byte[0] : u.head != null ? u.head : png(r.intParam("size") == 1 ? 48 : 96, r.intParam("size") == 1 ? 48 : 96, u.color);
			return new Bin().int32(u == null ? 0 : u.dv.head).int8(0).int32(img.length).bytes(img).done();
		});
		s.on(203, r -> {
			User u = r.me();
			u.head = Base64.getMimeDecoder().decode(r.param("head").replace(' ', '+'));
			return obj("dataver", ++u.dv.head);
		});
		s.on(204, r -> {
			JSONObject o = new JSONObject(true);
			for (String no : r.list("users"))
				if (r.st.user(no) != null)
					o.put(no, r.st.user(no).info());
			return o;
		});
		s.on(206, r -> {
			User u = r.me();
			Book b = book(r);
			int power = r.st.isFree(b.guid) || u.member == 1 ? 1 : 0;
			return obj("power", power, "userbookver", JSON.toJSON(u.ver(b.guid)), "bookdataver", JSON.toJSON(u.dv));
		});
		// 3xx shelf: tags and books, in display order
		s.on(301, r -> {
			User o = shelfOwner(r);
			JSONArray a = new JSONArray();
			for (State.Tag t : o.tags)
				a.add(obj("id", t.id, "name", t.name));
			return obj("dataver", o.dv.taglist, "tags", a);
		});
		s.on(302, r -> {
			User o = shelfOwner(r);
			JSONArray a = new JSONArray();
			for (State.UserBook b : o.shelf)
				a.add(userbook(b));
			return obj("dataver", o.dv.booklist, "books", a);
		});
		s.on(303, r -> {
			User u = r.me();
			State.Tag t = new State.Tag();
			t.id = r.st.nextId();
			t.name = r.param("name");
			// With bfirst 1 the new tag goes first; otherwise it is appended.
			u.tags.add(r.intParam("bfirst") == 1 ? 0 : u.tags.size(), t);
			return obj("dataver", ++u.dv.taglist, "tag", obj("id", t.id, "name", t.name));
		});
		s.on(304, r -> {
			User u = r.me();
			State.Tag t = u.tag(r.intParam("id"));
			u.tags.remove(t);
			for (State.UserBook b : u.shelf)
				if (t != null && b.tag == t.id) {
					b.tag = 0;
					u.dv.booklist++;
				}
			return obj("dataver", ++u.dv.taglist);
		});
		s.on(305, r -> {
			User u = r.me();
			tag(u, r.intParam("id")).name = r.param("name");
			return obj("dataver", ++u.dv.taglist);
		});
		s.on(306, r -> {
			User u = r.me();
			List<State.Tag> ts = new ArrayList<State.Tag>();
			for (int id : r.ints("ids"))
				if (u.tag(id) != null && !ts.contains(u.tag(id)))
					ts.add(u.tag(id));
			u.tags.removeAll(ts);
			u.tags.addAll(0, ts);
			return obj("dataver", ++u.dv.taglist);
		});
		s.on(307, r -> {
			User u = r.me();
			// a tag the server doesn't know (a local id) leaves the book untagged
			userbook(u, r.intParam("id")).tag = u.tag(r.intParam("tagid")) != null ? r.intParam("tagid") : 0;
			return obj("dataver", ++u.dv.booklist);
		});
		s.on(308, r -> {
			User u = r.me();
			Book b = r.st.book(r.param("guid"));
			if (b == null || !b.bonline)
				throw new Busi(131, 13);
			State.UserBook ub = u.userbook(b.guid);
			if (ub == null) {
				ub = new State.UserBook();
				ub.id = r.st.nextId();
				ub.guid = b.guid;
				ub.name = b.name;
				ub.time = State.now();
			}
			u.shelf.remove(ub);
			u.shelf.add(0, ub);
			return obj("dataver", ++u.dv.booklist, "userbook", userbook(ub));
		});
		s.on(309, r -> {
			User u = r.me();
			List<Integer> ids = r.ints("ids");
			for (Iterator<State.UserBook> it = u.shelf.iterator(); it.hasNext();) {
				State.UserBook b = it.next();
				if (ids.contains(b.id) || b.guid.equals(r.param("guid")))
					it.remove();
			}
			return obj("dataver", ++u.dv.booklist);
		});
		s.on(310, r -> {
			User u = r.me();
			List<State.UserBook> bs = new ArrayList<State.UserBook>();
			for (int id : r.ints("ids"))
				if (!bs.contains(userbook(u, id)))
					bs.add(userbook(u, id));
			u.shelf.removeAll(bs);
			u.shelf.addAll(0, bs);
			return obj("dataver", ++u.dv.booklist);
		});
		// 4xx reading history
		s.on(401, r -> {
			User u = r.me();
			List<State.History> hs = new ArrayList<State.History>(u.historys);
			Collections.sort(hs, (a, b) -> b.time - a.time);
			JSONArray a = new JSONArray();
			for (State.History h : hs)
				a.add(obj("guid", h.guid, "pageno", h.pageno, "showpage", h.showpage, "time", h.time));
			return obj("dataver", u.dv.history, "historys", a);
		});
		s.on(402, r -> {
			User u = r.me();
			String v = r.param("readdata").trim();
			// readdata may be one JSON object or an array of them. The page and time are replaced,
			// while pagecount and duration add up across reports.
			for (Object x : v.startsWith("[") ? JSON.parseArray(v) : Collections.singletonList(JSON.parseObject(v))) {
				JSONObject d = (JSONObject) x;
				State.History h = u.history(d.getString("guid"));
				if (h == null) {
					u.historys.add(h = new State.History());
					h.guid = d.getString("guid");
				}
				h.pageno = d.getIntValue("pageno");
				h.showpage = d.getString("showpage");
				h.time = d.containsKey("endtime") ? d.getIntValue("endtime") : State.now();
				h.pagecount += d.getIntValue("pagecount");
				h.duration += d.getIntValue("duration");
			}
			return obj("dataver", ++u.dv.history);
		});
		s.on(403, r -> {
			User u = r.me();
			if (r.intParam("all") == 1)
				u.historys.clear();
			else
				for (String g : r.list("guids"))
					u.historys.remove(u.history(g));
			return obj("dataver", ++u.dv.history);
		});
		// 5xx signs (underlines) and bookmarks, per book
		s.on(501, r -> {
			User u = r.me();
			JSONArray a = new JSONArray();
			for (State.Sign g : u.signs)
				if (g.guid.equals(r.param("guid")))
					a.add(sign(g));
			return obj("dataver", u.ver(r.param("guid")).sign, "signs", a);
		});
		s.on(502, r -> {
			User u = r.me();
			State.Sign g = new State.Sign();
			g.id = r.st.nextId();
			g.guid = book(r).guid;
			g.pageno = r.intParam("pageno");
			g.clr = r.longParam("clr");
			g.be = JSON.parseArray(r.param("be")).toJSONString();
			g.time = State.now();
			u.signs.add(g);
			return obj("dataver", ++u.ver(g.guid).sign, "booksign", sign(g));
		});
		s.on(503, r -> {
			User u = r.me();
			List<Integer> ids = r.ints("ids");
			for (Iterator<State.Sign> it = u.signs.iterator(); it.hasNext();)
				if (ids.contains(it.next().id))
					it.remove();
			return obj("dataver", ++u.ver(r.param("guid")).sign);
		});
		s.on(504, r -> {
			User u = r.me();
			JSONArray a = new JSONArray();
			for (State.Mark m : u.marks)
				if (m.guid.equals(r.param("guid")))
					a.add(obj("pageno", m.pageno, "title", m.title, "clr", m.clr, "time", m.time));
			return obj("dataver", u.ver(r.param("guid")).bookmark, "bookmarks", a);
		});
		s.on(505, r -> {
			User u = r.me();
			State.Mark m = mark(u, book(r).guid, r.intParam("pageno"));
			if (m == null) {
				u.marks.add(m = new State.Mark());
				m.guid = r.param("guid");
				m.pageno = r.intParam("pageno");
			}
			m.title = r.param("title");
			m.clr = r.longParam("clr");
			m.time = r.param("tm") != null ? r.intParam("tm") : State.now();
			return obj("dataver", ++u.ver(m.guid).bookmark, "bookmark", obj("pageno", m.pageno, "time", m.time, "title", m.title, "clr", m.clr));
		});
		s.on(507, r -> {
			User u = r.me();
			u.marks.remove(mark(u, r.param("guid"), r.intParam("pageno")));
			return obj("dataver", ++u.ver(r.param("guid")).bookmark);
		});
		// 6xx notes: postils (type 20) and comments (type 21), shared with the social ids as dynamics
		s.on(601, r -> {
			User u = r.me();
			Dynamic d = note(r, u, 20);
			d.page = r.intParam("pageno");
			d.zone = r.intParam("zone");
			d.showpage = r.param("showpage");
			d.original = r.param("booktext");
			d.be = r.param("be");
			return obj("dataver", ++u.ver(d.guid).postil, "notedata", note(d));
		});
		s.on(602, r -> {
			User u = r.me();
			Dynamic d = note(r, u, 21);
			return obj("dataver", ++u.ver(d.guid).comment, "notedata", note(d));
		});
		// the user's postils (comments) of the asked book, which the client stores in place of that book's
		s.on(610, r -> obj("dataver", r.me().ver(r.param("guid")).postil, "postils", notes(r.st.notes(20, r.me().shelfno, r.param("guid")))));
		s.on(611, r -> obj("dataver", r.me().ver(r.param("guid")).comment, "comments", notes(r.st.notes(21, r.me().shelfno, r.param("guid")))));
		// 29xx pictures (raw images, no envelope)
		s.on(2900, r -> png(240, 60, book(r).color));
		s.on(2902, r -> {
			String p = r.param("path");
			byte[] b = r.st.pictures.get(p);
			if (b == null && p != null && p.endsWith(".tb.jpg"))
				b = r.st.pictures.get(p.substring(0, p.length() - 7));
			return b != null ? b : new byte[0];
		});
		s.on(2903, r -> {
			for (State.Group g : r.st.free)
				if (g.id == r.intParam("groupid"))
					return png(480, 120, g.color);
			return new byte[0];
		});
		s.on(2904, r -> {
			State.Type t = r.st.type(r.st.types, r.intParam("typeid"));
			return t == null ? new byte[0] : png(96, 96, t.color);
		});
		// 30xx book store
		s.on(3001, r -> {
			JSONArray tree = tree(r.st, r.st.types);
			// The version is the hash of the tree's JSON text with the sign bit cleared. A
			// matching dataver from the client gives Busi(128, 0).
			String ver = String.valueOf(tree.toJSONString().hashCode() & 0x7fffffff);
			if (ver.equals(r.param("dataver")))
				throw new Busi(128, 0);
			return obj("dataver", ver, "typetree", tree);
		});
		s.on(3002, r -> {
			List<Integer> ids = r.intParam("typeid") == 0 ? null : r.st.typeIds(r.intParam("typeid"));
			List<Object[]> l = new ArrayList<Object[]>();
			for (Book b : r.st.books)
				if (b.bonline && (ids == null || ids.contains(b.typeid)))
					l.add(new Object[] { b.guid, sortval(r.st, b, r.intParam("sort")) });
			Collections.sort(l, Comparator.comparing((Object[] x) -> (Integer) x[1]).reversed());
			JSONArray a = new JSONArray();
			for (Object[] x : page(l, r))
				a.add(obj("guid", x[0], "sortval", x[1]));
			return obj("books", a);
		});
		s.on(3003, r -> {
			JSONArray a = new JSONArray();
			for (State.Group g : r.st.free)
				a.add(obj("id", g.id, "title", g.title));
			return obj("groups", a);
		});
		s.on(3004, r -> {
			for (State.Group g : r.st.free)
				if (g.id == r.intParam("id"))
					return obj("books", new JSONArray(new ArrayList<Object>(g.books)));
			return obj("books", new JSONArray());
		});
		// 31xx book data, resources, covers, text
		s.on(3101, r -> {
			JSONArray a = new JSONArray();
			for (String g : r.list("guids"))
				if (r.st.book(g) != null)
					a.add(bookdata(r.st.book(g)));
			return obj("books", a);
		});
		s.on(3102, r -> {
			Book b = book(r);
			// resids is a bit set: 1024 read base, 2048 catalog, 4096 brief, 8192 extend. With
			// none given, all four (15360) are sent.
			int res = r.param("resids") == null ? 15360 : r.intParam("resids");
			JSONObject o = obj("dataver", b.dataver);
			if ((res & 1024) != 0)
				o.put("readbase", obj("PDFPC", b.pages.size(), "PDFH", b.height, "PDFW", b.width, "BodyPDFPageNo", b.body,
						"PDFNoInfo", pdfNoInfo(b)).toJSONString());
			if ((res & 2048) != 0) {
				JSONArray ch = new JSONArray();
				for (State.Chapter c : b.chapters)
					ch.add(JSON.parseArray(JSON.toJSONString(new Object[] { c.title, c.page, String.valueOf(c.page), new Object[0] })));
				o.put("catalog", JSON.toJSONString(new Object[] { "", 0, "", ch }));
			}
			if ((res & 4096) != 0)
				o.put("brief", b.brief);
			if ((res & 8192) != 0)
				o.put("extend", "{}");
			return o;
		});
		s.on(3104, r -> {
			Book b = book(r);
			byte[] img = cover(b, r.intParam("picno"));
			return new Bin().int32(b.dataver).int32(1).int32(0).int32(img.length).bytes(img).done();
		});
		s.on(3105, r -> {
			Book b = book(r);
			byte[] text = b.text().getBytes(StandardCharsets.UTF_8);
			Bin offsets = new Bin();
			// Only pages 2 onward get a start offset, so a book of n pages gives n-1 int32 values.
			for (int p = 2; p <= b.pages.size(); p++)
				offsets.int32(b.start(p));
			byte[] o = offsets.done();
			return new Bin().int32(b.dataver).int32(text.length).bytes(text).int32(o.length).bytes(o).done();
		});
		s.on(3106, r -> cover(book(r), r.intParam("picno")));
		// 32xx pages, in the plain blob format of the native stand-in
		s.on(3201, r -> {
			Book b = book(r);
			int n = pageno(r, b);
			byte[] desc = PageBlobs.description(n, b.pages.get(n - 1)), frame = PageBlobs.frame(b.width, b.height);
			return new Bin().int32(b.dataver).int32(desc.length).bytes(desc).int32(frame.length).bytes(frame).done();
		});
		s.on(3202, r -> {
			Book b = book(r);
			return PageBlobs.mapping(b.glyphs(pageno(r, b)), new int[] { b.shstm });
		});
		s.on(3203, r -> {
			List<Integer> ids = new ArrayList<Integer>();
			for (int id : r.ints("ids"))
				for (Book b : r.st.books)
					if (b.text().codePoints().anyMatch(c -> c == id) && !ids.contains(id))
						ids.add(id);
			Bin o = new Bin().int16(ids.size());
			for (int id : ids) {
				byte[] g = PageBlobs.glyph(id);
				o.int32(id).int32(g.length).bytes(g);
			}
			return o.done();
		});
		s.on(3204, r -> {
			List<Integer> ids = new ArrayList<Integer>();
			for (int id : r.ints("ids"))
				for (Book b : r.st.books)
					if (b.shstm == id && !ids.contains(id))
						ids.add(id);
			Bin o = new Bin().int16(ids.size());
			for (int id : ids) {
				byte[] g = PageBlobs.shstm(id);
				o.int32(id).int32(g.length).bytes(g);
			}
			return o.done();
		});
		// 33xx search
		s.on(3301, r -> {
			String ss = r.param("ss") == null ? "" : r.param("ss");
			List<Object[]> hits = new ArrayList<Object[]>();
			for (Book b : r.st.books) {
				int times = count(b.text(), ss);
				if (b.bonline && !ss.isEmpty() && (times > 0 || b.name.contains(ss) || b.press.contains(ss) || String.join(",", b.authors).contains(ss)))
					hits.add(new Object[] { b, times });
			}
			JSONArray a = new JSONArray();
			for (Object[] h : page(hits, r)) {
				Book b = (Book) h[0];
				JSONObject o = obj("guid", b.guid, "name", b.name, "authors", new JSONArray(new ArrayList<Object>(b.authors)), "press", b.press,
						"presstime", b.presstime, "collect", r.st.collectCount(b.guid), "comment", r.st.notes(21, null, b.guid).size(),
						"read", r.st.readCount(b.guid), "recommend", r.st.recommendCount(b.guid));
				if ((Integer) h[1] > 0) {
					for (String p : b.pages)
						if (p.contains(ss)) {
							o.put("text", p);
							break;
						}
					o.put("times", h[1]);
				}
				a.add(o);
			}
			return obj("resultnum", hits.size(), "hlwords", new JSONArray(Collections.<Object>singletonList(ss)), "books", a);
		});
		s.on(3302, r -> {
			Book b = book(r);
			String ss = r.param("ss") == null ? "" : r.param("ss");
			JSONArray hl = new JSONArray();
			JSONObject info = new JSONObject(true);
			for (int n = 1; n <= b.pages.size() && !ss.isEmpty(); n++) {
				String p = b.pages.get(n - 1);
				JSONArray offs = new JSONArray();
				for (int at = p.indexOf(ss); at >= 0; at = p.indexOf(ss, at + ss.length()))
					offs.add(at << 16 | ss.length());
				if (!offs.isEmpty()) {
					hl.add(String.valueOf(n));
					info.put(String.valueOf(n), obj("text", p, "offsets", offs));
				}
			}
			return obj("pdfnoinfo", pdfNoInfo(b).toJSONString(), "hlpage", obj(ss, hl), "pageinfo", info);
		});
	}

	// ---- helpers

	static Book book(Req r) {
		Book b = r.st.book(r.param("guid"));
		if (b == null || !b.bonline)
			throw new Busi(131, 13);
		return b;
	}

	static int pageno(Req r, Book b) {
		int n = r.intParam("pageno");
		if (n < 1 || n > b.pages.size())
			throw new Busi(131, 14);
		return n;
	}

	/** The user whose shelf is asked for; a student may not view a teacher's shelf. */
	static User shelfOwner(Req r) {
		User me = r.me(), o = r.param("shelfno") == null ? me : r.st.user(r.param("shelfno"));
		if (o == null)
			throw new Busi(131, 14);
		if (me.usertype == 1 && o.teacher())
			throw new Busi(131, 300);
		return o;
	}

	static State.Tag tag(User u, int id) {
		if (u.tag(id) == null)
			throw new Busi(131, 14);
		return u.tag(id);
	}

	static State.UserBook userbook(User u, int id) {
		for (State.UserBook b : u.shelf)
			if (b.id == id)
				return b;
		throw new Busi(131, 14);
	}

	static State.Mark mark(User u, String guid, int pageno) {
		for (State.Mark m : u.marks)
			if (m.guid.equals(guid) && m.pageno == pageno)
				return m;
		return null;
	}

	static JSONObject userbook(State.UserBook b) {
		return obj("id", b.id, "guid", b.guid, "tag", b.tag, "time", b.time, "name", b.name);
	}

	static JSONObject sign(State.Sign g) {
		return obj("id", g.id, "pageno", g.pageno, "clr", g.clr, "time", g.time, "be", JSON.parseArray(g.be));
	}

	static Dynamic note(Req r, User u, int type) {
		Book b = book(r);
		Dynamic d = new Dynamic();
		d.id = r.st.nextId();
		d.type = type;
		d.owner = u.shelfno;
		d.guid = b.guid;
		d.booktitle = b.name;
		d.text = r.param("text");
		d.time = State.now();
		r.st.dynamics.add(d);
		return d;
	}

	static JSONObject note(Dynamic d) {
		JSONObject c = obj("guid", d.guid, "text", d.text);
		if (d.type == 20) {
			c.put("zone", d.zone);
			c.put("page", d.page);
			c.put("showpage", d.showpage);
			c.put("original", d.original);
			c.put("be", d.be);
		}
		return obj("id", d.id, "time", d.time, "content", c);
	}

	static JSONArray notes(List<Dynamic> ds) {
		JSONArray a = new JSONArray();
		for (Dynamic d : ds)
			a.add(note(d));
		return a;
	}

	static JSONArray infos(List<User> us) {
		JSONArray a = new JSONArray();
		for (User u : us)
			a.add(u.info());
		return a;
	}

	/** Version of a class roster: changes when its members do. */
	static String roster(List<User> us) {
		StringBuilder sb = new StringBuilder("r");
		for (User u : us)
			sb.append(u.shelfno).append(',');
		return String.valueOf(sb.toString().hashCode() & 0x7fffffff);
	}

	static JSONArray tree(State st, List<State.Type> ts) {
		JSONArray a = new JSONArray();
		for (State.Type t : ts) {
			int n = 0;
			for (Book b : st.books)
				if (b.bonline && st.typeIds(t.id).contains(b.typeid))
					n++;
			a.add(new JSONArray(Arrays.<Object>asList(t.id, t.name, n, tree(st, t.children))));
		}
		return a;
	}

	/** sort (the store's tabs): 2 publish date, 3 collected, 4 score (stars x10), 5 commented, 6 read, else newest online. */
	static int sortval(State st, Book b, int sort) {
		switch (sort) {
		case 2:
			return b.presstime;
		case 3:
			return st.collectCount(b.guid);
		case 4:
			return Math.round(st.stars(b.guid) * 10);
		case 5:
			return st.notes(21, null, b.guid).size();
		case 6:
			return st.readCount(b.guid);
		default:
			return b.onlinetime;
		}
	}

	/** begin (1-based) and count of a list. */
	static <T> List<T> page(List<T> l, Req r) {
		// begin is 1-based: begin 3 and count 2 on four items give indexes 2 to 4, that is the
		// third and fourth items. begin 0 counts as 1, and without count the page runs to the end.
		int from = Math.max(0, r.intParam("begin") - 1), to = r.param("count") == null ? l.size() : Math.min(l.size(), from + r.intParam("count"));
		return from >= to ? new ArrayList<T>() : l.subList(from, to);
	}

	/** The body pages from b.body on are printed pages 1, 2, ...; the pages before are front matter. */
	static JSONArray pdfNoInfo(Book b) {
		return new JSONArray(Arrays.<Object>asList(0, 1, 1, b.body, b.pages.size() + 1));
	}

	static JSONObject bookdata(Book b) {
		return obj("guid", b.guid, "name", b.name, "authors", new JSONArray(new ArrayList<Object>(b.authors)), "press", b.press,
				"presstime", b.presstime, "onlinetime", b.onlinetime, "wordcount", b.text().length(), "pagecount", b.pages.size(),
				"dataver", b.dataver, "typeid", b.typeid, "datasize", b.text().getBytes(StandardCharsets.UTF_8).length, "bonline", b.bonline);
	}

	static byte[] cover(Book b, int picno) throws IOException {
		return picno == 8 ? png(300, 400, b.color) : png(120, 160, b.color);
	}

	static int count(String text, String ss) {
		int n = 0;
		// An empty search string counts no hits, and hits don't overlap: "aa" in "aaaa" counts 2.
		for (int at = ss.isEmpty() ? -1 : text.indexOf(ss); at >= 0; at = text.indexOf(ss, at + ss.length()))
			n++;
		return n;
	}

	/** Dotted version compare: 1.10 > 1.9. */
	static int compare(String a, String b) {
		// A missing client version counts as "0". Non-digits are stripped from each part, so "2b"
		// reads as 2 and an empty part as 0.
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int num(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	/** A solid colour PNG (colour "#rrggbb"), made without Android. */
	static byte[] png(int w, int h, String color) throws IOException {
		// The hex digits after '#' give 0xRRGGBB. Each row is a filter byte 0 followed by w RGB
		// triples, all deflated into the IDAT data.
		int rgb = Integer.parseInt(color.substring(1), 16);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// IHDR holds big-endian width and height, then bit depth 8, colour type 2 (RGB), and zero
		// compression, filter and interlace.
		chunk(o, "IHDR", new BigEndian().int32(w).int32(h).int8(8).int8(2).int8(0).int8(0).int8(0).done());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		// As PNG requires, the CRC covers the chunk type and data but not the length.
		crc.update(data);
		o.write(new BigEndian().int32(data.length).done());
		o.write(t);
		o.write(data);
		o.write(new BigEndian().int32((int) crc.getValue()).done());
	}

	/** Little-endian writer of the binary bodies. */
	static class Bin {
		/**
		 * int32 writes the low byte first. BigEndian reverses only int32, so int8 and int16 keep
		 * this order.
		 */
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		Bin int32(int v) {
			for (int k = 0; k < 4; k++)
				o.write(v >> (8 * k));
			return this;
		}

		Bin int16(int v) {
			o.write(v);
			o.write(v >> 8);
			return this;
		}

		Bin int8(int v) {
			o.write(v);
			return this;
		}

		Bin bytes(byte[] b) {
			o.write(b, 0, b.length);
			return this;
		}

		byte[] done() {
			return o.toByteArray();
		}
	}

	static class BigEndian extends Bin {
		@Override
		Bin int32(int v) {
			for (int k = 3; k >= 0; k--)
				o.write(v >> (8 * k));
			return this;
		}
	}
}
