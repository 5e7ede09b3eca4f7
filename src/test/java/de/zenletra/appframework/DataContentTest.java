package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.MethodCall;
import de.zenletra.appframework.entities.Navigation;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.Pois;
import de.zenletra.appframework.entities.TableMapWithTitleAndSubtitleItem;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.stubserver.StubServer;

/**
 * The data layer as the app joins it: the start-up chain, the response cache, the offline
 * prefetch in batches and the changelog.
 */
public class DataContentTest extends AppTestBase {

	/**
	 * getLastChange → getConfig → getNavigation reach ActivityMain with the first page; a later
	 * start loads the config again only when getLastChange names a change.
	 */
	@Test
	public void startupChainAndChangedConfigOnNextStart() throws Exception {
		// Every call the stub server received, in the order it arrived, reduced to its method
		// name.
		ActivityMain main = startApp();
		List<String> methods = new ArrayList<String>();
		for (StubServer.Call call : mServer.received()) {
			methods.add(call.method);
		}
		// indexOf gives -1 for a missing method, so this one check fails if any of the three calls
		// is missing or if their first calls come out of order.
		int lastChange = methods.indexOf("getLastChange");
		assertTrue(methods.toString(), lastChange >= 0 && lastChange < methods.indexOf("getConfig")
				&& methods.indexOf("getConfig") < methods.indexOf("getNavigation"));
		Navigation navigation = (Navigation) SharedPreferenceHelper.getInstance(main).getCustomEntity(main, "getNavigation");
		assertEquals("Start", navigation.getItems().get(0).getTitle());
		assertTrue(texts(main.getWindow().getDecorView()).contains("Willkommen"));

		// Nothing changed on the server since the first start, so a second start must send no
		// further getConfig.
		int configCalls = mServer.received("getConfig").size();
		startApp();
		assertEquals(configCalls, mServer.received("getConfig").size());

		// Changing a config value on the stub is what makes getLastChange report a change, so
		// exactly one more getConfig follows on the next start.
		mServer.put("config.global_information.google_analytics_code", "UA-22222222-2");
		main = startApp();
		assertEquals(configCalls + 1, mServer.received("getConfig").size());
		Config config = (Config) SharedPreferenceHelper.getInstance(main).getCustomEntity(main, "getConfig");
		assertEquals("UA-22222222-2", config.getGlobalInformation().getGoogleAnalyticsCode());
	}

	/** A page loaded while the server answers with an error comes from the response cache. */
	@Test
	public void cachedAnswerUsedWhenServerAnswersError() throws Exception {
		ActivityMain main = startApp();
		// Counted before the server fails. The +1 below shows the app still asked the server, and
		// used the cache only after the error.
		int pageCalls = mServer.received("getPage").size();
		mServer.setFailing(true);
		final List<CustomEntity> delivered = new ArrayList<CustomEntity>();
		ContentManager.getInstance(main).loadContent(new Collector(delivered), "Page", true);
		waitFor(() -> !delivered.isEmpty());
		assertEquals(pageCalls + 1, mServer.received("getPage").size());
		assertEquals("Start", ((Page) delivered.get(0)).getHeader());
	}

	/**
	 * The offline prefetch sends the listed calls in batches; each answer of a batch is cached
	 * under its own call, and no entity is stored under a call's text.
	 */
	@Test
	public void offlinePrefetchCachesEachBatchAnswerUnderItsCall() throws Exception {
		final ActivityMain main = startApp();
		// lastSync becomes non-zero only once the prefetch has run, so the database reads below
		// see its results.
		waitFor(() -> SharedPreferenceHelper.getInstance(main).getLong("lastSync", 0L) > 0);
		DatabaseManager db = new DatabaseManager(main);
		// page 3 comes in the first batch of ten, page 16 and the map in the second
		assertEquals("Kontakt", ((Page) db.queryContent(callKey(main, "getPage", "pageId", "3"))).getHeader());
		assertEquals("Vielen Dank", ((Page) db.queryContent(callKey(main, "getPage", "pageId", "16"))).getHeader());
		assertEquals("Karte", ((Pois) db.queryContent(callKey(main, "getPois", "mapId", "1"))).getHeader());
		db.close();
		// Prefetched entities belong in the database under callKey. A preference key starting with
		// "{" would be an entity stored under a call's JSON text.
		for (String key : main.getSharedPreferences(Constants.PREFERENCES_NAME, 0).getAll().keySet()) {
			assertFalse(key, key.startsWith("{"));
		}
	}

