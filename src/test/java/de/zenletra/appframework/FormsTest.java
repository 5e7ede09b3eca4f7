/*
 * Drives the app's forms end to end in Robolectric against a stub server: each test starts the
 * app, opens a form page through a showTableView action, fills items found by group and item index
 * in the current fragment's group maps, taps the page's button and then checks the shown text or
 * the formData the server received. The helpers lean on the state of AppTestBase (mServer, idle,
 * waitFor, find, texts). Offline cases set the shadow ConnectivityManager's active network to
 * null, then restore it and broadcast CONNECTIVITY_ACTION so the outbox sends. Drafts are saved by
 * leaving with back and confirming the dialog, then reopened from the drafts list.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oscard.app.R;

import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.database.AuthDatabaseManager;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.entities.FormDBEntity;
import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.TabBarItem;
import de.zenletra.appframework.helper.OutboxReceiver;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.views.ListWithMultipleLocalFormItemView;
import de.zenletra.appframework.views.SignatureView;
import de.zenletra.appframework.views.StyledFrameFormLayout;
import de.zenletra.appframework.views.TableButtonFormItemView;
import de.zenletra.appframework.views.TableThreeButtonItemView;
import de.zenletra.stubserver.StubServer;

/**
 * Forms (FormularHelper and the form items): validation, sending and the server's answer, the
 * pickers, drafts, the outbox, the signature, login and logout.
 */
public class FormsTest extends AppTestBase {

	/**
	 * The email field first fails its regex and blocks the send, then passes; the sent formData
	 * then carries the corrected email, the picker's index and the page's own value for item
	 * (0,7).
	 */
	@Test
	public void textFieldFailsItsRegexThenPassesAndTheFormIsSent() throws Exception {
		ActivityMain main = openContactForm();

		type(main, 0, 0, "Max Muster");
		type(main, 0, 1, "max@example");
		// The picker's value is its selected index: selection 2 is sent as the integer 2, as
		// checked below.
		find(view(main, 0, 3), Spinner.class).get(0).setSelection(2);
		// The item view is kept before the tap so that its error text can be read after the failed
		// validation.
		View email = view(main, 0, 1);
		clickButton(main);
		// idle lets the validation run on the main looper before the error text is read.
		idle();
		assertTrue(texts(email).toString(), texts(email).contains("Bitte geben Sie eine gültige E-Mail-Adresse ein."));
		// A failed validation stops the send completely, so the stub server has seen no saveForm
		// call yet.
		assertTrue(mServer.received("saveForm").isEmpty());

		type(main, 0, 1, "max@example.org");
		clickButton(main);
		waitForText(main, "Vielen Dank, Ihre Nachricht ist angekommen.");
		assertFalse(texts(email).contains("Bitte geben Sie eine gültige E-Mail-Adresse ein."));
		StubServer.Call call = mServer.received("saveForm").get(0);
		// formData arrives as a JSON array in a string; value() picks an entry by its groupIndex
		// and itemIndex.
		JSONArray formData = new JSONArray(call.params.get("formData"));
		assertEquals("max@example.org", value(formData, 0, 1));
		assertEquals(2, value(formData, 0, 3));
		// The test never types into item (0,7), so the value "app" comes from the form page
		// itself.
		assertEquals("app", value(formData, 0, 7));
	}

	/** A required picker that the server sends without elements offers no choice: it is sent as it is, and the server judges it. */
	@Test
	public void requiredPickerWithoutElementsIsSentAsItIs() throws Exception {
		// The stub server's path sets the elements of item 3 in group 0 of page 3 to an empty
		// array before the app loads the page.
		mServer.put("pages.3.tableData.0.groupItems.3.elements", new JSONArray());
		ActivityMain main = openContactForm();
		type(main, 0, 0, "Max Muster");
		type(main, 0, 1, "max@example.org");
		clickButton(main);
		waitForCalls("saveForm", 1);
		// With no elements to choose from, the picker is sent with the index 0.
		assertEquals(0, value(new JSONArray(mServer.received("saveForm").get(0).params.get("formData")), 0, 3));
	}

