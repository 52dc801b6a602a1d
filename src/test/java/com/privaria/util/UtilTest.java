/*
 * Robolectric tests of Util. encUname must match the JDK's padded URL-safe Base64 encoder and stay
 * on one line, and isNetworkConnected must be true only for an active network that is connected.
 */
package com.privaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void encUnameIsUrlSafeBase64OnOneLine() {
		// The name is long enough to encode to over 76 characters, the line length at which
		// Android's default Base64 flags wrap.
		String name = "王小明~~~?>>>王小明~~~?>>>王小明~~~?>>>王小明~~~?>>>";
		String enc = Util.encUname(name);
		assertEquals(Base64.getUrlEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)), enc);
		assertTrue(enc.length() > 76);
		assertFalse(enc.contains("\n") || enc.contains("+") || enc.contains("/"));
	}

	@Test
	public void networkConnectedOnlyWithConnectedActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric starts with a connected active network, so the first check is true.
		assertTrue(Util.isNetworkConnected(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Util.isNetworkConnected(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Util.isNetworkConnected(context));
	}
}
