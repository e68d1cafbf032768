/*
 * Maps a request id to the settings that Action.init stores: which GloableParams URL it goes to,
 * how its response is read, and whether it may run alongside other requests. Each method is a
 * switch over ReqID and EngineID constants with a fallback, so an id listed nowhere, such as any
 * UIReqID, gets URL_I, JSON and single scheduling.
 */
package cn.mibetia.androidpad.action;

import cn.mibetia.androidpad.control.GloableParams;

public class ActionParser {
	
	private static final boolean CONCURRENTSCHEDULE = true;
	private static final boolean SINGLESCHEDULE = false;

	/**
	 * LOGIN (120) returns URL_IS and GET_PAGE_DATA (3201) returns URL_D, while an unlisted id such
	 * as CHECK_VERSON (101) falls to URL_I. ReqID and EngineID values share one switch, so they
	 * must stay distinct for it to compile.
	 */
	public static String urlParser(int reqid){
		
		switch (reqid) {
		case ReqID.MODIFY_PASSWORD:
		case ReqID.LOGIN:
			return GloableParams.URL_IS;
		case ReqID.GET_ANNOTATION_IMAGE:
		case ReqID.GET_NEW_MESSAGE_IMAGE:
		case ReqID.GET_BANNER_IMAGE:
			return GloableParams.URL_IMG;
		case ReqID.GET_TYPE_TREE:
		case ReqID.GET_TYPE_BOOK:
		case ReqID.GET_FREE_LIST:
		case ReqID.GET_FREE_BOOK_LIST:
		case ReqID.GET_BOOK_DATA:
		case ReqID.GET_BOOK_RESOURCE:
		case ReqID.GET_BOOK_IMAGELIST:
		case ReqID.GET_BOOK_IMAGE_POST:
		case ReqID.GET_BOOK_TEXT:
		case ReqID.GET_BOOK_IMAGE_GET:
		case ReqID.GET_PAGE_DATA:
		case ReqID.GET_PAGE_MAPPING:
		case ReqID.GET_PAGE_FONTTYPE:
		case ReqID.GET_PAGE_SHSTM:
		case EngineID.GET_PAGE_OBJECT:
		case EngineID.GET_PAGE_OBJECT_DATA:
		case EngineID.CANCEL_PAGE_OBJECT_DRAW:
		case EngineID.GET_RENDER_BLOCK:
			return GloableParams.URL_D;
		case ReqID.BOOK_RETRIEVAL:
		case ReqID.POSITION_RETRIEVAL:
			return GloableParams.URL_S;
		default:
			return GloableParams.URL_I;
		}
	}
	
	/**
	 * GET_BOOK_IMAGE_GET is in neither group here and so gets JSON, unlike GET_BOOK_IMAGE_POST,
	 * which gets an image.
	 */
	public static ResponseType responseTypePaser(int reqid){
		switch (reqid) {
		case ReqID.GET_USER_HEADER_POST:
		case ReqID.GET_USER_HEADER_GET:  
		case ReqID.GET_ANNOTATION_IMAGE:
		case ReqID.GET_NEW_MESSAGE_IMAGE:
		case ReqID.GET_BANNER_IMAGE:
		case ReqID.GET_BOOK_IMAGE_POST:
			return ResponseType.RESPONSE_IMAGE;
		case ReqID.GET_BOOK_TEXT:
		case ReqID.GET_PAGE_DATA:
		case ReqID.GET_PAGE_MAPPING:
		case ReqID.GET_PAGE_FONTTYPE:
		case ReqID.GET_PAGE_SHSTM:
		case EngineID.GET_PAGE_OBJECT:
		case EngineID.GET_PAGE_OBJECT_DATA:
		case EngineID.CANCEL_PAGE_OBJECT_DRAW:
		case EngineID.GET_RENDER_BLOCK:
			return ResponseType.RESPONSE_BYTE;
		}
		
		return ResponseType.RESPONSE_JSON;
	}
	
	/**
	 * GET_BOOK_IMAGELIST and GET_BOOK_TEXT go to URL_D but are not in this list, so they are
	 * single-scheduled.
	 */
	public static boolean responseConCurrentPaser(int reqid){
		switch (reqid) {
		case ReqID.GET_ANNOTATION_IMAGE:
		case ReqID.GET_NEW_MESSAGE_IMAGE:
		case ReqID.GET_BANNER_IMAGE:
		case ReqID.GET_TYPE_TREE:
		case ReqID.GET_TYPE_BOOK:
		case ReqID.GET_FREE_LIST:
		case ReqID.GET_FREE_BOOK_LIST:
		case ReqID.GET_BOOK_DATA:
		case ReqID.GET_BOOK_RESOURCE:
		case ReqID.GET_BOOK_IMAGE_POST:
		case ReqID.GET_BOOK_IMAGE_GET:
		case ReqID.GET_PAGE_DATA:
		case ReqID.GET_PAGE_MAPPING:
		case ReqID.GET_PAGE_FONTTYPE:
		case ReqID.GET_PAGE_SHSTM:
		case ReqID.BOOK_RETRIEVAL:
		case ReqID.POSITION_RETRIEVAL:
		case EngineID.GET_PAGE_OBJECT:
		case EngineID.GET_PAGE_OBJECT_DATA:
		case EngineID.CANCEL_PAGE_OBJECT_DRAW:
		case EngineID.GET_RENDER_BLOCK:
			return CONCURRENTSCHEDULE;
		}
		return SINGLESCHEDULE;
	}
	
	
}
