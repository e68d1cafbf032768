/*
 * The three response formats that ActionParser.responseTypePaser assigns to each request id.
 */
package cn.mibetia.androidpad.action;

public enum ResponseType {
	
	  
	RESPONSE_JSON,
	
	RESPONSE_BYTE,
	
	RESPONSE_IMAGE;

}
