/*
 * Checked exception carrying a failure category and a numeric code. While the static debug flag is
 * on, construction logs the type and the cause's stack trace, except for SUCCESS.
 */
package ru.vellavio.mailsport.utils;

import android.util.Log;

public class Error extends Exception  {

	private static final long serialVersionUID = 5088184985460095996L;

	public static enum Type {
		HTTP_CONNECT, HTTP_LOAD, CONVERTER_JSON, RESPONSE,
		CLOSED_CURSOR, OTHER, TIMEOUT, SUCCESS, NEED_AUTH
	}
	
	public static boolean debug = true;
	
	private Type type = Type.OTHER;
	/**
	 * -1 means setCode was never called.
	 */
	private int code = -1;
	
	/**
	 * The cause is not passed to Exception, so getCause returns null; e is used only for debug
	 * logging.
	 */
	public Error(Type type, Exception e){
		this.type = type;
		if (debug && type != Type.SUCCESS) {
			Log.d("ERROR", type.toString());
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
	
	public Type getType(){
		return type;
	}
}
