/*
 * Sets up the first tab's pager with path /p/b/index and index 0.
 */
package com.privaria.seres;

import android.content.Context;

public class Pager1 extends BasePager {
	public Pager1(Context context) {
		super(context);
		path="/p/b/index";
		index=0;
	}

}
