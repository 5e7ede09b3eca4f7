package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oscard.app.R;

import de.zenletra.appframework.fragments.CustomSupportMapFragment;
import de.zenletra.appframework.fragments.FragmentGPSSearchResults;
import de.zenletra.appframework.fragments.FragmentgetPois;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.views.TableMapWithTitleAndSubtitleItemView;
import de.zenletra.appframework.views.TableRadiusSearchFormItemView;
import de.zenletra.stubserver.StubServer;

/**
 * POIs and maps (issue #8): the POI page loads its POIs from the server and hands the map a marker
 * for each; the place search lists the geocoder's places and a pick fills the radius search; the
 * radius search sends position and radius and shows only the POIs inside. Google Play services
 * are absent here, so MapsPlayServicesDouble hands the app its map.
 */
@Config(shadows = MapsPoiTest.GeocoderWithPlaces.class)
public class MapsPoiTest extends MapsTestSupport {
	/**
	 * JUnit makes a new instance for each test, so each test gets a new double, and its
	 * constructor installs the factory proxies again.
	 */
	private final MapsPlayServicesDouble playServices = new MapsPlayServicesDouble();

	/** The geocoder service of the device: it knows two places called Berlin. */
	@Implements(Geocoder.class)
	public static class GeocoderWithPlaces {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// Only the exact name "Berlin" finds anything. Both places share the locality Berlin
			// and differ in state and country. Any other name gives an empty list.
			if (name.equals("Berlin")) {
				found.add(address("Berlin", "Deutschland", 52.520008, 13.404954));
				found.add(address("Wisconsin", "USA", 43.968041, -88.943428));
			}
			return found;
		}

