/*
 * Drives the start page and other pages of the stub server through ActivityMain and checks what
 * appears on screen. Most tests start the app and wait until the start page shows "Details
 * ansehen". They then either change the server's data, open another page through a showTableView
 * action, or use the toolbar menu, and compare the visible texts, colours, started intents,
 * analytics screen hits or server calls. Waiting always happens through waitFor with a polled
 * condition, because pages load asynchronously.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.oscard.app.R;

import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.views.ColoredTextView;
import de.zenletra.appframework.views.TableIFrameWebContentItemView;
import de.zenletra.appframework.views.TableMapWithTitleAndSubtitleItemView;
import de.zenletra.appframework.views.TablePlaceholderItemView;
import de.zenletra.appframework.views.TableSliderSmallFacebookEventFacesImagesSquareItemView;
import de.zenletra.appframework.views.TableTextItemView;
import de.zenletra.appframework.views.TableThreeButtonItemView;
import de.zenletra.appframework.views.TableTitleAndSubtitleItemView;
import de.zenletra.appframework.views.TableTopRightImageAndBottomImageWithTitleAndSubtitleItemView;

/**
 * Page display (FragmentgetPage): the items of a page from the server, refresh, the page's
 * options-menu actions and the analytics opt-out of the privacy page.
 */
public class PageTest extends AppTestBase {

	@Test
	public void pageShowsEveryItemTypeWithTheServersTextsAndColours() throws Exception {
		ActivityMain main = startApp();
		// The returned view is the page's pageContent container, so the later text and view
		// searches see only the page, not the toolbar.
		View content = waitForText(main, "Details ansehen");

		assertEquals("Start", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
		List<String> texts = texts(content);
		assertTrue(texts.toString(), texts.contains("Willkommen"));
		assertTrue(texts.toString(), texts.contains("Willkommen in der Oscard-App. Mehr erfahren Sie auf unserer Website."));
		assertTrue(texts.toString(), texts.contains("Öffnet eine weitere Seite"));
		assertTrue(texts.toString(), texts.contains("Bild der Woche"));
		assertTrue(texts.toString(), texts.contains("3 Likes"));
		assertTrue(texts.toString(), texts.contains("Unser Standort"));
		// Each listed item view class must occur at least once; the class's simple name is the
		// failure message, so a failure names the missing type.
		for (Class<?> viewClass : new Class<?>[]{TableTextItemView.class, TableTitleAndSubtitleItemView.class,
				TableTopRightImageAndBottomImageWithTitleAndSubtitleItemView.class, TableThreeButtonItemView.class,
				TableMapWithTitleAndSubtitleItemView.class, TablePlaceholderItemView.class,
				TableIFrameWebContentItemView.class}) {
			assertFalse(viewClass.getSimpleName(), find(content, viewClass).isEmpty());
		}
		// colours of the config: cell title, group header
		TextView title = textView(content, "Details ansehen");
		// The expected colours are parsed from the same config strings the server delivers, so
		// changing the server's colours does not break the test.
		assertEquals(Color.parseColor((String) mServer.get("config.colors.table_cell_title_text")), title.getCurrentTextColor());
		assertEquals(Color.parseColor((String) mServer.get("config.colors.table_group_title_text")),
				textView(content, "Willkommen").getCurrentTextColor());

		// the event page's faces slider and the privacy page's check box
		openPage(main, "8");
		content = waitForText(main, "Ich nehme teil");
		View slider = find(content, TableSliderSmallFacebookEventFacesImagesSquareItemView.class).get(0);
		// The slider is expected to hold exactly three image views, one per face.
		assertEquals(3, find(slider, ImageView.class).size());
		openPage(main, "9");
		content = waitForText(main, "Datenschutz");
		assertEquals("Nutzungsdaten anonym senden", ((CheckBox) content.findViewById(R.id.checkBox)).getText().toString());
	}

	@Test
	public void refreshShowsChangedContentWhileAReloadOnlyTellsOfIt() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");

		mServer.put("pages.1.tableData.0.groupItems.1.title", "Neue Details");
		// A background load with changed data only shows the crouton; the old title must still be
		// on screen afterwards.
		main.loadData();
		waitFor(croutonShown(main, "Neue Daten verfügbar"));
		assertTrue(texts(main.findViewById(R.id.pageContent)).contains("Details ansehen"));

		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
		View content = waitForText(main, "Neue Details");
		assertFalse(texts(content).contains("Details ansehen"));
	}