	/** On a tablet the form's texts and the page's buttons get the app's text size, scaled once. */
	@Test
	@Config(qualifiers = "xlarge-port-xhdpi")
	public void onATabletTextsGetTheAppsTextSizeScaledOnce() throws Exception {
		// The page's three-button item is checked on the start page before the form is opened.
		ActivityMain main = startApp();
		// The expected size is the resource value in pixels under the xlarge qualifier; a second
		// scaling would give a larger size and fail the 0.01 tolerance.
		float size = main.getResources().getDimension(R.dimen.defaultTextSize);
		View buttons = find(main.getCurrentFragment().getView(), TableThreeButtonItemView.class).get(0);
		assertEquals(size, ((TextView) buttons.findViewById(R.id.button1)).getTextSize(), 0.01f);

		openPage(main, "getPage", "3");
		waitForText(main, "Absenden");
		assertEquals(size, find(view(main, 0, 0), EditText.class).get(0).getTextSize(), 0.01f);
		type(main, 0, 1, "max@example");
		clickButton(main);
		idle();
		// The error text only exists after a failed validation, which is why the invalid email and
		// the tap come first.
		assertEquals(size, ((TextView) view(main, 0, 1).findViewById(R.id.errorText)).getTextSize(), 0.01f);
		Spinner picker = find(view(main, 0, 3), Spinner.class).get(0);
		// The selected row of a picker uses its own dimension, defaultTextSizeSpinner, not
		// defaultTextSize.
		assertEquals(main.getResources().getDimension(R.dimen.defaultTextSizeSpinner), ((TextView) picker.getSelectedView()).getTextSize(), 0.01f);
	}

	/**
	 * The date and time items fill their fields from their dialogs, a reopened time picker starts
	 * at the chosen time, and both values are sent as formatted text.
	 */
	@Test
	public void datePickersFillTheirFieldsAndTheValuesAreSent() throws Exception {
		ActivityMain main = openContactForm();

		// Item 5 is the date field and item 6 the time field; openPicker finds both dialogs under
		// the same fragment tag.
		AlertDialog dialog = openPicker(main, 5);
		((DatePicker) dialog.findViewById(R.id.dialog_date_picker)).updateDate(1990, 2, 5);
		// DatePicker months are zero-based, so updateDate(1990, 2, 5) is 5 March 1990 and the
		// field shows 05.03.1990.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog = openPicker(main, 6);
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time_picker);
		timePicker.setCurrentHour(14);
		timePicker.setCurrentMinute(7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The date is shown as day.month.year and the time as hours:minutes, both zero-padded, as
		// in 14:07.
		assertTrue(texts(view(main, 0, 5)).contains("05.03.1990"));
		assertTrue(texts(view(main, 0, 6)).contains("14:07"));
		// opened again, the picker starts at the chosen time
		timePicker = (TimePicker) openPicker(main, 6).findViewById(R.id.dialog_time_picker);
		assertEquals(14, (int) timePicker.getCurrentHour());

		fillContactForm(main);
		clickButton(main);
		waitForCalls("saveForm", 1);
		JSONArray formData = new JSONArray(mServer.received("saveForm").get(0).params.get("formData"));
		assertEquals("05.03.1990", value(formData, 0, 5));
		assertEquals("14:07", value(formData, 0, 6));
		// Item 4 is never touched, so it is sent as an empty string, not left out.
		assertEquals("", value(formData, 0, 4));
	}

	/**
	 * The item at (1,1) starts hidden; checking the switch at (1,0) shows it, and both values are
	 * then sent.
	 */
	@Test
	public void switchShowsItsTargetItemAndBothAreSent() throws Exception {
		ActivityMain main = openContactForm();
		assertEquals(View.GONE, view(main, 1, 1).getVisibility());

		// setChecked runs the switch's change listener; idle lets the resulting visibility change
		// reach the view before it is read.
		find(view(main, 1, 0), Switch.class).get(0).setChecked(true);
		idle();
		assertEquals(View.VISIBLE, view(main, 1, 1).getVisibility());
		type(main, 1, 1, "030 1234");
		fillContactForm(main);
		clickButton(main);
		waitForCalls("saveForm", 1);
		JSONArray formData = new JSONArray(mServer.received("saveForm").get(0).params.get("formData"));
		// The switch's value is sent as a JSON boolean.
		assertEquals(true, value(formData, 1, 0));
		assertEquals("030 1234", value(formData, 1, 1));
	}

