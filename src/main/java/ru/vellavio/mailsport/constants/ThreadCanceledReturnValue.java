package ru.vellavio.mailsport.constants;

import org.json.JSONObject;

/**
 * JSONOBJECT is one shared instance, so anything put into it is seen by every caller.
 */
public class ThreadCanceledReturnValue {
	
	public static final String STRING = "";
	
	/**
	 * use JSONOBJECT.equals(json) to verify loaded content
	 */
	public static final JSONObject JSONOBJECT = new JSONObject();
}
