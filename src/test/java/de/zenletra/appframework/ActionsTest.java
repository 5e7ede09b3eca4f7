/*
 * Drives the whole app against the test server started by AppTestBase. Each test starts the app
 * from its launcher and opens pages by tapping or by firing a showTableView action for getPage. It
 * then checks what the UI shows and which requests, submissions, likes or intents resulted. Page
 * loads and sends run in the background, so waiting is done by polling conditions with waitFor
 * while the main looper runs. Helpers at the end find text views and menu entries, tap the nearest
 * clickable parent and read the action bar title.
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oscard.app.R;

import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.fragments.FragmentshowWebView;
import de.zenletra.appframework.fragments.ImageFragment;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.stubserver.StubServer;

/**
 * The actions of the server's pages: opening pages, links in the app's web view, sending a form
 * with its error and success answers, the like button, the gallery's share and save menu, saving
 * an availability and the Facebook event without a session.
 */
public class ActionsTest extends AppTestBase {

	@Test
	public void itemsOpenTheirPagesAndRemoteFunctionCallsSendTheAppId() throws Exception {
		// startApp returns once the splash has handed over; waitForText then makes sure the first
		// page is loaded before the tap.
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");

		tap(textView(main, "Details ansehen"));
		waitForTitle(main, "Details");
		// The last getPage call is the one the tap caused, and its pageId is compared as a string.
		assertEquals("2", last(mServer.received("getPage")).params.get("pageId"));

		main.onBackPressed();
		waitForText(main, "Weitere Infos");
		tap(textView(main, "Weitere Infos"));
		waitForTitle(main, "Weitere Infos");
		StubServer.Call call = last(mServer.received("getPage"));
		assertEquals("15", call.params.get("pageId"));
		// The expected app id is read from the app's resources, so the check holds for whatever
		// value is configured.
		assertEquals(main.getString(R.string.appId), call.params.get("appId"));
	}

	@Test
	public void linksOpenInTheAppsWebView() throws Exception {
		ActivityMain main = startApp();
		TextView text = textView(main, "Willkommen in der Oscard-App. Mehr erfahren Sie auf unserer Website.");

		// The welcome text carries its link as a ClickableSpan, and calling the first span's
		// onClick acts as a tap on the link.
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		links[0].onClick(text);
		idle();
		// The link opens in the app's own web view fragment, and the shadow records the URL that
		// the WebView loaded.
		assertTrue(main.getCurrentFragment() instanceof FragmentshowWebView);
		WebView webView = (WebView) main.getCurrentFragment().getView();
		assertEquals(base() + "/web/info.html", shadowOf(webView).getLastLoadedUrl());

		main.onBackPressed();
		// A list item is the second route to the same page, and it must load the same URL.
		tap(textView(main, "Website"));
		waitForTitle(main, "Website");
		assertEquals(base() + "/web/info.html", shadowOf((WebView) main.getCurrentFragment().getView()).getLastLoadedUrl());
	}