	@Test
	public void listGroupOverItsMaximumShowsTheMessageAtItsHeadline() throws Exception {
		// Limits group 2 of the contact form to one selection before the page loads.
		mServer.put("pages.3.tableData.2.maximumSelections", 1);
		ActivityMain main = openContactForm();
		fillContactForm(main);
		find(view(main, 2, 1), CheckBox.class).get(0).setChecked(true);
		clickButton(main);
		idle();
		// The message is shown at the group's headline item (2,0), not at the checked box, and the
		// form is not sent.
		assertTrue(texts(view(main, 2, 0)).contains("Bitte wählen Sie höchstens 1 Einträge aus."));
		assertTrue(mServer.received("saveForm").isEmpty());
	}

	@Test
	public void leavingAnEditedFormSavesADraftThatTheDraftsListOpensAndDeletes() throws Exception {
		ActivityMain main = openContactForm();
		// Two edits in a row: setText replaces the content, so the field ends up holding the full
		// name.
		type(main, 0, 0, "M");
		type(main, 0, 0, "Max Muster");
		saveDraft(main);
		// A new DatabaseManager reads the stored drafts directly, apart from the app's own
		// instance.
		assertEquals(1, new DatabaseManager(main).getAllForms(Constants.FormType.DRAFT).size());

		reopenDraft(main);
		assertEquals("Max Muster", find(view(main, 0, 0), EditText.class).get(0).getText().toString());

		openPage(main, "showDrafts", null);
		View list = waitForText(main, "Kontakt");
		// A long click on the first row starts action mode; the discard item then deletes the
		// selected draft.
		find(list, ListWithMultipleLocalFormItemView.class).get(0).getLayout().getChildAt(0).performLongClick();
		assertTrue(main.isActionModeActive());
		main.findViewById(R.id.discard).performClick();
		idle();
		assertTrue(new DatabaseManager(main).getAllForms(Constants.FormType.DRAFT).isEmpty());
		// After discarding, the row is gone from the page as well as from the database.
		assertFalse(texts(main.findViewById(R.id.pageContent)).contains("Kontakt"));
	}

	/** A draft stored without the action that opened its page is listed beside the others. */
	@Test
	public void draftStoredWithoutItsActionIsListedBesideTheOthers() throws Exception {
		ActivityMain main = openContactForm();
		type(main, 0, 0, "Max Muster");
		saveDraft(main);
		DatabaseManager db = new DatabaseManager(main);
		DatabaseManager.FormContentCursor cursor = db.getAllFormsAsCursor(Constants.FormType.DRAFT);
		cursor.moveToFirst();
		FormDBEntity draft = cursor.getContent();
		cursor.close();
		// Stores a copy of the draft with its last two fields null, which the test's doc describes
		// as a draft without the action that opened its page; the list must then show both rows.
		db.insertForm(new FormDBEntity(draft.getTimestamp(), draft.getPageId(), Constants.FormType.DRAFT,
				draft.getContent(), draft.getPageContent(), null, null));

		openPage(main, "showDrafts", null);
		View list = waitForText(main, "Kontakt");
		assertEquals(2, find(list, ListWithMultipleLocalFormItemView.class).get(0).getLayout().getChildCount());
	}

	@Test
	public void typingKeyByKeyLetsBackSaveTheFormAsADraft() throws Exception {
		ActivityMain main = startApp();
		// the feedback form (page 14) has a text field only
		openPage(main, "getPage", "14");
		waitForText(main, "Senden und schließen");
		EditText text = find(view(main, 0, 0), EditText.class).get(0);
		for (char key : "Gut".toCharArray()) {
			// append adds one key at a time, so the text watcher fires once per character instead
			// of once as with setText in type().
			text.append(String.valueOf(key));
		}
		saveDraft(main);
		assertEquals(1, new DatabaseManager(main).getAllForms(Constants.FormType.DRAFT).size());
	}