		private static Address address(String state, String country, double lat, double lng) {
			Address address = new Address(Locale.GERMANY);
			address.setLocality("Berlin");
			address.setAdminArea(state);
			address.setCountryName(country);
			address.setLatitude(lat);
			address.setLongitude(lng);
			return address;
		}
	}

	@Test
	public void poiPageLoadsItsPoisFromTheServerAndHandsTheMapAMarkerForEach() throws Exception {
		ActivityMain main = startApp();
		openNavigationEntry(main, "Karte");

		List<String> titles = markerTitles(main);
		assertEquals(poiTitles((JSONArray) mServer.get("maps.1.items")), titles);
	}

	@Test
	public void placeSearchListsTheGeocodersPlacesAndAPickFillsTheForm() {
		ActivityMain main = startApp();
		TableRadiusSearchFormItemView form = pickBerlin(main);

		assertEquals("Berlin, Berlin, Deutschland", ((EditText) form.findViewById(1337)).getText().toString());
		// The form data has the shape "lat;lng;radius;label". The first place with a radius of 10
		// gives the string below.
		assertEquals("52.520008;13.404954;10;Berlin, Berlin, Deutschland", form.getFormData());
		// After the pick the place search is closed again.
		assertTrue(!(shownFragment(main) instanceof FragmentGPSSearchResults));
	}

	@Test
	public void radiusSearchSendsPositionAndRadiusAndShowsOnlyThePoisInside() throws Exception {
		ActivityMain main = startApp();
		TableRadiusSearchFormItemView form = pickBerlin(main);
		View page = main.getCurrentFragment().getView();
		View button = find(page, "Suchen");
		// The label may sit inside a clickable container, so the loop walks up to the first
		// clickable ancestor.
		while (!button.isClickable()) {
			button = (View) button.getParent();
		}
		button.performClick();

		List<String> titles = markerTitles(main);
		List<String> searches = new ArrayList<String>();
		// Only getPois calls with a "search" parameter count. The first of these is the radius
		// search.
		for (StubServer.Call call : mServer.received("getPois")) {
			if (call.params.containsKey("search")) {
				searches.add(call.params.get("search"));
			}
		}
		assertEquals("52.520008;13.404954;10;Berlin, Berlin, Deutschland", searches.get(0));
		// within 10 km of the centre of Berlin; Potsdam and Dresden are farther
		assertEquals(new ArrayList<String>(new TreeSet<String>(Arrays.asList("Brandenburger Tor", "Fernsehturm",
				"Museumsinsel", "Schloss Charlottenburg"))), titles);
	}

	@Test
	public void eachPoiGetsOneMarkerThoughItsMapIsLoadedTwice() throws Exception {
		final ActivityMain main = startApp();
		// the offline prefetch has stored the map, so each load delivers the stored copy first
		waitFor(() -> SharedPreferenceHelper.getInstance(main).getLong("lastSync", 0L) > 0);
		openNavigationEntry(main, "Karte");
		markerTitles(main);

		// shownTitles keeps duplicates, so a POI with two markers would fail here. markerTitles
		// would hide that, since it removes duplicates.
		assertEquals(poiTitles((JSONArray) mServer.get("maps.1.items")), shownTitles());
	}

	@Test
	public void aTapOnTheInfoWindowsLeftButtonRunsTheLeftAction() throws Exception {
		ActivityMain main = startApp();
		openNavigationEntry(main, "Karte");
		markerTitles(main);
		Object marker = playServices.shownMarker("Brandenburger Tor");
		// The adapter's "zzh" hands back the window wrapped in an IObjectWrapper. Unwrapping it
		// gives the view.
		View window = (View) ObjectWrapper.unwrap((IObjectWrapper) playServices.call("setInfoWindowAdapter", "zzh", marker));
		idle();

		// the window is drawn centred on the marker, which the map puts at x = 0
		window.measure(0, 0);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		View left = window.findViewById(R.id.buttonLeft);
		// x is the left button's centre relative to the marker. For example, a 100-wide button at
		// left 0 in a 300-wide window gives 50 - 150 = -100, plus the lefts of the button's
		// ancestors.
		int x = left.getWidth() / 2 - window.getWidth() / 2;
		for (View v = left; v != window; v = (View) v.getParent()) {
			x += v.getLeft();
		}
		ViewGroup page = (ViewGroup) shownFragment(main).getView();
		// The touch goes to the page's last child and must come before the info-window click, so
		// that the click is taken for the left button.
		page.getChildAt(page.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		playServices.call("setOnInfoWindowClickListener", "zze", marker);
		idle();
		// The left action of "Brandenburger Tor" opens route1.html in a WebView page.
		assertEquals("http://127.0.0.1:" + mServer.getPort() + "/web/route1.html", shadowOf((WebView) main.getCurrentFragment().getView()).getLastLoadedUrl());
	}

	/** A refresh of the map shows the POIs the server has now, each once. */
	@Test
	public void refreshOfTheMapShowsThePoisTheServerHasNow() throws Exception {
		ActivityMain main = startApp();
		openNavigationEntry(main, "Karte");
		markerTitles(main);
		JSONArray pois = (JSONArray) mServer.get("maps.1.items");
		// The first POI is dropped on the server, so after the refresh its marker must be gone.
		pois.remove(0);
		mServer.put("maps.1.items", pois);

		waitForFragment(main, FragmentgetPois.class).refreshData();
		List<String> expected = poiTitles(pois);
		// Both sides keep duplicates, so this holds only once the stale marker is removed and no
		// POI is shown twice.
		waitFor(() -> expected.equals(shownTitles()));
	}

	/** A POI list whose page is delivered again keeps its POIs for the next map. */
	@Test
	public void poiListWhosePageIsDeliveredAgainKeepsItsPois() throws Exception {
		ActivityMain main = startApp();
		openNavigationEntry(main, "POI-Liste");
		markerTitles(main);
		// Hands the fragment the stored page again, as a second delivery.
		waitForFragment(main, FragmentgetPois.class).setCustomEntity(ActivityMain.getTempPageForLaterUsage());
		idle();

		// The earlier markers are cleared, so the next count sees only the markers added for this
		// map.
		synchronized (playServices.markers) {
			playServices.markers.clear();
		}
		assertEquals(poiTitles((JSONArray) mServer.get("pages.12.tableData.0.groupItems.0.pois")), markerTitles(main));
	}

	/** The start page's map item without a title shows its subtitle alone and, before the location permission is granted, a marker for each POI. */
	@Test
	public void mapItemWithoutTitleShowsItsSubtitleAndAMarkerForEachPoi() throws Exception {
		// An empty title must hide the title view while the subtitle stays.
		mServer.put("pages.1.tableData.2.groupItems.0.title", "");
		ActivityMain main = startApp();
		TableMapWithTitleAndSubtitleItemView item = find(main.getCurrentFragment().getView(), TableMapWithTitleAndSubtitleItemView.class).get(0);
		assertEquals(View.GONE, item.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.text).getVisibility());

		item.onMapReady(playServices.newMap());
		assertEquals(poiTitles((JSONArray) mServer.get("pages.1.tableData.2.groupItems.0.pois")), shownTitles());
	}

	/** Opens the radius search, taps its place field, types "Berlin" and picks the first place. */
	private TableRadiusSearchFormItemView pickBerlin(final ActivityMain main) {
		openNavigationEntry(main, "Umkreissuche");
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				View view = main.getCurrentFragment() == null ? null : main.getCurrentFragment().getView();
				return view != null && view.findViewById(1337) != null;
			}
		});
		View formPage = main.getCurrentFragment().getView();
		View field = formPage.findViewById(1337);
		View form = field;
		// Walks up from the field to the form item that encloses it.
		while (!(form instanceof TableRadiusSearchFormItemView)) {
			form = (View) form.getParent();
		}
		field.performClick();

		FragmentGPSSearchResults search = waitForFragment(main, FragmentGPSSearchResults.class);
		((EditText) search.getView().findViewById(1337)).setText("Berlin");
		final ListView results = (ListView) search.getView().findViewById(R.id.gps_result_list);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The geocoder gives two places for "Berlin". The first is Berlin, Deutschland.
				return results.getAdapter().getCount() == 2;
			}
		});
		assertEquals(Arrays.asList("Berlin", "Berlin, Deutschland"), texts(results.getAdapter().getView(0, null, results)));
		assertEquals(Arrays.asList("Berlin", "Wisconsin, USA"), texts(results.getAdapter().getView(1, null, results)));

		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		idle();
		return (TableRadiusSearchFormItemView) form;
	}

	/** Hands the shown POI page a map and returns the titles of the markers it gets, sorted. */
	private List<String> markerTitles(ActivityMain main) throws Exception {
		FragmentgetPois pois = waitForFragment(main, FragmentgetPois.class);
		((CustomSupportMapFragment) pois.getChildFragmentManager().findFragmentById(R.id.map_container))
				.onMapReady(playServices.newMap());
		idle();
		// The camera-idle listener is fired after the map is ready, and idle() runs what it posts.
		playServices.cameraIdle();
		idle();
		TreeSet<String> titles = new TreeSet<String>();
		// Each title counts once, however many markers carry it.
		for (MarkerOptions marker : playServices.markers) {
			titles.add(marker.getTitle());
		}
		return new ArrayList<String>(titles);
	}

	/** The titles of the markers now on the map, sorted, each as often as it is shown. */
	private List<String> shownTitles() {
		List<String> shown = new ArrayList<String>();
		synchronized (playServices.markers) {
			for (MarkerOptions marker : playServices.shown) {
				shown.add(marker.getTitle());
			}
		}
		Collections.sort(shown);
		return shown;
	}

	private static List<String> poiTitles(JSONArray pois) throws Exception {
		TreeSet<String> titles = new TreeSet<String>();
		for (int i = 0; i < pois.length(); i++) {
			titles.add(pois.getJSONObject(i).getString("title"));
		}
		return new ArrayList<String>(titles);
	}

	/**
	 * Searches depth-first and returns the first TextView whose text equals this text exactly, or
	 * null if there is none.
	 */
	private static View find(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
