/*
 * Build-wide constants; the beta flag mirrors BuildConfig.DEBUG at compile time.
 */
package ru.pelraro.sport;

public class AntConfig {

	public static final boolean HOCKEY_IS_BETA = BuildConfig.DEBUG;

	public static final String CURRENT_DISTRIBUTOR = "hockey";

}