	@Test
	public void formSentOfflineWaitsInTheOutboxAndIsSentWhenOnline() throws Exception {
		ActivityMain main = openContactForm();
		// The returned network is the one that was active before going offline; it is restored
		// later to go online.
		NetworkInfo online = sendFilledFormOffline(main);
		assertTrue(mServer.received("saveForm").isEmpty());
		openPage(main, "showFormOutbox", null);
		waitForText(main, "Kontakt");

		// The shadow changes the network without any broadcast, so the test sends
		// CONNECTIVITY_ACTION itself to trigger the outbox.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForCalls("saveForm", 1);
		JSONArray formData = new JSONArray(mServer.received("saveForm").get(0).params.get("formData"));
		assertEquals("max@example.org", value(formData, 0, 1));
		// Once sent, the outbox row disappears and no NOT_SEND form is left in the database.
		waitFor(() -> !texts(main.findViewById(R.id.pageContent)).contains("Kontakt"));
		assertTrue(new DatabaseManager(main).getAllForms(Constants.FormType.NOT_SEND).isEmpty());
	}

	@Test
	public void signatureDrawnInActivitySignatureIsSentWithItsForm() throws Exception {
		ActivityMain main = openContactForm();
		sign(main);
		// sign() returns to this page with the image set on the signature item at (3,0).
		assertNotNull(find(view(main, 3, 0), ImageView.class).get(0).getDrawable());
		fillContactForm(main);
		clickButton(main);
		waitForText(main, "Vielen Dank, Ihre Nachricht ist angekommen.");
		JSONArray formData = new JSONArray(mServer.received("saveForm").get(0).params.get("formData"));
		// The signature is sent as a non-empty value of the item at (3,0).
		assertFalse(String.valueOf(value(formData, 3, 0)).isEmpty());
	}

	@Test
	public void reopenedDraftRestoresAllItsFields() throws Exception {
		ActivityMain main = openContactForm();
		fillContactForm(main);
		find(view(main, 1, 0), Switch.class).get(0).setChecked(true);
		AlertDialog dialog = openPicker(main, 5);
		((DatePicker) dialog.findViewById(R.id.dialog_date_picker)).updateDate(1977, 3, 3);
		// With zero-based months, updateDate(1977, 3, 3) is 3 April 1977, shown as 03.04.1977 once
		// the draft is reopened.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saveDraft(main);

		reopenDraft(main);
		assertEquals("max@example.org", find(view(main, 0, 1), EditText.class).get(0).getText().toString());
		assertTrue(find(view(main, 1, 0), Switch.class).get(0).isChecked());
		assertTrue(texts(view(main, 0, 5)).contains("03.04.1977"));
	}

	@Test
	public void signatureOfADraftIsShownWhenTheDraftIsReopened() throws Exception {
		ActivityMain main = openContactForm();
		sign(main);
		saveDraft(main);

		reopenDraft(main);
		// The signature image is stored with the draft and shown again on reopening.
		assertNotNull(find(view(main, 3, 0), ImageView.class).get(0).getDrawable());
	}

	@Test
	public void outboxRowShowsTheFormsFirstTextFields() throws Exception {
		ActivityMain main = openContactForm();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the tap store the form in the outbox instead of sending it.
		shadowOf(cm).setActiveNetworkInfo(null);
		fillContactForm(main);
		clickButton(main);
		idle();
		openPage(main, "showFormOutbox", null);
		// The outbox row's title joins the form's first text fields, name then email, with a
		// comma.
		waitForText(main, "Max Muster, max@example.org");
	}

