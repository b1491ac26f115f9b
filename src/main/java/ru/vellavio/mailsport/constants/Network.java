/*
 * Shared network settings: the default HTTP text encoding and two timeouts given in milliseconds.
 */
package ru.vellavio.mailsport.constants;

public class Network {

	public static final String HTTP_ENC_DEFAULT = "UTF-8";

	/**
	 * 30 000 ms.
	 */
	public static final int HTTP_TIMEOUT_MILLIS = 1000 * 30;
	
	public static final int REACHABLE_TIMEOUT_MS = 1000 * 5;
	
}
