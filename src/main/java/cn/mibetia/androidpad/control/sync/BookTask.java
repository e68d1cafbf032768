/*
 * Compares a server-side version record for one book with the locally stored record that has the
 * same guid. For each of four data kinds (signs, postils, comments, bookmarks) whose remote
 * version is newer, or is zero, it sends a request tagged with this instance's TAG and increments
 * a pending counter. Replies reach onEvent, which counts them down. After each tagged reply the
 * counter is checked, and at zero the remote record is written to the database.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookMarkActionFactory;
import cn.mibetia.androidpad.action.factory.SignActionFactory;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.base.user.UserBookverDao;
import cn.mibetia.androidpad.db.bean.UserBookver;

import com.jalrenex.BeanFactory;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BookTask extends SyncTask {

	/**
	 * Remote version record; its values are what gets persisted once every pending request has
	 * been counted down.
	 */
	private UserBookver userBookver;
	/**
	 * Shared across instances so each BookTask gets a distinct TAG; for example, the second
	 * instance created ends in "#2".
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	/**
	 * Sent with every request so onEvent handles only replies to this instance's own requests,
	 * even when several BookTasks are registered on the bus.
	 */
	private String TAG = BookTask.class.getName() + "#" + SEQ.incrementAndGet();
	/**
	 * Requests sent whose replies have not yet been counted down; each check method adds at most
	 * one.
	 */
	private AtomicInteger count = new AtomicInteger();

	public BookTask(UserBookver userBookver) {
		this.userBookver = userBookver;
		// Runs once on the sync executor and registers for bus events, as LoginTask does.
		SyncManager.start(this);
	}

	@Override
	public void run() {
		UserBookverDao userbook = BeanFactory.getImpl(UserBookverDao.class);
		ArrayList<UserBookver> userBookverlocal = (ArrayList<UserBookver>) userbook.findByCondition(
				new String[] { "*" }, "guid=?", new String[] { userBookver.getGuid() }, null);
		// A blank record stands in when no local row matches, so the comparisons below still have
		// an object to read.
		UserBookver localUserBookver = new UserBookver();
		if (userBookverlocal.size() > 0) {
			localUserBookver = userBookverlocal.get(0);
		}
		checkBookSign(userBookver, localUserBookver);
		checkPostil(userBookver, localUserBookver);
		checkComment(userBookver, localUserBookver);
		checkBookMark(userBookver, localUserBookver);
	}

	private void checkBookSign(UserBookver userBookver, UserBookver localUserBookver) {
		// Remote 5 against local 3 sends a request, remote 3 against local 3 does not, and remote
		// 0 always sends.
		if (userBookver.getSign() > localUserBookver.getSign() || userBookver.getSign() == 0) {
			String guid = userBookver.getGuid();
			Action action = SignActionFactory.getUserSigns(guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}
	}

	private void checkPostil(UserBookver userBookver, UserBookver localUserBookver) {
		if (userBookver.getPostil() > localUserBookver.getPostil() || userBookver.getPostil() == 0) {
			String guid = userBookver.getGuid();
			Action action = UserNoteActionFactory.getPostilList(guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}
	}

	private void checkComment(UserBookver userBookver, UserBookver localUserBookver) {
		if (userBookver.getComment() > localUserBookver.getComment() || userBookver.getComment() == 0) {
			String guid = userBookver.getGuid();
			Action action = UserNoteActionFactory.getCommentList(guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}
	}

	private void checkBookMark(UserBookver userBookver, UserBookver localUserBookver) {
		if (userBookver.getBookmark() > localUserBookver.getBookmark() || userBookver.getBookmark() == 0) {
			String guid = userBookver.getGuid();
			Action action = BookMarkActionFactory.getBookMarksAction(guid, TAG);
			RequestManager.execute(action);
			count.getAndIncrement();
		}
	}

	@Override
	public void onEvent(Action response) {

		// Replies carrying another tag are ignored entirely.
		if (TAG.equals(response.tag)) {
			// A successful reply counts down only for the four request ids sent by this class.
			if (response.error == 0) {
				if (response.reqid == ReqID.GET_MY_BOOK_SIGN) {
					count.decrementAndGet();
				}

				if (response.reqid == ReqID.GET_BOOK_BOOKMARK) {
					count.decrementAndGet();
				}

				if (response.reqid == ReqID.GET_USER_POSTILS) {
					count.decrementAndGet();
				}
				if (response.reqid == ReqID.GET_USER_COMMENTS) {
					count.decrementAndGet();
				}
			} else if (response.error == 600404) {
				count.decrementAndGet();
			}

			if (count.get() == 0) {
				// 更新数据
				// update userBookver数据库
				 UserBookverDao userBookverDay =
				 BeanFactory.getImpl(UserBookverDao.class);
				 // The table is queried again to choose between updating an existing row and
				 // inserting a new one for this guid.
				 ArrayList<UserBookver> userBookverlocal =(ArrayList<UserBookver>)
				 userBookverDay.findByCondition(new String[] { "*" }, "guid=?",
						 new String[] { userBookver.getGuid() }, null);
				 if (userBookverlocal.size()>0) {
					 userBookverDay.update(userBookver);
				 }else{
					 userBookverDay.insert(userBookver);
				 }
			}
		}
	}
}
