package de.zenletra.appframework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.GridView;

import com.oscard.app.R;

import de.zenletra.appframework.fragments.FragmentgetFacebookAlbum;
import de.zenletra.appframework.fragments.GalleryViewPager;

/**
 * Facebook album and gallery (issue #9): the album grid from the server, a tap opens the gallery
 * at that image with its "x von y" indicator, and the gallery's share menu runs its action for
 * the image on screen.
 */
public class MapsGalleryTest extends MapsTestSupport {

	@Test
	public void albumGridOpensTheGalleryAtTheTappedImageAndSharesThatImage() {
		ActivityMain main = startApp();
		GridView grid = openAlbum(main);
		assertEquals(5, grid.getAdapter().getCount());

		ActivityGallery gallery = tapImage(grid, 1);
		GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.pager_container);
		assertEquals(1, pager.getCurrentItem());
		// Page titles count from 1, so position 1 of five images reads "2 von 5".
		assertEquals("2 von 5", pager.getAdapter().getPageTitle(1).toString());

		Intent shared = share(gallery);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Schau dir dieses Foto an\n" + imageUrl(1), shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anImageListedTwiceIsShownOnceAndTheShareStillCarriesTheImageOnScreen() throws Exception {
		JSONArray images = (JSONArray) mServer.get("albums.1.images");
		// The first image is put in twice. The second copy is a new JSONObject parsed from its
		// text, so the two are equal in content but not the same object.
		JSONArray withDuplicate = new JSONArray().put(images.get(0)).put(new JSONObject(images.get(0).toString()));
		for (int i = 1; i < images.length(); i++) {
			withDuplicate.put(images.get(i));
		}
		mServer.put("albums.1.images", withDuplicate);
		ActivityMain main = startApp();
		GridView grid = openAlbum(main);

		// the fourth cell holds the third image of the album
		ActivityGallery gallery = tapImage(grid, 3);
		GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.pager_container);
		assertEquals("3 von 5", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
		// imageUrl reads the list as now stored. Index 3 there is the album's third image, moved
		// up by one place because of the copy.
		assertEquals("Schau dir dieses Foto an\n" + imageUrl(3), share(gallery).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Turned, the gallery still shares the image on screen. */
	@Test
	public void turnedGallerySharesTheImageOnScreen() {
		ActivityMain main = startApp();
		GridView grid = openAlbum(main);
		grid.getAdapter().getView(1, null, grid).performClick();
		// The recorded intent goes into a controller of our own so the gallery can be recreated as
		// on a turn.
		ActivityController<ActivityGallery> controller = Robolectric.buildActivity(ActivityGallery.class,
				waitForStartedActivity(ActivityGallery.class)).setup().visible();
		idle();
		// recreate() stands for the turn. The share must still name image 1 afterwards.
		ActivityGallery gallery = controller.recreate().get();
		idle();
		assertEquals("Schau dir dieses Foto an\n" + imageUrl(1), share(gallery).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A gallery started without images can go to the background. */
	@Test
	public void galleryWithoutImagesGoesToTheBackground() {
		ActivityMain main = startApp();
		openAlbum(main);
		// All three extras are empty arrays. The test passes when pause and stop throw nothing.
		String[] none = new String[0];
		Intent intent = new Intent(main, ActivityGallery.class).putExtra("imageUrls", none)
				.putExtra("imageThumbUrls", none).putExtra("imageIds", none);
		Robolectric.buildActivity(ActivityGallery.class, intent).setup().visible().pause().stop();
	}

	/** The big image's url of the album's image at this index, as the server hands it out. */
	private String imageUrl(int index) {
		return String.valueOf(mServer.get("albums.1.images." + index + ".img_big")).replace("{base}", "http://127.0.0.1:" + mServer.getPort());
	}

	private GridView openAlbum(ActivityMain main) {
		openNavigationEntry(main, "Fotoalbum");
		final GridView grid = (GridView) waitForFragment(main, FragmentgetFacebookAlbum.class).getView().findViewById(R.id.mainGrid);
		// The grid gets its adapter only once the album has arrived from the server.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return grid.getAdapter() != null;
			}
		});
		return grid;
	}

	private ActivityGallery tapImage(GridView grid, int position) {
		// The tap is simulated on a freshly built cell for this position.
		grid.getAdapter().getView(position, null, grid).performClick();
		// Robolectric only records the started activity. The gallery is then built from that
		// intent.
		Intent intent = waitForStartedActivity(ActivityGallery.class);
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().visible().get();
		idle();
		return gallery;
	}

	/** Picks "Teilen" in the gallery's menu and returns the share intent of the chooser it opens. */
	private Intent share(ActivityGallery gallery) {
		RoboMenu menu = new RoboMenu(gallery);
		gallery.onCreateOptionsMenu(menu);
		MenuItem share = null;
		// If no item is titled "Teilen", share stays null. If several are, the last one wins.
		for (int i = 0; i < menu.size(); i++) {
			if ("Teilen".equals(menu.getItem(i).getTitle().toString())) {
				share = menu.getItem(i);
			}
		}
		gallery.onOptionsItemSelected(share);
		final Intent[] chooser = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// getNextStartedActivity consumes what it returns, so any started activity that is
				// not a chooser is dropped here.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
					chooser[0] = next;
				}
				return chooser[0] != null;
			}
		});
		// The chooser carries the actual send intent in EXTRA_INTENT.
		return (Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
