/*
 * Boots MainActivity under Robolectric, as the class comment's mvn command describes, and prints
 * rather than asserts. It prints the checked tab's label, the current page class, the URL its
 * WebView last loaded, and the activity started next, if any.
 */
package com.privaria.seres;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: mvn -B test -Dtest=Launcher starts the app as Android would and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = main.findViewById(R.id.main_radio);
		RadioButton tab = main.findViewById(tabs.getCheckedRadioButtonId());
		AbstractBasePager page = main.getCurrentViewItem();
		// getNextStartedActivity returns null when nothing was started, hence the nothing branch.
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("checked tab:  " + tab.getText());
		System.out.println("page:         " + page.getClass().getSimpleName());
		System.out.println("page URL:     " + shadowOf(page.webView).getLastLoadedUrl());
		System.out.println("started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}
}
