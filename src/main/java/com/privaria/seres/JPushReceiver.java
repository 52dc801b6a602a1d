/*
 * Empty class with no members, so nothing in it runs.
 */
package com.privaria.seres;

public class JPushReceiver {

}
