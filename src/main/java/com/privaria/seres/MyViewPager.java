/*
 * LazyViewPager subclass with only the XML-inflation constructor, passing context and attributes
 * up.
 */
package com.privaria.seres;

import android.content.Context;
import android.util.AttributeSet;

public class MyViewPager extends LazyViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