	/** The offline prefetch caches no more images than the config's amount of images to cache. */
	@Test
	public void offlinePrefetchCachesAtMostTheConfigsAmountOfImages() throws Exception {
		// Only page 8 asks for its images to be cached. Of its three face images, the limit of 2
		// lets exactly two reach the disk cache.
		mServer.put("config.global_information.amount_of_images_to_cache", 2);
		mServer.put("pages.1.cacheImages", false);
		mServer.put("pages.8.cacheImages", true);
		startApp();
		final List<String> faces = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			faces.add("http://127.0.0.1:" + mServer.getPort() + "/img/face" + i + ".png");
		}
		waitFor(() -> cached(faces) >= 2);
		// Lets any download still pending finish, so a third cached image would show up in the
		// count.
		idle();
		assertEquals(2, cached(faces));
	}

	/** The server's keys reach their setters also on a device set to Turkish. */
	@Test
	public void keysReachTheirSettersUnderATurkishLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under Turkish rules "i".toUpperCase() gives a dotted capital I. A setter name built with
		// the default locale would then miss keys such as icon_for_accessory_view.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			startApp();
			assertEquals("http://127.0.0.1:" + mServer.getPort() + "/img/icon_mehr.png", ActivityMain.getConfig().getIconForAccessoryView());
		} finally {
			// Restored in finally so a failed assert cannot leave the following tests running in
			// Turkish.
			Locale.setDefault(locale);
		}
	}

	/** Each group of a page is itself alone, and the POIs of two map items each reach their own item. */
	@Test
	public void groupsAndMapItemsOfAPageKeepTheirOwnContent() throws Exception {
		// The copy goes through toString so the new item gets its own JSON objects. It keeps only
		// the first POI, so item 0 has 2 POIs and item 1 has 1.
		JSONObject second = new JSONObject(mServer.get("pages.1.tableData.2.groupItems.0").toString());
		second.put("pois", new JSONArray().put(new JSONObject(second.getJSONArray("pois").get(0).toString())));
		mServer.put("pages.1.tableData.2.groupItems.1", second);
		ActivityMain main = startApp();
		ArrayList<GroupMap> groups = main.getCurrentFragment().getGroupMaps();
		// indexOf compares with equals. It returns 2 only if group 2 equals neither group 0 nor
		// group 1.
		assertEquals(2, groups.indexOf(groups.get(2)));
		// equals(null) must return false rather than throw.
		assertFalse(groups.get(0).equals(null));

		final TableMapWithTitleAndSubtitleItem first = (TableMapWithTitleAndSubtitleItem) groups.get(2).getGroupItems().get(0);
		final TableMapWithTitleAndSubtitleItem other = (TableMapWithTitleAndSubtitleItem) groups.get(2).getGroupItems().get(1);
		// POIs arrive asynchronously, so the test waits for all 3 first. The split checked below
		// (2 and 1) shows each item got its own POIs.
		waitFor(() -> first.getPois().size() + other.getPois().size() == 3);
		assertEquals(2, first.getPois().size());
		assertEquals(1, other.getPois().size());
	}

	/**
	 * Counts the URLs found in the image loader's disk cache.
	 */
	private static int cached(List<String> urls) {
		int cached = 0;
		for (String url : urls) {
			cached += DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null ? 1 : 0;
		}
		return cached;
	}

	/** The changelog of newer versions is shown once; the push token sent stays the device's. */
	@Test
	public void changelogShownAndKeptApartFromPushToken() throws Exception {
		final SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		// The token is saved before the start, so the changelog shown at start-up cannot replace
		// it.
		prefs.saveString("pushToken", "device-token-1");
		// Version status 1 makes the start show the changelog dialog.
		mServer.put("config.global_information.version_status", 1);
		ActivityMain main = startApp();
		AlertDialog dialog = latestAlertDialog();
		// The changelog lists each entry as a "- " line ending in a newline.
		assertEquals("- Fehler beim Fotoalbum behoben\n- Neue Umkreissuche\n",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		ContentManager.registerPushToken(main);
		waitFor(() -> mServer.tokens().containsKey("device-token-1"));
	}

	/**
	 * The key the app stores an answer under in the database: the JSON text of the MethodCall's
	 * api calls.
	 */
	private static String callKey(ActivityMain main, String method, String param, String value) throws Exception {
		MethodCall call = new MethodCall();
		call.setMethod(method);
		call.setParams(new JSONObject().put(param, value));
		call.initApiCallParams(main, true, false);
		return call.getApiCalls().toString();
	}

	/**
	 * Records every delivered entity. The pending-loader calls are ignored because the test waits
	 * only for a delivery.
	 */
	private static class Collector implements AsyncCallback {
		private final List<CustomEntity> mDelivered;

		Collector(List<CustomEntity> delivered) {
			mDelivered = delivered;
		}

		@Override
		public void setCustomEntity(CustomEntity ce) {
			mDelivered.add(ce);
		}

		@Override
		public void addPendingLoader() {
		}

		@Override
		public void addPendingLoader(int n) {
		}

		@Override
		public void finishPendingLoader(boolean result) {
		}
	}
}
