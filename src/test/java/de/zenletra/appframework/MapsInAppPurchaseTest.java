/*
 * Checks how the Premium navigation entry chooses between the real page and the purchase screen.
 * Each test fixes the device id before the app starts and may back-date the server's first
 * sighting of that id. It then opens the entry through the drawer and inspects the shown fragment,
 * its texts and the latest toast. The static test purchase is reset after every test, so no
 * purchase carries over into the next test.
 */
package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.oscard.app.R;

import de.zenletra.appframework.fragments.FragmentInAppPurchase;
import de.zenletra.appframework.fragments.FragmentgetPage;

/**
 * In-app purchase (issue #10): the page "Premium" names the purchase com.oscard.app.premium. It
 * shows within the test period and once the purchase is owned; otherwise the purchase screen
 * stands in its place, and the billing stand-in (unpaid) does not change that.
 */
public class MapsInAppPurchaseTest extends MapsTestSupport {
	private static final String PURCHASE = "com.oscard.app.premium";
	private static final String PAGE_TEXT = "Exklusive Inhalte für Premium-Mitglieder.";
	/**
	 * Kept as a long so that days * DAY is computed in long arithmetic: 30 days is 2,592,000,000
	 * ms, which is beyond the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setDevice() {
		// Runs before startApp in every test, so the app reads this id, and it matches the key
		// that deviceKnownSinceDaysAgo writes on the server.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void clearPurchases() {
		IabHelper.setPurchasedForTest(null);
	}

	/** The server has known this device for some days: its trial started then (an earlier install). */
	private void deviceKnownSinceDaysAgo(int days) {
		// The stamp is formatted in the default time zone as yyyy-MM-dd HH:mm:ss; for days = 30 it
		// lies 30 days before now.
		mServer.identifiers().put("device-1",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * DAY)));
	}

	@Test
	public void afterTheTrialThePurchaseScreenStandsInForThePageAndAnUnpaidBuyKeepsIt() {
		deviceKnownSinceDaysAgo(30);
		ActivityMain main = startApp();
		openNavigationEntry(main, "Premium");

		FragmentInAppPurchase purchase = waitForFragment(main, FragmentInAppPurchase.class);
		assertEquals("Dieser Bereich ist Premium-Mitgliedern vorbehalten.",
				((TextView) purchase.getView().findViewById(R.id.in_app_purchase_text)).getText().toString());

		purchase.getView().findViewById(R.id.buy_button).performClick();
		idle();
		assertEquals(main.getString(R.string.iap_no_valid_purchase), ShadowToast.getTextOfLatestToast());
		assertTrue(shownFragment(main) instanceof FragmentInAppPurchase);
		// Searches the whole window rather than only the shown fragment, so the page text must
		// appear nowhere on screen.
		assertTrue(!texts(main.getWindow().getDecorView()).contains(PAGE_TEXT));
	}

	@Test
	public void withinTheTrialThePageShowsWithTheRemainingDays() {
		// No first sighting is put on the server here, and the toast is expected to count 7
		// remaining test days.
		ActivityMain main = startApp();
		openNavigationEntry(main, "Premium");

		waitForPageText(main, PAGE_TEXT);
		assertEquals(main.getString(R.string.iap_remaining_test_days, 7), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPurchaseSetByTheTestRestoresTheReplacedPage() {
		deviceKnownSinceDaysAgo(30);
		ActivityMain main = startApp();
		openNavigationEntry(main, "Premium");
		FragmentInAppPurchase purchase = waitForFragment(main, FragmentInAppPurchase.class);

		// Set before the restore tap so that the check started by the tap finds the purchase
		// owned.
		IabHelper.setPurchasedForTest(PURCHASE);
		purchase.getView().findViewById(R.id.restore_button).performClick();
		waitForPageText(main, PAGE_TEXT);
		assertTrue(shownFragment(main) instanceof FragmentgetPage);
	}

	private void waitForPageText(final ActivityMain main, final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The fragment is looked up again on each poll; both it and its view may be null
				// while the page is being swapped.
				View view = shownFragment(main) == null ? null : shownFragment(main).getView();
				return view != null && texts(view).contains(text);
			}
		});
	}
}
