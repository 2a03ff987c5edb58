/*
 * Robolectric tests that start the app through its package launch intent and then drive the
 * activity. Most tests switch to the main screen through an options menu item, then click buttons
 * and check views, the action bar's up flag and the text taken from string resources. The prayer
 * test changes the default time zone, and the @After method puts back the zone captured when the
 * test instance was built.
 */
package com.evvovex.prayerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PrayerGuideActivityTest {

	/**
	 * The seven buttons that mark the main screen; assertMainScreen requires every one of them to
	 * be present.
	 */
	private static final int[] MAIN_BUTTONS = { R.id.mainCurrentPrayerBtn, R.id.mainAboutBtn,
			R.id.mainHelpBtn, R.id.mainHOPBtn, R.id.mainOtherBtn, R.id.mainCalendarBtn, R.id.mainPsalmsBtn };

	/**
	 * Captured when the test instance is built, before any test changes the default, so
	 * restoreTimeZone can put it back and later tests don't run in a shifted zone.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(defaultZone);
	}

	private PrayerGuideActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evvovex.prayerapp");
		// Fails early if the launcher entry points to another class, since buildActivity below
		// would create PrayerGuideActivity anyway.
		assertEquals(PrayerGuideActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the views exist when this returns.
		return Robolectric.buildActivity(PrayerGuideActivity.class, intent).setup().get();
	}

	private PrayerGuideActivity mainScreen() {
		PrayerGuideActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		// The menu has to be filled before findItem can return the main menu item.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.mainMenuItem)));
		return activity;
	}

	private static void assertMainScreen(PrayerGuideActivity activity) {
		for (int id : MAIN_BUTTONS) {
			assertNotNull(activity.findViewById(id));
		}
		// The main screen must not show the up arrow, while the other screens turn it on.
		assertFalse(upOn(activity));
	}

	private static boolean upOn(PrayerGuideActivity activity) {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	private static void assertText(PrayerGuideActivity activity, int id, String expected) {
		assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
	}

	@Test
	public void startShowsThePrayerGuidePage() {
		WebView webView = (WebView) launch().findViewById(R.id.webview);
		assertEquals("https://www.prayerguide.example/index.php?p=MobilePrayerGuide",
				shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void menuItemOpensTheMainScreen() {
		assertMainScreen(mainScreen());
	}

	@Test
	public void currentPrayerFollowsWeekdayHourAndDayOfMonth() {
		// zones from GMT-12 to GMT+14 give every hour and, but at a month's end, odd and even days
		for (int hours = -12; hours <= 14; hours++) {
			// The offset is in milliseconds, so hours -5 gives -18000000 with the ID "GMT-5".
			TimeZone zone = new SimpleTimeZone(hours * 3600000, "GMT" + hours);
			// Also set as the default, so the activity reads the same zone as the Calendar built
			// here.
			TimeZone.setDefault(zone);
			checkCurrentPrayer(Calendar.getInstance(zone));
		}
	}

	private void checkCurrentPrayer(Calendar now) {
		// Hours 0 through 12 count as morning, so 12:30 is morning and 13:00 is evening.
		boolean morning = now.get(Calendar.HOUR_OF_DAY) <= 12;
		boolean odd = now.get(Calendar.DAY_OF_MONTH) % 2 == 1;
		PrayerGuideActivity activity = mainScreen();
		activity.findViewById(R.id.mainCurrentPrayerBtn).performClick();
		// Runs the queued main looper tasks so the pager's pages are built before their text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Resources res = activity.getResources();
		// %ta gives the short English weekday, so a Tuesday becomes "tue" and the array looked up
		// is "tue_mor" or "tue_eve".
		String day = String.format(Locale.US, "%ta", now).toLowerCase(Locale.US);
		String[] prayer = res.getStringArray(res.getIdentifier(day + (morning ? "_mor" : "_eve"), "array",
				activity.getPackageName()));
		assertEquals(String.format(Locale.US, "%tA %s", now, morning ? "Morning" : "Evening"), prayer[0]);
		// An odd day of the month picks set 1 and an even day picks set 2, so the 7th at 20:00
		// picks evening1.
		String[] season = res.getStringArray(morning ? (odd ? R.array.morning1 : R.array.morning2)
				: (odd ? R.array.evening1 : R.array.evening2));

		assertText(activity, R.id.introTitleText, prayer[0] + " (1/3)");
		assertText(activity, R.id.introHeaderText, season[0]);
		assertText(activity, R.id.introPrayerText, season[1]);
		assertText(activity, R.id.titleText, prayer[0] + " (2/3)");
		assertText(activity, R.id.headerText, prayer[1]);
		assertText(activity, R.id.prayerText, prayer[2]);
		assertText(activity, R.id.headerText2, prayer[3]);
		assertText(activity, R.id.prayerText2, prayer[4]);

		((ViewPager) activity.findViewById(R.id.prayerPager)).setCurrentItem(2);
		// Index 2 is the third page; idling lets it lay out so the outro views can be found.
		shadowOf(Looper.getMainLooper()).idle();
		assertText(activity, R.id.outroTitleText, prayer[0] + " (3/3)");
		assertText(activity, R.id.outroHeaderText, prayer[7]);
		assertText(activity, R.id.outroPrayerText, prayer[8]);
		assertText(activity, R.id.closingHeaderText, prayer[9]);
		assertText(activity, R.id.closingPrayerText, prayer[10]);
	}

	@Test
	public void helpShowsTheVersionName() {
		PrayerGuideActivity activity = mainScreen();
		activity.findViewById(R.id.mainHelpBtn).performClick();
		assertText(activity, R.id.versionText, "1.0");
	}

	@Test
	public void otherScreensOpenWithUpOnAndUpReturnsToMain() {
		PrayerGuideActivity activity = mainScreen();
		for (int id : new int[] { R.id.mainAboutBtn, R.id.mainHOPBtn, R.id.mainOtherBtn, R.id.mainCalendarBtn,
				R.id.mainPsalmsBtn }) {
			activity.findViewById(id).performClick();
			// The clicked button having gone shows that the main screen was replaced.
			assertNull(activity.findViewById(id));
			assertTrue(upOn(activity));
			// The home (up) item must be handled and must bring back the main screen, which the
			// next loop pass needs in order to find its button.
			assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
			assertMainScreen(activity);
		}
	}
}
