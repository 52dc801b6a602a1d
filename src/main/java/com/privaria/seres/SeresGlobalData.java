/*
 * Holds static state shared by the pagers: server base URL, expected page title, user name forms
 * and per-page load flags.
 */
package com.privaria.seres;

public class SeresGlobalData {
    public static final String PREFS_NAME = "seres";

    public static final String serverUrl = "http://api.portal.example:8377";

    public static String title = "WST";

    public static String uname = null;
    public static String encyptUname = null;; // encode of url json
    public static String base64Uuname = null; // base64 format uri

    public static String tag = "all";
    /**
     * One flag per pager slot; Pager3Old uses 2 and Pager4Old uses 3.
     */
    public static boolean[] pageLoaded = new boolean[4];

    public static void setPageLoaded(boolean value) {
        for (int i = 0; i < pageLoaded.length; i++) {
            pageLoaded[i] = value;
        }
    }
}