	@Test
	public void optionsMenuRunsTheActionOfThePagesActionData() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		idle();

		MenuItem share = null;
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		// If several items are titled "Teilen", the loop keeps the last one.
		for (int i = 0; i < menu.size(); i++) {
			if ("Teilen".equals(String.valueOf(menu.getItem(i).getTitle()))) {
				share = menu.getItem(i);
			}
		}
		assertNotNull(share);
		menu.performIdentifierAction(share.getItemId(), 0);

		// Takes the activity that the share action started directly; it must be a chooser that
		// wraps the actual send intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Schau dir die Oscard-App an\nhttp://127.0.0.1:" + mServer.getPort() + "/web/app.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void privacyCheckBoxSwitchesTrackingOff() throws Exception {
		// HITS is a static list, so it is emptied first; otherwise hits from earlier tests would
		// count here.
		GoogleAnalytics.HITS.clear();
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		// Tracking starts switched on, so the start page's screen view must already have been
		// recorded.
		assertTrue(screens().contains("Start"));

		openPage(main, "9");
		View content = waitForText(main, "Datenschutz");
		CheckBox checkBox = (CheckBox) content.findViewById(R.id.checkBox);
		assertTrue(checkBox.isChecked());
		checkBox.performClick();
		assertFalse(checkBox.isChecked());

