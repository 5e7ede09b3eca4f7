package de.zenletra.appframework;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.oscard.app.R;

import de.zenletra.appframework.entities.TabBarItem;

/**
 * What the tests of the MAPS area (POIs, album, in-app purchase) share: opening a navigation entry
 * as the user does and looking at the shown fragment.
 */
public abstract class MapsTestSupport extends AppTestBase {

	/** Taps the drawer entry with this title. */
	protected void openNavigationEntry(ActivityMain main, String title) {
		ListView list = (ListView) main.findViewById(R.id.navigationDrawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((TabBarItem) list.getAdapter().getItem(i)).getTitle())) {
				// idle() lets the work posted by the click run before the caller looks at the
				// page.
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return;
			}
		}
		// A title missing from the drawer fails the test.
		fail("no navigation entry " + title);
	}

	/** The fragment shown in the page container. */
	protected static Fragment shownFragment(ActivityMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Waits until a fragment of this class is shown in the page container and returns it. */
	protected <T extends Fragment> T waitForFragment(final ActivityMain main, final Class<T> fragmentClass) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Fragment fragment = shownFragment(main);
				// Waits for the view too, so callers can look up views in the fragment at once.
				return fragment != null && fragmentClass.isInstance(fragment) && fragment.getView() != null;
			}
		});
		return fragmentClass.cast(shownFragment(main));
	}
}
