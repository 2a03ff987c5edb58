package com.evvovex.prayerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerGuideActivityTest {

	private PrayerGuideActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evvovex.prayerapp");
		assertEquals(PrayerGuideActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PrayerGuideActivity.class, intent).setup().get();
	}

	@Test
	public void startShowsThePrayerGuidePage() {
		WebView webView = (WebView) launch().findViewById(R.id.webview);
		assertEquals("http://www.prayerguide.example/index.php?p=MobilePrayerGuide",
				shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}
}