		openPage(main, "2");
		waitForText(main, "Details");
		idle();
		// After the box is unchecked, opening page 2 must send no screen view, and the choice must
		// be saved under gaOptOut.
		assertFalse(screens().contains("Details"));
		assertTrue(SharedPreferenceHelper.getInstance(main).getBoolean("gaOptOut", false));
	}

	@Test
	public void storedOptOutHoldsFromTheStart() throws Exception {
		GoogleAnalytics.HITS.clear();
		// Analytics itself is switched on first, so only the stored preference can keep the start
		// page's screen view out of HITS.
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAppOptOut(false);
		SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("gaOptOut", true);

		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		idle();
		assertTrue(screens().isEmpty());
		openPage(main, "9");
		View content = waitForText(main, "Datenschutz");
		// The check box reflects the stored opt-out and is therefore unchecked when the privacy
		// page first appears.
		assertFalse(((CheckBox) content.findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void visibleLoadMoreItemAppendsTheNextPageElementsOnce() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "11");
		View content = waitForText(main, "Neuigkeit 6");
		idle();
		List<String> texts = texts(content);
		assertTrue(texts.toString(), texts.contains("Neuigkeit 1"));
		// "Neuigkeit 4" appears exactly once when its first and last index are equal, which shows
		// that the next elements were appended only once.
		assertEquals(texts.indexOf("Neuigkeit 4"), texts.lastIndexOf("Neuigkeit 4"));
		// The most recent getPage call must have asked for pageIndex 1, the page after the first.
		assertEquals("1", mServer.received("getPage").get(mServer.received("getPage").size() - 1).params.get("pageIndex"));
	}

	@Test
	public void aPageTheServerDoesNotHaveShowsItsErrorMessage() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "99");
		waitFor(croutonShown(main, "Seite 99 nicht gefunden"));
		// A page the server lacks leaves the fragment without any text; only the crouton carries
		// the message.
		assertTrue(texts(main.getCurrentFragment().getView()).isEmpty());
	}

	@Test
	public void refreshAfterBackReloadsThePageShown() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "2");
		waitForText(main, "Details");
		main.onBackPressed();
		waitForText(main, "Details ansehen");

		// The call count is taken before the refresh, so get(calls) below is the first call the
		// refresh makes; it must ask for page 1, the page shown after going back.
		final int calls = mServer.received("getPage").size();
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
		waitFor(() -> mServer.received("getPage").size() > calls);
		assertEquals("1", mServer.received("getPage").get(calls).params.get("pageId"));
		waitForText(main, "Details ansehen");
	}

	@Test
	public void formGroupsKeepTheirHeadersBesideASwitch() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "3");
		View content = waitForText(main, "Absenden");
		idle();
		List<String> texts = texts(content);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ihre Daten", "Rückruf", "Themen")));
		// the group header and the item's title
		assertEquals(texts.toString(), 2, Collections.frequency(texts, "Unterschrift"));
	}

	@Test
	public void innerPageShowsTheUpArrowThatGoesBack() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "2");
		waitForText(main, "Details");
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		assertNotNull(toolbar.getNavigationIcon());
		// The up arrow is taken to be the first ImageButton inside the toolbar; tapping it must
		// bring back the start page's title.
		find(toolbar, ImageButton.class).get(0).performClick();
		idle();
		assertEquals("Start", ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
	}

	// ------------------------------------------------------------------------------------------

	/** Opens a page as a showTableView action of the server would. */
	private void openPage(ActivityMain main, String pageId) throws Exception {
		// Builds {"apiCall":{"method":"getPage","params":{"pageId":pageId}}} as the action's
		// parameters; click(null) runs the action without a view.
		JSONObject params = new JSONObject().put("apiCall",
				new JSONObject().put("method", "getPage").put("params", new JSONObject().put("pageId", pageId)));
		ActionGenerator.generateActionFromJSON(main, "showTableView", params).click(null);
	}

	/** Waits until the current page shows the text (or has it as title) and returns its content. */
	private View waitForText(final ActivityMain main, final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Both the fragment and its view may still be null while a page is being replaced,
				// so either one makes this poll fail.
				View content = main.getCurrentFragment() == null || main.getCurrentFragment().getView() == null ? null
						: main.getCurrentFragment().getView().findViewById(R.id.pageContent);
				// A match on the toolbar title also counts, for example waitForText(main,
				// "Details") on page 2.
				return content != null && (texts(content).contains(text)
						|| text.equals(((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString()));
			}
		});
		// Looked up again after the wait, because the fragment may have been replaced while
		// polling.
		return main.getCurrentFragment().getView().findViewById(R.id.pageContent);
	}

	private BooleanSupplier croutonShown(final ActivityMain main, final String text) {
		return new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Searches the whole window, because the crouton can appear outside the page
				// content.
				return texts(main.getWindow().getDecorView()).contains(text);
			}
		};
	}

	/** The screen names of the page hits sent to analytics. */
	private static List<String> screens() {
		List<String> screens = new ArrayList<String>();
		// Copies under the list's own lock, so the list is not read while another holder of that
		// lock changes it.
		synchronized (GoogleAnalytics.HITS) {
			for (Map<String, String> hit : GoogleAnalytics.HITS) {
				// Keeps only hits whose type (&t) is screenview and collects their screen name
				// (&cd).
				if ("screenview".equals(hit.get("&t"))) {
					screens.add(hit.get("&cd"));
				}
			}
		}
		return screens;
	}

	private static TextView textView(View view, String text) {
		// Only ColoredTextView instances are searched, and the first one with exactly this text
		// wins.
		for (TextView textView : find(view, ColoredTextView.class)) {
			if (textView.getText().toString().equals(text)) {
				return textView;
			}
		}
		// Thrown as an AssertionError, so a missing text shows up as a test failure and not as a
		// NullPointerException.
		throw new AssertionError("no text " + text);
	}
}
