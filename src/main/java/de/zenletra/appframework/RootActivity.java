package de.zenletra.appframework;

import android.support.v7.app.AppCompatActivity;

import de.zenletra.appframework.fragments.FragmentgetPage;

/**
 * Basis der {@link ActivityMain}: AppCompat Activity mit dem aktuell
 * angezeigten Seiten-Fragment.
 */
public abstract class RootActivity extends AppCompatActivity {

	/**
	 * das aktuell angezeigte Fragment
	 */
	protected FragmentgetPage mFragment;
}
