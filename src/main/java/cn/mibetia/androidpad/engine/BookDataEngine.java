/*
 * Serves book data, cover images, resources and text. Each handler first looks in its local table
 * by guid and posts a hit straight to Controller.eventBus; otherwise it sends the action through
 * request. The matching responseT decodes the server reply (JSON for data and resources, a binary
 * layout for images and text), stores it locally and posts the action with the decoded object in
 * t. Later requests for the same guid are then answered from the database.
 */
package cn.mibetia.androidpad.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.data.BookDataDao;
import cn.mibetia.androidpad.db.base.data.BookImgDao;
import cn.mibetia.androidpad.db.base.data.BookResourceDao;
import cn.mibetia.androidpad.db.base.data.BookTextDao;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookImg;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.db.bean.BookText;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalrenex.BeanFactory;
import com.jalrenex.binary.BinaryUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BookDataEngine extends BaseEngine {

	private static final String TAG = BookDataEngine.class.getSimpleName();

	@Override
	public void setRequestType() {
		requestType = BOOKDATA_REQUEST;
	}

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.GET_BOOK_DATA, this,
				new GetBookDataEngine());
		EngineDispacher.register(
				ReqID.GET_BOOK_IMAGE_POST, this,
				new GetBookImagePostEngine());
		EngineDispacher.register(
				ReqID.GET_BOOK_RESOURCE, this,
				new GetBookResourceEngine());
		EngineDispacher.register(
				ReqID.GET_BOOK_TEXT, this,
				new GetBookTextEngine());
	}

	/**
	 * Images are cached as raw bytes, and a hit is decoded to a Bitmap before posting, so
	 * listeners get a Bitmap from both the cache path and the network path.
	 */
	class GetBookImagePostEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");

			BookImgDao dao = BeanFactory.getImpl(BookImgDao.class);

			BookImg bm = dao.findByGuid(guid);

			if (bm != null) {
				byte[] data = bm.getBm();
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				action.t = b;
				Controller.eventBus.post(action);
			} else {
				request(action, schedule);
			}
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0 && action.t != null) {
				try {
					byte[] bt = (byte[]) action.t;

					// Header fields are 4-byte values at offsets 5, 9, 13 and 17, each reordered
					// by getByteHostToLittle before being read as an int. The image bytes start at
					// 21 and run for the length read at 17; for example, a length of 1000 covers
					// bytes 21 to 1020.
					byte[] tempDataver = BinaryUtil.getByteHost(bt, 5, 4);
					byte[] temp = BinaryUtil.getByteHostToLittle(tempDataver);

					int dataverInt = BinaryUtil.byteArrayToInt(temp, 0);

					byte[] imgcount = BinaryUtil.getByteHost(bt, 9, 4);

					temp = BinaryUtil.getByteHostToLittle(imgcount);

					int imgCountInt = BinaryUtil.byteArrayToInt(temp, 0);

					byte[] ordinalNumber = BinaryUtil.getByteHost(bt, 13, 4);

					temp = BinaryUtil.getByteHostToLittle(ordinalNumber);

					int ordinalNumberInt = BinaryUtil.byteArrayToInt(temp, 0);

					byte[] imgLength = BinaryUtil.getByteHost(bt, 17, 4);

					temp = BinaryUtil.getByteHostToLittle(imgLength);

					int imgLengthInt = BinaryUtil.byteArrayToInt(temp, 0);

					final byte[] bmp = BinaryUtil.getByteHost(bt, 21,
							imgLengthInt);

					String guid = action.params.get("guid");
					

					final BookImg m = new BookImg(guid, bmp, dataverInt);

					// The row is inserted on the shared single-thread executor, so the decode and
					// post below do not wait for the database write.
					singleThread.execute(new Runnable() {
						
						@Override
						public void run() {
							BeanFactory.getImpl(BookImgDao.class).insert(m);
						}
					});

					Bitmap bm = BitmapFactory.decodeByteArray(bmp, 0,
							bmp.length);

					action.t = bm;

				} catch (Exception e) {
					// Any failure while slicing or decoding leaves t null, but the action is still
					// posted below.
					action.t = null;
				}

			}

			// The action is posted in every case; on a nonzero error code, t is left as the
			// network layer set it.
			Controller.eventBus.post(action);

		}

	}

	class GetBookDataEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {

			BookDataDao bdd = BeanFactory.getImpl(BookDataDao.class);

			String guidsJson = action.params.get("guids");
			List<String> list = JSON.parseArray(guidsJson, String.class);

			List<String> guids = new ArrayList<String>();

			ArrayList<BookData> datas = new ArrayList<BookData>();

			// Splits the requested guids into those already stored (datas) and those missing
			// (guids).
			for (int i = 0; i < list.size(); i++) {
				BookData bd = bdd.findBookDataByGuid(list.get(i));

				if (bd == null) {
					guids.add(list.get(i));
				} else {
					datas.add(bd);
				}
			}

			// Every guid was found. This includes an empty request list, in which case an empty
			// list is posted without any network call.
			if (guids.size() == 0) {

				List<BookData> books = new ArrayList<BookData>();

				for (int i = 0; i < list.size(); i++) {
					BookData bd = bdd.findBookDataByGuid(list.get(i));

					if (bd != null) {
						books.add(bd);
					}
				}

				action.t = books;

				Controller.eventBus.post(action);

				return;
			}

			// request only the guids missing locally
			StringBuilder sb = new StringBuilder();

			sb.append("[");

			for (int i = 0; i < guids.size(); i++) {
				sb.append("\"").append(guids.get(i)).append("\",");
			}

			// guids is non-empty here, so a trailing comma always exists; for missing guids a and
			// b the parameter becomes ["a","b"].
			sb.deleteCharAt(sb.length() - 1).append("]");

			action.params.put("guids", sb.toString());
			// The locally found books ride along in the action context so responseT can merge them
			// with the downloaded ones.
			action.context.setParamer(datas);

			request(action, schedule);

		}

		@Override
		public void responseT(Action action, Schedule schedule) {

			if (action.error == 0) {
				if (action.t != null) {

					JSONObject obj = JSON.parseObject((String) action.t);

					// If the reply has no books key, t keeps the raw JSON string when posted.
					if (obj.containsKey("books")) {

						JSONArray jsonArray = obj.getJSONArray("books");

						ArrayList<BookData> list = JSON.parseObject(
								jsonArray.toJSONString(),
								new TypeReference<ArrayList<BookData>>() {
								});

						BookDataDao bdd = BeanFactory
								.getImpl(BookDataDao.class);
						
						bdd.insert(list);
						
						ArrayList<BookData> datas = (ArrayList<BookData>) action.context.getParamer();
						
						// The result lists the local hits first, followed by the downloaded books,
						// not the original guid order.
						datas.addAll(list);
						
						action.t = datas;
					}

				}

			}

			Controller.eventBus.post(action);
		}
	}

	class GetBookResourceEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			BookResourceDao bdd = BeanFactory.getImpl(BookResourceDao.class);

			BookResource br = bdd.findBookResourceByGuid(action.params
					.get("guid"));

			if (br == null) {
				request(action, schedule);
			} else {
				action.t = br;
				Controller.eventBus.post(action);
			}
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			if (action.error == 0 && action.t != null) {

				BookResourceDao bdd = BeanFactory.getImpl(BookResourceDao.class);

				BookResource br = JSON.parseObject((String) action.t,
						BookResource.class);

				// The guid comes from the request parameters, not the reply, so the stored row is
				// keyed by what the caller asked for.
				br.setGuid(action.params.get("guid"));

				bdd.insert(br);

				action.t = br;
			}

			Controller.eventBus.post(action);
		}

	}

	class GetBookTextEngine extends EngineDispacher.EngineBean {

		@Override
		public void requestT(Action action, Schedule schedule) {
			String guid = action.params.get("guid");

			BookTextDao btd = BeanFactory.getImpl(BookTextDao.class);

			BookText bt = btd.findTextByGuid(guid);

			if (bt == null) {
				request(action, schedule);
			} else {
				action.t = bt;
				Controller.eventBus.post(action);
			}
		}

		@Override
		public void responseT(Action action, Schedule schedule) {
			// An error reply is posted too, with t cleared, so waiting callers (Prepare) still count it.
			if (action.error == 0) {
				String guid = action.params.get("guid");

				byte[] byteArray = (byte[]) action.t;
				// Layout: a 4-byte version at 5, a 4-byte description length n at 9, and the UTF-8
				// description from 13. A 4-byte frame length follows at 13+n and the frame bytes
				// start at 17+n; with n = 10, the frame length sits at 23 and the frame starts at
				// 27.
				byte[] tempDataver = BinaryUtil.getByteHost(byteArray, 5, 4);

				byte[] dataver = BinaryUtil.getByteHostToLittle(tempDataver);

				int datarverInt = BinaryUtil.byteArrayToInt(dataver, 0);

				byte[] tempDescription = BinaryUtil.getByteHost(byteArray, 9, 4);

				byte[] description = BinaryUtil
						.getByteHostToLittle(tempDescription);

				int descriptionInt = BinaryUtil.byteArrayToInt(description, 0);

				Logger.i(TAG, descriptionInt + "descriptionInt");

				byte[] desc = BinaryUtil.getByte(byteArray, 13, descriptionInt);

				byte[] tempFrame = BinaryUtil.getByteHost(byteArray,
						descriptionInt + 13, 4);

				byte[] frame = BinaryUtil.getByteHostToLittle(tempFrame);

				int frameInt = BinaryUtil.byteArrayToInt(frame, 0);

				byte[] fra = BinaryUtil.getByte(byteArray, descriptionInt + 17,
						frameInt);

				BookText bt = null;
				try {
					bt = new BookText(guid, new String(desc, "UTF-8"), fra);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				BeanFactory.getImpl(BookTextDao.class).insert(bt);

				action.t = bt;
			} else {
				action.t = null;
			}
			Controller.eventBus.post(action);

		}

	}

}
