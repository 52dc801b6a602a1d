/*
 * Support ViewPager subclass offering the two-argument constructor XML inflation calls, plus its
 * own OnPageChangeListener type.
 */
package com.privaria.seres;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LazyViewPager extends ViewPager {
	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
