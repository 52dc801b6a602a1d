/*
 * Points the shared BasePager behaviour at path /p/b/al with index 2.
 */
package com.privaria.seres;

import android.content.Context;

public class Pager3 extends BasePager{

	public Pager3(Context context) {
		super(context);
		path = "/p/b/al";
		index = 2;
	}
}
