/*
 * Handles book search and in-book position search, both sent as book-data requests through the
 * shared Seach base. Each responseT turns a successful JSON reply into a SeachResponse or a list
 * of PageInfo before posting the action. Parsing uses org.json, whose getters throw JSONException
 * on a missing key, so one absent required field nulls the whole result.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.PageInfo;
import cn.mibetia.androidpad.engine.bean.SeachBook;
import cn.mibetia.androidpad.engine.bean.SeachResponse;
import cn.mibetia.androidpad.schedule.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachEngine extends BaseEngine {
	
	private static final String TAG = "SeachEngine";

	@Override
	public void initConfig() {
		EngineDispacher.register(ReqID.BOOK_RETRIEVAL, this, new BookRetrievalEngine());
		EngineDispacher.register(ReqID.POSITION_RETRIEVAL, this, new PositionRetrievalEngine());
	}

	@Override
	public void setRequestType() {
		// These requests use the book-data type rather than the user type used by the history and
		// recommendation engines.
		requestType = BOOKDATA_REQUEST;
	}
	
	class BookRetrievalEngine extends Seach {

		@Override
		public void responseT(Action r, Schedule schedule) {
			if(r.error == 0){
				if(r.t != null){
					try {
						JSONObject object = new JSONObject((String)r.t);
						SeachResponse sr = new SeachResponse();
						// hlwords is copied into a String array in reply order.
						JSONArray hlwordsja = object.getJSONArray("hlwords");
						String[] hlwords = new String[hlwordsja.length()];
						for (int i = 0; i < hlwordsja.length(); i++) {
							hlwords[i] = hlwordsja.getString(i);
						}
						sr.hlwords = hlwords;
						sr.resultnum = object.getInt("resultnum");
						JSONArray jsonArray = object.getJSONArray("books");
						List<SeachBook> booksList = new ArrayList<SeachBook>();
						boolean isRepeat = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							SeachBook sb = new SeachBook();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							JSONArray jsonArray2 = jsonObject.getJSONArray("authors");
							String[] authors = new String[jsonArray2.length()];
							for (int j = 0; j < jsonArray2.length(); j++) {
								authors[j] = jsonArray2.getString(j);
							}
							sb.guid = jsonObject.getString("guid");
							sb.name = jsonObject.getString("name");
							sb.authors = authors;
							sb.press = jsonObject.getString("press");
							sb.presstime = jsonObject.getInt("presstime");
							sb.collect = jsonObject.getInt("collect");
							sb.comment = jsonObject.getInt("comment");
							sb.read = jsonObject.getInt("read");
							sb.recommend = jsonObject.getInt("recommend");
							
							// text and times are optional; every other book field is required, and
							// a missing one ends in the catch below.
							if(jsonObject.has("text"))
								sb.text = jsonObject.getString("text");
							if(jsonObject.has("times"))
								sb.times = jsonObject.getInt("times");
							//去重
							for (int j = 0; j < booksList.size(); j++) {
								SeachBook seachBook = booksList.get(j); 
								if(seachBook.guid.equals(sb.guid)){
									isRepeat = true;
									--sr.resultnum; 
								}
							}
							if(!isRepeat)
								booksList.add(sb);
							// Reset so the next book starts unmarked.
							isRepeat = false;
						}
						
						sr.books = booksList;
						r.t = sr;
					} catch (JSONException e) {
						// On a parse error r.t is cleared, so subscribers get null rather than the raw reply.
						e.printStackTrace();
						r.t = null;
					}
				}
			}
			Controller.eventBus.post(r);
		}
	}
	
	class PositionRetrievalEngine extends Seach {

		@Override
		public void responseT(Action r, Schedule schedule) {
			if(r.error == 0){
				if(r.t != null){
					try {
						// ss selects which highlight list in hlpage to use, and its entries are
						// page numbers.
						String ss = r.params.get("ss");
						JSONObject object = new JSONObject((String)r.t);
						String pdfnoinfo = object.getString("pdfnoinfo");
						JSONObject hlpage = object.getJSONObject("hlpage");
						JSONObject pageinfo = object.getJSONObject("pageinfo");
						
						JSONArray jsonArray = hlpage.getJSONArray(ss);
						List<PageInfo> piList = new ArrayList<PageInfo>();
						
						// The pdf coordinate mapping is parsed once, and the same list is shared
						// by every PageInfo.
						List<double[]> pdflist = ParserPdfToPage.getPdfInfoNo(pdfnoinfo);
						
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each number is used twice, as a string key into pageinfo and as the
							// int pdfno. For example, hlpage {"x":[3,7]} with ss "x" reads
							// pageinfo "3" and "7" and yields pages with pdfno 3 and 7.
							JSONObject jo = pageinfo.getJSONObject(jsonArray.getString(i));
							PageInfo p = new PageInfo();
							p.text = jo.getString("text");
							JSONArray ja = jo.getJSONArray("offsets");
							List<Integer> list = new ArrayList<Integer>();
							for (int j = 0; j < ja.length(); j++) {
								list.add(ja.getInt(j));
							}
							p.offsets = list;
							//设置pdf页号及坐标映射信息
							p.pdfno = jsonArray.getInt(i);
							p.pdfnoinfo = pdflist;
							
							piList.add(p);
						}
						r.t = piList;
					} catch (JSONException e) {
						e.printStackTrace();
						// As in book search, a parse error leaves r.t null.
						r.t = null;
					}
				}
			}
			Controller.eventBus.post(r);
		}
		
	}
	
	/**
	 * Both handlers send the action unchanged; only response parsing differs.
	 */
	class Seach extends EngineDispacher.EngineBean{
		@Override
		public void requestT(Action action, Schedule schedule) {
			SeachEngine.this.request(action, schedule);
		}
	}
	
}
