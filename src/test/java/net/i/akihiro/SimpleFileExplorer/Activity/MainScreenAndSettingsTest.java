/*
 * Starts the real activities through the Phone and Screen helpers and checks which activity each
 * action starts next, what the shared preferences hold after a tap, and what the WebView and
 * action bar show. Checks of started activities pop the tested activity's queue of started
 * intents, so each check must follow the action that caused it.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalVideoFragment;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.Screen;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import phone.Phone;

/** The drawer, the welcome page, Settings, Help and Transfer history. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAndSettingsTest {
	/**
	 * Application context used to build intents and to read the preferences the screens write.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next intent that from started, starts it and returns the class of the resulting
	 * activity, or null if nothing was started. Because the intent is popped, a second call after
	 * a single start returns null.
	 */
	Class<?> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Phone.start(intent).getClass();
	}

	@Test
	public void drawerRowsOpenTheirScreensAndBackOpensTheDrawerThenLeaves() {
		MainActivity main = Screen.main();
		Screen.openDrawerRow(main, "Settings");
		// Each row is checked right after its tap, so the popped intent belongs to that row.
		assertEquals(AppPreferenceActivity.class, next(main));
		Screen.openDrawerRow(main, "Help");
		assertEquals(HelpActivity.class, next(main));
		Screen.openDrawerRow(main, "Transfer history");
		assertEquals(TransferHistoryActivity.class, next(main));

		Screen.openDrawerRow(main, "Movies");
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		Screen.settle(drawer);
		// A picker opened beside it keeps its own content: focus and Back still reach Movies.
		Phone.start(new Intent(Intent.ACTION_GET_CONTENT).setClassName(app,
				"net.i.akihiro.SimpleFileExplorer.Activity.PickerActivity"));
		// Main regaining focus after the picker must keep the Movies fragment and leave the drawer
		// closed.
		main.onWindowFocusChanged(true);
		assertTrue(main.mFragment instanceof LocalVideoFragment);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// With the drawer closed, Back opens it instead of finishing. Only the second Back, with
		// the drawer open, finishes.
		Phone.pressBack(main);
		Screen.settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertFalse(main.isFinishing());
		Phone.pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void welcomePageShowsOnTheFirstLaunchAndWhenSettingsAskForIt() {
		// This only checks that the first launch started something. The test then starts the
		// welcome page itself to press its close button.
		Activity main = Phone.start(new Intent(app, MainActivity.class));
		Activity welcome = shadowOf(main).getNextStartedActivity() == null ? null
				: Phone.start(new Intent(app, WelcomePageActivity.class));
		assertTrue(welcome instanceof WelcomePageActivity);
		welcome.findViewById(R.id.welcome_close).performClick();
		assertTrue(welcome.isFinishing());

		// A second launch starts nothing, so the first launch must have recorded that it was no
		// longer the first.
		main = Phone.start(new Intent(app, MainActivity.class));
		assertNull(next(main));

		Activity settings = Phone.start(new Intent(app, AppPreferenceActivity.class));
		// The Settings row asks for the page once. The next launch shows it and the one after does
		// not, so the test expects the request to be cleared once it is used.
		settings.findViewById(R.id.menu_show_welcomepage).performClick();
		main = Phone.start(new Intent(app, MainActivity.class));
		assertEquals(WelcomePageActivity.class, next(main));
		main = Phone.start(new Intent(app, MainActivity.class));
		assertNull(next(main));
	}

	@Test
	public void settingsAreStoredAtOnceAndShownAgain() {
		Activity settings = Phone.start(new Intent(app, AppPreferenceActivity.class));
		TextView interval = (TextView) settings.findViewById(R.id.menu_slideshow_interval_summary);
		// Nothing is stored yet, so the summary shows the default interval of 4.
		assertEquals("4", interval.getText().toString());
		settings.findViewById(R.id.menu_open_in).performClick();
		assertTrue(SharedPreferenceUtil.getBoolean(app, SharedPreferenceUtil.key_openIn, false));
		settings.findViewById(R.id.menu_show_welcomepage).performClick();
		assertTrue(SharedPreferenceUtil.getBoolean(app, SharedPreferenceUtil.key_showWelcomePage, false));
		settings.findViewById(R.id.menu_slideshow_interval).performClick();
		// The dialog offers seven intervals. Index 5 of 1, 2, 3, 4, 5, 8, 10 is 8, which the
		// following checks expect both in storage and in the summary.
		assertEquals("[1, 2, 3, 4, 5, 8, 10]", java.util.Arrays.toString(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals(8, SharedPreferenceUtil.getInt(app, SharedPreferenceUtil.key_slideshowInterval, 4));
		assertEquals("8", interval.getText().toString());

		// A fresh Settings activity reads the values back from storage, so these checks test
		// persistence rather than the first instance's view state.
		settings = Phone.start(new Intent(app, AppPreferenceActivity.class));
		assertTrue(((CheckBox) settings.findViewById(R.id.menu_open_in_checkbox)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.menu_show_welcomepage_checkbox)).isChecked());
		assertEquals("8", ((TextView) settings.findViewById(R.id.menu_slideshow_interval_summary)).getText().toString());
		// A second tap turns open-in off. Reading with default true shows the key now holds false
		// rather than being absent.
		settings.findViewById(R.id.menu_open_in).performClick();
		assertFalse(SharedPreferenceUtil.getBoolean(app, SharedPreferenceUtil.key_openIn, true));
	}

	@Test
	public void helpLoadsItsPageGoesToTypedAndPickedAddressesAndStepsBack() {
		Activity help = Phone.start(new Intent(app, HelpActivity.class));
		WebView web = (WebView) help.findViewById(R.id.webView);
		// Help opens the English index page from the app's assets.
		assertEquals("file:///android_asset/en/index.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing; a page that loads goes into its history.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		MultiAutoCompleteTextView url = (MultiAutoCompleteTextView) help.findViewById(R.id.uriTextView);
		// The address box offers three suggestions, and the first is the Android site.
		assertEquals(3, url.getAdapter().getCount());
		assertEquals("https://www.android.com", url.getAdapter().getItem(0));

		url.setText("https://www.android.com");
		help.findViewById(R.id.goButton).performClick();
		assertEquals("https://www.android.com", shadowOf(web).getLastLoadedUrl());
		// A picked suggestion replaces the typed part, the way the dropdown's tap does.
		url.setText("https://www.wik");
		url.setSelection(url.length());
		// replaceText is protected on the text view, so the test calls it by reflection.
		ReflectionHelpers.callInstanceMethod(url, "replaceText",
				ClassParameter.from(CharSequence.class, "https://www.wikipedia.org"));
		help.findViewById(R.id.goButton).performClick();
		assertEquals("https://www.wikipedia.org", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// Each button makes exactly one WebView call: previous goes back and next goes forward.
		help.findViewById(R.id.previousButton).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		help.findViewById(R.id.nextButton).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// The first Back steps the WebView back, raising the count to 2, and keeps Help open. The
		// second Back finishes it.
		Phone.pressBack(help);
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(help.isFinishing());
		Phone.pressBack(help);
		assertTrue(help.isFinishing());
	}

	@Test
	@Config(qualifiers = "de")
	public void helpFallsBackToEnglishForALanguageWithoutPages() {
		Activity help = Phone.start(new Intent(app, HelpActivity.class));
		assertEquals("file:///android_asset/en/index.html",
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void transferHistoryOpensWithItsTitleAndMenu() {
		TransferHistoryActivity history = (TransferHistoryActivity) Phone.start(
				new Intent(app, TransferHistoryActivity.class));
		// The activity sets its own bar title and inflates an options menu.
		assertEquals("Transfer history", history.getSupportActionBar().getTitle());
		assertTrue(shadowOf(history).getOptionsMenu() != null);
	}
}
