/*
 * Builds Actions for several request ids and checks which GloableParams URL each one takes, along
 * with its response type and whether it may run concurrently.
 */
package cn.mibetia.androidpad.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.mibetia.androidpad.control.GloableParams;

import org.junit.Test;

/** Request routing: every request goes to its server with the response type its engine parses. */
public class ActionParserTest {

	@Test
	public void routesEachRequestToItsServerTypeAndQueue() {
		// Each URL field gets a distinct short value so every assertion shows which field was
		// picked. These static fields stay set for later tests.
		GloableParams.URL_IS = "is";
		GloableParams.URL_D = "d";
		GloableParams.URL_S = "s";
		GloableParams.URL_I = "i";
		GloableParams.URL_IMG = "img";
		// The second argument is the same for every Action, so only the request id decides the
		// routing.
		Action login = new Action(ReqID.LOGIN, "t");
		assertEquals("is", login.mUrl);
		assertEquals(ResponseType.RESPONSE_JSON, login.responseType);
		assertFalse(login.isConcurrent);
		Action page = new Action(ReqID.GET_PAGE_DATA, "t");
		assertEquals("d", page.mUrl);
		assertEquals(ResponseType.RESPONSE_BYTE, page.responseType);
		assertTrue(page.isConcurrent);
		assertEquals("s", new Action(ReqID.BOOK_RETRIEVAL, "t").mUrl);
		assertEquals("img", new Action(ReqID.GET_BANNER_IMAGE, "t").mUrl);
		Action head = new Action(ReqID.GET_USER_HEADER_POST, "t");
		assertEquals("i", head.mUrl);
		assertEquals(ResponseType.RESPONSE_IMAGE, head.responseType);
		assertEquals("i", new Action(ReqID.CHECK_VERSON, "t").mUrl);
	}
}
