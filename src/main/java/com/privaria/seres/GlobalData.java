/*
 * Shared statics: version numbers returned by the bridge, and BasePager's handler message codes.
 */
package com.privaria.seres;

public class GlobalData {
	public static int version=15;
	public static int miniVersion=2;
	
	public static int HANDLER_WV1 = 1;
	public static int HANDLER_WV2 = 2;
}