	@Test
	public void formShowsTheServersErrorAtItsItemAndClosesOnceSent() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "14");
		View content = waitForText(main, "Nachricht");

		// The close button is found by its tag. Sending with the required text empty must keep the
		// page open, show the server's message and record no submission.
		content.findViewWithTag("closePage").performClick();
		waitFor(shows(main, "Bitte geben Sie eine Nachricht ein."));
		assertEquals("Feedback", title(main));
		assertTrue(mServer.submissions().isEmpty());

		find(content, EditText.class).get(0).setText("Tolle App");
		content.findViewWithTag("closePage").performClick();
		waitForTitle(main, "Start");
		JSONObject sent = mServer.submissions().get(0);
		assertEquals("sendFeedback", sent.getString("method"));
		// The text of the first edit text is sent under the key "0:0".
		assertEquals("Tolle App", sent.getJSONObject("values").getString("0:0"));
	}

	@Test
	public void likeIsCountedOnceAndTheButtonStaysDisabled() throws Exception {
		ActivityMain main = startApp();
		TextView like = textView(main, "3 Likes");

		// The count rises at once on the client and the listener is removed, so a second tap
		// cannot count again.
		like.performClick();
		assertEquals("4 Likes", like.getText().toString());
		assertFalse(like.hasOnClickListeners());
		// Waiting for the liked flag, stored under the item's id in shared preferences, gives the
		// background send time to reach the server before the count is checked.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("42", false);
			}
		});
		assertEquals(1, mServer.likes("42"));

		// the page built anew keeps the liked button disabled
		final TextView oldLike = like;
		// Refresh rebuilds the page. The wait holds until a button1 view exists that is not the
		// old one, so the check runs on the rebuilt view.
		shadowOf(main).clickMenuItem(R.id.refresh);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View button = main.getCurrentFragment().getView().findViewById(R.id.button1);
				return button != null && button != oldLike;
			}
		});
		assertFalse(main.getCurrentFragment().getView().findViewById(R.id.button1).hasOnClickListeners());
		// Still one like, so the rebuild sent none.
		assertEquals(1, mServer.likes("42"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryMenuSharesTheImageAndSavesIt() throws Exception {
		// Native graphics mode decodes bitmaps for real, so the loaded image and the shared
		// attachment hold actual pixels.
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		// Opens an album view directly by firing a showTableView action whose API call is
		// getFacebookAlbum with album id 1.
		ActionGenerator.generateActionFromJSON(main, "showTableView", new JSONObject().put("apiCall",
				new JSONObject().put("method", "getFacebookAlbum").put("params", new JSONObject().put("albumId", "1"))))
				.click(null);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View view = main.getCurrentFragment().getView();
				return view != null && !find(view, GridView.class).isEmpty()
						&& find(view, GridView.class).get(0).getAdapter() != null;
			}
		});
		GridView grid = find(main.getCurrentFragment().getView(), GridView.class).get(0);
		// getView builds the first grid cell, and clicking it starts ActivityGallery. Robolectric
		// only records that intent, so the test builds the gallery activity from it.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent galleryIntent = shadowOf(main).getNextStartedActivity();
		final ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, galleryIntent).setup().visible().get();
		final ImageView image = ((ImageFragment) gallery.getSupportFragmentManager().getFragments().get(0)).getImageView();
		// Sharing needs the image to be loaded, so the test waits until the view holds a
		// BitmapDrawable.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});

		gallery.onOptionsItemSelected(menuItem(gallery, "Teilen"));
		final Intent[] chooser = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The assignment inside the condition keeps the intent found by the poll.
				return (chooser[0] = shadowOf(gallery).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Schau dir dieses Foto an\n" + base() + "/img/album_1_big.png", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is shared as a file in the app's files directory, exposed through the app's
		// content provider.
		assertEquals(Uri.parse("content://com.oscard.app.files/files/attachment.png"), stream);
		// the receiving app opens the stored image through the app's provider
		assertNotNull(BitmapFactory.decodeStream(gallery.getContentResolver().openInputStream(stream)));

		// The external storage state is set to mounted before the save menu action runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.onOptionsItemSelected(menuItem(gallery, "Speichern"));
		// The file is expected in the pictures folder of external storage, and the last broadcast
		// must carry that file's URI.
		File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/101_1.jpg");
		assertTrue(saved.length() > 0);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
	}

	/** A share whose image attachment cannot be loaded still opens the chooser, without the image. */
	@Test
	public void shareWhoseImageFailsToLoadStillOpensTheChooser() throws Exception {
		// Points the attachment of one share button in the server's page data at an image URL that
		// fails to load.
		mServer.put("pages.1.tableData.1.groupItems.0.buttons.1.action.params.attachment", "{base}/img/fehlt.jpg");
		final ActivityMain main = startApp();
		textView(main, "Teilen").performClick();
		final Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Schau dir die Oscard-App an\n" + base() + "/img/fehlt.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
		// No stream extra means the image was left out, while the text still holds its URL.
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveAvailabilitySendsTheListAndReloadsThePage() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "7");
		View content = waitForText(main, "Montag");
		idle();
		// idle lets pending work on the page settle before the first box is checked.
		find(content, CheckBox.class).get(0).setChecked(true);

		shadowOf(main).clickMenuItem(R.id.menu_icon_save);
		// Waits for the saved message, then separately for the server to have recorded the
		// submission.
		waitFor(shows(main, main.getString(R.string.saved)));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !mServer.submissions().isEmpty();
			}
		});
		JSONObject sent = mServer.submissions().get(0);
		assertEquals("saveAvailability", sent.getString("method"));
		// Values arrive as JSON booleans: the checked first box is sent as true and the untouched
		// second box as false.
		assertEquals(true, sent.getJSONObject("values").get("0:0"));
		assertEquals(false, sent.getJSONObject("values").get("0:1"));

		// the reloaded page shows the saved values
		assertTrue(main.getCurrentFragment().getView() != content);
		content = waitForText(main, "Montag");
		assertTrue(find(content, CheckBox.class).get(0).isChecked());
		assertFalse(find(content, CheckBox.class).get(1).isChecked());
	}

	@Test
	public void aSecondSaveShowsTheServersNewAvailability() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "7");
		// The first round checks only the first box and the second round only the third, so the
		// final page must show the second save and not the first.
		for (boolean[] checks : new boolean[][] {{true, false, false}, {false, false, true}}) {
			View content = waitForText(main, "Montag");
			idle();
			for (int i = 0; i < 3; i++) {
				find(content, CheckBox.class).get(i).setChecked(checks[i]);
			}
			shadowOf(main).clickMenuItem(R.id.menu_icon_save);
			// Each round waits for a new view together with the saved message, so the next round
			// works on the reloaded page.
			waitFor(() -> main.getCurrentFragment().getView() != content && texts(main.getWindow().getDecorView())
					.contains(main.getString(R.string.saved)));
		}
		idle();
		List<CheckBox> boxes = find(waitForText(main, "Montag"), CheckBox.class);
		assertFalse(boxes.get(0).isChecked());
		assertTrue(boxes.get(2).isChecked());
	}

	@Test
	public void aMenuActionThatOpensNoPageLeavesTheNextPageInner() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "8");
		waitForText(main, "Ich nehme teil");
		// "Teilnehmen", the page's only menu entry
		shadowOf(main).clickMenuItem(0);
		// After the menu action, opening page 2 and going back must land on page 8 with its own
		// title.
		openPage(main, "2");
		waitForTitle(main, "Details");
		main.onBackPressed();
		idle();
		assertEquals("Veranstaltung", title(main));
	}

	@Test
	public void facebookEventWithoutSessionShowsTheFacebookError() throws Exception {
		ActivityMain main = startApp();
		waitForText(main, "Details ansehen");
		openPage(main, "8");
		waitForText(main, "Ich nehme teil");

		tap(textView(main, "Ich nehme teil"));
		waitFor(shows(main, main.getString(R.string.fb_error)));
		// The page stays open: its button text is still shown after the error.
		assertTrue(texts(main.getCurrentFragment().getView()).contains("Ich nehme teil"));
	}

	// ------------------------------------------------------------------------------------------

	private String base() {
		// The server listens on the loopback address, and the tests build their expected URLs on
		// it.
		return "http://127.0.0.1:" + mServer.getPort();
	}

	private void openPage(ActivityMain main, String pageId) throws Exception {
		// Fires the same action that a page item uses to open a page by id, with no source view.
		ActionGenerator.generateActionFromJSON(main, "showTableView", new JSONObject().put("apiCall",
				new JSONObject().put("method", "getPage").put("params", new JSONObject().put("pageId", pageId))))
				.click(null);
	}

	private static String title(ActivityMain main) {
		return ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString();
	}

	private void waitForTitle(final ActivityMain main, final String title) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return title.equals(title(main));
			}
		});
	}

	/** Waits until the current page shows the text and returns the page's content. */
	private View waitForText(final ActivityMain main, final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The fragment or its view may not exist yet while a page loads, so both are
				// checked for null.
				View view = main.getCurrentFragment() == null ? null : main.getCurrentFragment().getView();
				return view != null && texts(view).contains(text);
			}
		});
		// Returns the view that is current when the wait ends.
		return main.getCurrentFragment().getView();
	}

	/** Whether the window shows the text (a page item or a crouton). */
	private BooleanSupplier shows(final ActivityMain main, final String text) {
		return new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return texts(main.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private TextView textView(ActivityMain main, String text) {
		// The wait looks at the whole window, but the search covers only the current fragment's
		// view, so a text shown only outside the page fails here.
		waitFor(shows(main, text));
		for (TextView view : find(main.getCurrentFragment().getView(), TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no text " + text);
	}

	/** Taps the view or, when it has no click listener, the nearest parent that has one. */
	private void tap(View view) {
		// Climbs the parents until a view with a click listener is found, so tapping a label
		// clicks its row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The gallery's menu entry with the title, from a menu it builds as the action bar would. */
	private static MenuItem menuItem(ActivityGallery gallery, String title) {
		// A MenuBuilder lets onCreateOptionsMenu add its entries without an action bar.
		Menu menu = new MenuBuilder(gallery);
		gallery.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static StubServer.Call last(List<StubServer.Call> calls) {
		// Returns the most recent call in the list.
		return calls.get(calls.size() - 1);
	}
}
