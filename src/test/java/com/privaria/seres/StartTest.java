/*
 * Checks the first screen for a saved login: with loginFlag 1 and a user name saved, MainActivity
 * is expected to check the first tab, whose page loads the index path with the encoded name in u.
 */
package com.privaria.seres;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsFirstTabWithSavedUser() {
		// commit writes before the activity is built, so its startup reads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("seres", Context.MODE_PRIVATE).edit()
				.putString("loginFlag", "1").putString("uname", "alice").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(R.id.rb1, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
		assertEquals("http://as.webapp.example:8377/p/b/index?u=YWxpY2U=",
				shadowOf(main.getCurrentViewItem().webView).getLastLoadedUrl());
	}
}