	@Test
	public void loginSendsLoginDataWithTheNextCallsUntilLogout() throws Exception {
		ActivityMain main = startApp();
		logIn(main);
		View content = waitForText(main, "Willkommen im Mitgliederbereich.");
		// the call after the login's answer carries the stored login
		List<StubServer.Call> calls = mServer.received();
		// The call that follows the login in the order the server received them.
		StubServer.Call next = calls.get(calls.indexOf(mServer.received("login").get(0)) + 1);
		// loginData is a JSON array in a string whose first object holds the user name and
		// password.
		JSONObject login = new JSONArray(next.params.get("loginData")).getJSONObject(0);
		assertEquals("demo", login.getString("username"));
		assertEquals("geheim1", login.getString("password"));
		// the stored login is kept under this install's own key
		assertNotEquals("YOUR_DB_CIPHER_KEY", new AuthDatabaseManager(main).getCipher());

		// The count before logout is the index of the first getNavigation call made after it.
		final int navigationCalls = mServer.received("getNavigation").size();
		// clickable walks up from the text to the view that carries the click listener.
		clickable(textView(content, "Abmelden")).performClick();
		idle();
		// Logout asks for confirmation in a dialog; the positive button confirms it.
		latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return mServer.received("getNavigation").size() > navigationCalls;
			}
		});
		// The navigation reloaded after logout no longer carries loginData.
		assertNull(mServer.received("getNavigation").get(navigationCalls).params.get("loginData"));
	}

	@Test
	public void loginShowsTheActionsMessagesForWrongDataServerErrorAndSuccess() throws Exception {
		// Although the server's error message is set here, wrong data is expected to show the
		// action's own text below.
		mServer.put("handlers.login.errorMessage", "Abgelehnt.");
		ActivityMain main = startApp();
		openPage(main, "getPage", "4");
		waitForText(main, "Anmelden");
		type(main, 0, 0, "demo");
		type(main, 0, 1, "falsch");
		clickButton(main);
		waitForShown(main, "Benutzername oder Passwort falsch.");
		// failNext(1) makes only the next call fail, so the following tap shows the unreachable
		// message and the later logIn succeeds.
		mServer.failNext(1);
		clickButton(main);
		waitForShown(main, "Der Server ist nicht erreichbar.");
		logIn(main);
		waitForShown(main, "Sie sind angemeldet.");
	}

	@Test
	public void outboxFormRefusedByTheServerStaysAndTheAlarmTriesAgain() throws Exception {
		ActivityMain main = openContactForm();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// without a name, which only the server requires
		type(main, 0, 1, "max@example.org");
		// The picker is filled so that only the name, required by the server alone, is missing.
		find(view(main, 0, 3), Spinner.class).get(0).setSelection(1);
		clickButton(main);
		idle();

		shadowOf(cm).setActiveNetworkInfo(online);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the app schedules the retry once it has handled the refusal
		final ShadowAlarmManager.ScheduledAlarm[] retry = new ShadowAlarmManager.ScheduledAlarm[1];
		waitFor(() -> {
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				// An interval of 0 marks a one-shot alarm, which sets the retry apart from any
				// repeating alarm.
				if (alarm.interval == 0) {
					retry[0] = alarm;
				}
			}
			return retry[0] != null;
		});
		assertEquals(1, new DatabaseManager(main).getAllForms(Constants.FormType.NOT_SEND).size());
		// The retry alarm's PendingIntent targets OutboxReceiver.
		assertEquals(OutboxReceiver.class.getName(), shadowOf(retry[0].operation).getSavedIntent().getComponent().getClassName());
		// Firing the alarm by hand sends the form a second time; the server refuses it again, so
		// the form stays in the outbox.
		retry[0].operation.send();
		waitForCalls("saveForm", 2);
		idle();
		assertEquals(1, new DatabaseManager(main).getAllForms(Constants.FormType.NOT_SEND).size());
	}

	/** An outbox form whose answer the app cannot read is sent again when the device is online again. */
	@Test
	public void outboxFormWhoseAnswerCannotBeReadIsSentAgain() throws Exception {
		// The saveForm success answer is replaced by one whose params object is empty, which the
		// app cannot read.
		mServer.put("handlers.saveForm.success", new JSONObject().put("params", new JSONObject()));
		final ActivityMain main = openContactForm();
		NetworkInfo online = sendFilledFormOffline(main);

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		// The broadcast is sent again on every poll; the wait ends once a second saveForm has
		// arrived.
		waitFor(() -> {
			main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return mServer.received("saveForm").size() >= 2;
		});
	}

	@Test
	public void loginRunsOutAfterItsValidIntervalAndTheNextStartLogsOutAndReloadsTheNavigation() throws Exception {
		ActivityMain main = startApp();
		logIn(main);
		waitForText(main, "Willkommen im Mitgliederbereich.");
		// valid_login_interval of the config: 60 seconds
		long logoutTime = SharedPreferenceHelper.getInstance(main).getLong("automatic_logout_time", -1);
		// Allows ten seconds for the time between the login and this check.
		assertTrue(Math.abs(System.currentTimeMillis() + 60000 - logoutTime) < 10000);

		// Setting the logout time one millisecond in the past makes the next start find the login
		// expired.
		SharedPreferenceHelper.getInstance(main).saveLong("automatic_logout_time", System.currentTimeMillis() - 1);
		main = startApp();
		ListView drawer = (ListView) main.findViewById(R.id.navigationDrawer);
		// The drawer shows the reloaded navigation once its first item is titled Start again.
		waitFor(() -> "Start".equals(((TabBarItem) drawer.getAdapter().getItem(0)).getTitle()));
		openPage(main, "getPage", "14");
		waitForText(main, "Senden und schließen");
		type(main, 0, 0, "Hallo");
		clickButton(main);
		waitForCalls("sendFeedback", 1);
		// The first call after the automatic logout carries no loginData.
		assertNull(mServer.received("sendFeedback").get(0).params.get("loginData"));
	}

	// ------------------------------------------------------------------------------------------

	/** Opens a page as a showTableView action of the server would (pageId null: none). */
	private void openPage(ActivityMain main, String method, String pageId) throws Exception {
		// putOpt leaves out a null pageId, so showDrafts and showFormOutbox get empty params.
		JSONObject params = new JSONObject().put("apiCall",
				new JSONObject().put("method", method).put("params", new JSONObject().putOpt("pageId", pageId)));
		// The action is run directly by click(null), with no view that triggered it.
		ActionGenerator.generateActionFromJSON(main, "showTableView", params).click(null);
	}

	/** Starts the app and opens the contact form (page 3). */
	private ActivityMain openContactForm() throws Exception {
		ActivityMain main = startApp();
		openPage(main, "getPage", "3");
		// The page counts as loaded once its submit button text appears.
		waitForText(main, "Absenden");
		return main;
	}

	/** Opens the login form (page 4) and sends the valid user. */
	private void logIn(ActivityMain main) throws Exception {
		openPage(main, "getPage", "4");
		waitForText(main, "Anmelden");
		type(main, 0, 0, "demo");
		type(main, 0, 1, "geheim1");
		clickButton(main);
	}

	/** Draws a signature in ActivitySignature, opened from the form's signature item, and saves it. */
	private void sign(ActivityMain main) {
		// Tapping the signature item's border starts ActivitySignature; the shadow records the
		// intent rather than running the activity.
		view(main, 3, 0).findViewById(R.id.border).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySignature.class.getName(), intent.getComponent().getClassName());
		// The signature activity is built from the recorded intent so that it gets the same
		// extras.
		ActivitySignature signature = Robolectric.buildActivity(ActivitySignature.class, intent).setup().get();
		SignatureView canvas = (SignatureView) signature.findViewById(R.id.signature);
		// A down, move and up event draw a single stroke on the canvas.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
		// The save menu item stores the drawing and finishes the activity.
		signature.onActionItemClicked(null, new RoboMenuItem(R.id.save));
		assertTrue(signature.isFinishing());
		// Gives window focus back to the main window, as returning from the signature screen
		// would.
		main.getWindow().getDecorView().dispatchWindowFocusChanged(true);
	}

	/** Leaves the form with back and saves it as a draft in the save-form dialog. */
	private void saveDraft(ActivityMain main) {
		// Back on an edited form opens the save-form dialog; its positive button stores a draft.
		main.onBackPressed();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the first form of the drafts list. */
	private void reopenDraft(ActivityMain main) throws Exception {
		openPage(main, "showDrafts", null);
		View list = waitForText(main, "Kontakt");
		// A tap on the first row of the drafts list opens that draft in its form page.
		find(list, ListWithMultipleLocalFormItemView.class).get(0).getLayout().getChildAt(0).performClick();
		waitForText(main, "Absenden");
	}

	private void fillContactForm(ActivityMain main) {
		type(main, 0, 0, "Max Muster");
		type(main, 0, 1, "max@example.org");
		// Selection 1 together with the name and a valid email makes the contact form pass
		// validation.
		find(view(main, 0, 3), Spinner.class).get(0).setSelection(1);
	}

	/** Fills and sends the contact form while the device is offline; returns the network that was on. */
	private NetworkInfo sendFilledFormOffline(ActivityMain main) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		fillContactForm(main);
		clickButton(main);
		idle();
		return online;
	}

	/** The view (or its nearest parent) that takes a tap. */
	private static View clickable(View view) {
		// Walks up the parents until one has a click listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static TextView textView(View view, String text) {
		for (TextView textView : find(view, TextView.class)) {
			if (textView.getText().toString().equals(text)) {
				return textView;
			}
		}
		// Fails the test when no TextView holds exactly the text.
		throw new AssertionError("no text " + text);
	}

	private static StyledFrameFormLayout view(ActivityMain main, int group, int item) {
		// The group index selects a group map of the current fragment; the item index selects an
		// item of that group, whose view object is its form layout.
		GroupMap groupMap = main.getCurrentFragment().getGroupMaps().get(group);
		return (StyledFrameFormLayout) ((FormItemInterface) groupMap.getGroupItems().get(item)).getViewObject();
	}

	private static void type(ActivityMain main, int group, int item, String text) {
		// setText replaces the whole content of the item's first EditText.
		find(view(main, group, item), EditText.class).get(0).setText(text);
	}

	private void clickButton(ActivityMain main) {
		// The first button form item on the page is the one that sends it.
		find(main.findViewById(R.id.pageContent), TableButtonFormItemView.class).get(0).getLayout().performClick();
	}

	/** Taps the date field (group 0) and returns the picker dialog it opens. */
	private AlertDialog openPicker(ActivityMain main, int item) {
		view(main, 0, item).findViewById(R.id.border).performClick();
		idle();
		// Date and time items both show their dialog under the fragment tag datePicker.
		return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
	}

	private void waitForCalls(final String method, final int count) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Waits for at least the count, so later extra calls don't stall the wait.
				return mServer.received(method).size() >= count;
			}
		});
	}

	private static Object value(JSONArray formData, int group, int item) throws Exception {
		// Searches the entries in order; returns null when no entry has both indexes.
		for (int i = 0; i < formData.length(); i++) {
			JSONObject entry = formData.getJSONObject(i);
			if (entry.getInt("groupIndex") == group && entry.getInt("itemIndex") == item) {
				return entry.get("value");
			}
		}
		return null;
	}

	/** Waits until the window shows the text (a page item or a crouton). */
	private void waitForShown(ActivityMain main, String text) {
		// Searches the whole window, so texts outside the page content, such as croutons, count
		// too.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains(text));
	}

	private View waitForText(final ActivityMain main, final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The fragment or its view may not exist yet while a page is being changed, so
				// polling goes on until both do and the page content holds the text.
				View content = main.getCurrentFragment() == null || main.getCurrentFragment().getView() == null ? null
						: main.getCurrentFragment().getView().findViewById(R.id.pageContent);
				return content != null && texts(content).contains(text);
			}
		});
		// Returns the page content so that callers can search within it.
		return main.getCurrentFragment().getView().findViewById(R.id.pageContent);
	}
}
