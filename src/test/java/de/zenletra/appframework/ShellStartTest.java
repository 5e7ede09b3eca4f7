/*
 * Start-up tests of the app shell. Each test first shapes the stub server `mServer` with `put`,
 * `failNext` or `setFailing`, then starts the app or only the splash. Results are read from the
 * views: the `actionBarTitle` text, the texts in `fragmentContainer`, rows made by the drawer's
 * adapter, and the children of the tab strip. `splashWithNoDataDialog` builds `ActivitySplash`
 * through its full setup and waits for the "fragment_no_loading_dialog" fragment. It returns the
 * controller, so a test can drive the splash's lifecycle further.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oscard.app.R;

import de.libs.PagerSlidingTabStrip;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.views.NavigationDrawerListAdapter;
import de.zenletra.stubserver.StubServer;

/**
 * Start-up of the app shell: splash to the first page with drawer or tabs, a navigation entry
 * opening its page, the no-data dialog, a deep link and the bypass-varnish toggle.
 */
public class ShellStartTest extends AppTestBase {

	@Test
	public void startsWithDrawerAndAnEntryOpensItsPage() {
		// Setting `menu_text_color` to JSON null makes the drawer rows fall back to the default
		// text colour checked below.
		mServer.put("config.colors.menu_text_color", JSONObject.NULL);
		final ActivityMain main = startApp();
		assertEquals("Start", title(main));
		assertTrue(texts(main.findViewById(R.id.fragmentContainer)).contains("Willkommen"));
		// the background image the splash downloaded
		assertTrue(new File(main.getFilesDir(), "hintergrund").exists());
		// A `BitmapDrawable` background shows the downloaded image was applied, not a plain
		// colour.
		assertTrue(main.findViewById(R.id.fragmentContainer).getBackground() instanceof BitmapDrawable);

		ListView drawer = (ListView) main.findViewById(R.id.navigationDrawer);
		// `getView(position, null, parent)` inflates a fresh row, so rows are read without the
		// `ListView` laying them out.
		assertEquals("Start", rowTitle(drawer.getAdapter().getView(0, null, drawer)));
		View kontakt = drawer.getAdapter().getView(1, null, drawer);
		assertEquals("Kontakt", rowTitle(kontakt));
		// without the config's menu text colour the default one is drawn, opaque
		assertEquals(0xff, Color.alpha(((TextView) kontakt.findViewById(R.id.navigation_item_title)).getCurrentTextColor()));

		// The test clicks the row view itself, so navigation must hang on the row's own click
		// handling, not on the `ListView`'s item click.
		kontakt.performClick();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "Kontakt".equals(title(main));
			}
		});
		assertTrue(texts(main.findViewById(R.id.fragmentContainer)).contains("Ihre Daten"));
		// `mLastActivePosition` is a static field; after the click it holds 1, the index of the
		// Kontakt row.
		assertEquals(1, NavigationDrawerListAdapter.mLastActivePosition);
	}

	@Test
	public void startsWithTabsAndATabOpensItsPage() {
		// `navbar_position` 1 selects tabs: the strip is shown and the drawer layout is gone.
		mServer.put("config.global_information.navbar_position", 1);
		final ActivityMain main = startApp();
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) main.findViewById(R.id.navigation_tabs);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.navigationLayout).getVisibility());
		assertEquals("Start", title(main));

		// The strip's first child holds one view per tab, in menu order; inside a tab view, child
		// 1 is its title `TextView`.
		LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
		ViewGroup kontakt = (ViewGroup) tabs.getChildAt(1);
		assertEquals("Kontakt", ((TextView) kontakt.getChildAt(1)).getText().toString());

		kontakt.performClick();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "Kontakt".equals(title(main));
			}
		});
		assertTrue(texts(main.findViewById(R.id.fragmentContainer)).contains("Ihre Daten"));
		// The tab strip stays visible after a tab has opened its page.
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void noDataShowsTheDialogWhoseOkClosesTheSplash() {
		// With every call failing the splash gets no data and must show its no-data dialog.
		mServer.setFailing(true);
		ActivitySplash splash = splashWithNoDataDialog().get();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager()
				.findFragmentByTag("fragment_no_loading_dialog")).getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// `idle` runs the queued work of the click, so the finishing state and any started
		// activity are in place before the checks.
		idle();
		assertTrue(splash.isFinishing());
		// Null from `getNextStartedActivity` means OK only closes the splash and starts no other
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An error answer to getLastChange on a first start is no data, and is not kept for the next start. */
	@Test
	public void errorAnswerToLastChangeShowsTheDialogAndIsNotKept() {
		// `failNext(1)` fails only the next call; the assertion below shows that call is
		// `getLastChange`.
		mServer.failNext(1);
		splashWithNoDataDialog();
		assertEquals("getLastChange", mServer.received().get(0).method);
		// A later start reaches the first page normally, so the error answer was not kept as data.
		assertEquals("Start", title(startApp()));
	}

	/** After the no-data dialog, the splash's next try that loads goes on to the first page. */
	@Test
	public void nextTryAfterTheNoDataDialogGoesOnToTheFirstPage() {
		mServer.failNext(1);
		// Stopping and starting the splash again gives it a new try; since only one call was
		// failed, this try loads and hands over to `ActivityMain`.
		splashWithNoDataDialog().stop().start();
		waitForStartedActivity(ActivityMain.class);
	}

	@Test
	public void deepLinkOpensItsPage() {
		// The deep link names the API point `getPage` and page id 15, whose page is titled
		// "Weitere Infos".
		final ActivityMain main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("oscard://page?apiPoint=getPage&pageId=15")));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "Weitere Infos".equals(title(main));
			}
		});
		// `deepLinkParams` is empty after the page opened, so the link is consumed and not
		// reopened on a later start.
		assertEquals("", SharedPreferenceHelper.getInstance(main).getString("deepLinkParams", ""));
		// Back from the linked page returns to the first page, so the link page sits on top of the
		// normal start.
		main.onBackPressed();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "Start".equals(title(main));
			}
		});
	}

	@Test
	public void tenHomePressesSwitchTheBypassOnAndItsMenuEntryOff() {
		ActivityMain main = startApp();
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		ImageButton home = null;
		// The home button is the toolbar's `ImageButton` child; the loop keeps the last one found.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				home = (ImageButton) toolbar.getChildAt(i);
			}
		}
		assertNotNull(home);
		// Nine presses leave the bypass off; the tenth switches it on, as the asserts around it
		// show.
		for (int i = 0; i < 9; i++) {
			home.performClick();
		}
		assertFalse(SharedPreferenceHelper.getInstance(main).getShouldBypassVarnish());
		home.performClick();
		// `idle` lets the toast and the menu update run before they are checked.
		idle();
		assertTrue(SharedPreferenceHelper.getInstance(main).getShouldBypassVarnish());
		assertEquals(main.getString(R.string.x_bypass_varnish_on), ShadowToast.getTextOfLatestToast());
		assertTrue(toolbar.getMenu().findItem(R.id.bypass_varnish).isVisible());

		// Calls are counted before the reload so that only the reload's calls follow; `before`
		// stays unchanged so the lambda below can use it.
		int before = mServer.received().size();
		main.reloadData();
		waitFor(() -> mServer.received().size() > before);
		List<StubServer.Call> calls = mServer.received();
		assertTrue(calls.size() > before);
		// The newest call carries `noCache`, so the reload with the bypass on asks the server to
		// skip caches.
		assertTrue(calls.get(calls.size() - 1).noCache);

		// Selecting the now-visible `bypass_varnish` menu entry switches the bypass off again.
		main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.bypass_varnish));
		assertFalse(SharedPreferenceHelper.getInstance(main).getShouldBypassVarnish());
	}

	/** Starts the splash and waits for its no-data dialog. */
	private ActivityController<ActivitySplash> splashWithNoDataDialog() {
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
		// `setup` runs create, start and resume, so the splash begins loading at once.
		ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class, launch).setup();
		final ActivitySplash splash = controller.get();
		// The dialog is found by its fragment tag "fragment_no_loading_dialog", the same tag the
		// tests use to reach its buttons.
		waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("fragment_no_loading_dialog") != null);
		return controller;
	}

	/**
	 * Reads a drawer row's title from its `navigation_item_title` `TextView`.
	 */
	private static String rowTitle(View row) {
		return ((TextView) row.findViewById(R.id.navigation_item_title)).getText().toString();
	}

	private static String title(ActivityMain main) {
		return ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString();
	}
}
