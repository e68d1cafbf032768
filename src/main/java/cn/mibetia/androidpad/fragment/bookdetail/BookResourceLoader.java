/*
 * Loads a book's resource record through the event bus and writes the parsed text of one page into
 * a TextView. setParams stores the page and target view, registers this object on the bus and
 * sends a request tagged with this instance's UUID. onEventMainThread accepts only the response
 * carrying that tag. It then unregisters and reads "PDFNoInfo" from the JSON map in the record's
 * readbase. That value goes to ParserPdfToPage, and the page's text is shown.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookResource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.UUID;

public class BookResourceLoader {

	private int page;
	private TextView text;

	public void setParams(String params, TextView text, int page) {
		this.page = page;
		this.text = text;
		// Registering before the request is executed means this object is already listening when
		// the response is posted.
		Controller.eventBus.register(this);
		Action bookResourceAction = BookDataActionFactory
		    .createGetBookResourceAction(params, TAG);
		RequestManager.execute(bookResourceAction);
	}

	/**
	 * Generated once per instance, so the tag check below matches only the 3102 response requested
	 * by this loader.
	 */
	private final String TAG = UUID.randomUUID().toString();

	@SuppressWarnings("unchecked")
	public void onEventMainThread(Action event) {
		// 3102: 获取书籍资源的返回
		if (event.reqid == ReqID.GET_BOOK_RESOURCE) {
			if (TAG.equals(event.tag)) {
				// Unregistering on the first matching response means each loader handles exactly
				// one result.
				Controller.eventBus.unregister(this);
				BookResource br = (BookResource) event.t;
				String str = br.getReadbase();
				Map<String, String> resoureMap = JSON.parseObject(str,
				    new TypeReference<Map<String, String>>() {
				    });
				String pdfNo = resoureMap.get("PDFNoInfo");
				ParserPdfToPage.inject(pdfNo);
				text.setText(ParserPdfToPage.parserPdf(
				    Integer.valueOf(page).intValue(), false));
			}
		}

	}

}
