/*
 * Points the shared BasePager behaviour at path /p/b/s with index 1.
 */
package com.privaria.seres;

import android.content.Context;

public class Pager2 extends BasePager{

	public Pager2(Context context) {
		super(context);
		path = "/p/b/s";
		index = 1;
	}

}
