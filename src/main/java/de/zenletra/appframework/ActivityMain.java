/*
 * Hosts every content page of the app as a fragment in one container and drives navigation around
 * it. onCreate reads the stored config and navigation, then picks one of three layouts: a fixed
 * drawer list when created in landscape, a sliding drawer, or tabs when the config's navbar
 * position says so. switchFragment(Intent) turns the current intent into a page by using its api
 * point extra to build a fragment class by name, and tags back stack entries so clearBackstack and
 * doOnBackPressed can return to root or first navigation pages. The activity intent acts as shared
 * state: many steps read getIntent() after an earlier step replaced it. Push details, deep links,
 * a contextual form-delete mode, permission requests, crash reporting and a hidden home-press
 * toggle for the bypass-varnish flag hang off the same lifecycle.
 */
package de.zenletra.appframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.facebook.Session;
import com.oscard.app.R;

import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.actions.ActionGenerator;
import de.zenletra.appframework.actions.ActionscanQRCode;
import de.zenletra.appframework.actions.ActionshowTableView;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.callbacks.PermissionCallback;
import de.zenletra.appframework.callbacks.TabOptionsCallback;
import de.zenletra.appframework.contenthandler.BackgroundFetcher;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.database.DatabaseManager;
import de.zenletra.appframework.dialogs.OverlayDialog;
import de.zenletra.appframework.dialogs.PushDialog;
import de.zenletra.appframework.entities.Colors;
import de.zenletra.appframework.entities.Config;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.ListTextRowItem;
import de.zenletra.appframework.entities.MethodCall;
import de.zenletra.appframework.entities.Navigation;
import de.zenletra.appframework.entities.TabBarItem;
import de.zenletra.appframework.fragments.FragmentgetPage;
import de.zenletra.appframework.helper.BackgroundHelper;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.InAppPurchaseHelper;
import de.zenletra.appframework.helper.OutboxReceiverStarter;
import de.zenletra.appframework.helper.PermissionHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.StoreImageHelper;
import de.zenletra.appframework.helper.UserManager;
import de.zenletra.appframework.views.NavigationDrawerListAdapter;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.libs.PagerSlidingTabStrip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends RootActivity implements AsyncCallback {
   

	/**
	 * Holds the latest title; the runnable posted by setTitle reads it, so the toolbar shows
	 * whatever title was set last when the runnable runs.
	 */
	private CharSequence mTitle;
	/**
	 * The application object; this activity registers itself there as current in onStart and
	 * onResume, and clearReferences unregisters it.
	 */
	protected AppFrameworkApplication mApp;
	// position of the currently selected tab
	private static int mCurrentSelectedTab = 0;
	// legt fest, dass beim OnBackPressed kein Tab Navigation wiederherstellt wird
	private boolean mFromOnBackPressed = false;
	
	// Drawer navigation:
	private DrawerLayout mDrawerLayout;
	/**
	 * Navigation list; only initMenuList sets it, so it stays null in tab mode and
	 * updateDrawerNavigation then does nothing.
	 */
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mLayoutMain;
	private RelativeLayout mNavigationLayout;
	/**
	 * Set only when offline functionality is enabled; updateDrawerSyncTime still stores the time
	 * when this is null.
	 */
	private TextView mDrawerSyncTime;
	/**
	 * Hidden at startup; hideOfflineFunctionalityProgressDialog nulls it and
	 * showOfflineFunctionalityProgressDialog looks it up again.
	 */
	private TextView mProgressTextView;

	/**
	 * False only when the config's navbar position equals NAV_BAR_TABS; this flag picks drawer or
	 * tab behaviour in nearly every navigation method.
	 */
	private boolean mHasNavigationDrawer;
	
	/**
	 * Loaded from shared preferences in onCreate and replaced in updateDrawerNavigation; item 0 is
	 * treated as the first navigation element by setFirstNavElementIntent and
	 * reloadFirstNavElement.
	 */
	private Navigation mNavigation;
	protected IabHelper mIabHelper;
	protected InAppPurchaseHelper mInAppPurchaseHelper;
	/**
	 * Static, so getConfig() serves other classes without an activity reference; onCreate reloads
	 * it from preferences and setCurrentConfig can replace it.
	 */
	private static Config mConfig;
	/**
	 * Static holder that only setTempPageForLaterUsage and getTempPageForLaterUsage touch; nothing
	 * else in this class reads it.
	 */
	private static CustomEntity mTempPageForLaterCalls;
	
	private Toolbar mToolbar;
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * True only when onCreate ran in landscape; the drawer list is then shown without a toggle or
	 * up button.
	 */
	private boolean mIsFixedNavigationDrawer; 
	
	private BackgroundHelper mBg;
	
	/**
	 * The fragment that was current before the last switchFragment(Intent) call.
	 */
	private FragmentgetPage mLastFragment;
	
	/**
	 * Whether the current page is a root page; set from the intent's EXTRA_IS_ROOT_ELEMENT in
	 * switchFragment and forced true when the tab bar is rebuilt.
	 */
	private boolean mIsRootElement;
	/**
	 * The intent that was current when showInAppFragment replaced the page, kept so other code can
	 * return to it.
	 */
	private Intent mIAPRestrictedIntent;
	
	/**
	 * Adds extra menu items in onCreateOptionsMenu and maps unknown item ids to actions in
	 * onOptionsItemSelected.
	 */
	private TabOptionsCallback mOptionsCallback;
	/**
	 * Non-null exactly while the contextual mode runs; startContextualActionMode uses it to avoid
	 * opening a second one.
	 */
	private ActionMode mActionMode = null;
	/**
	 * Form ids marked in the contextual mode; the discard item deletes each of them from the
	 * database.
	 */
	private ArrayList<Integer> mDeletableForms = new ArrayList<Integer>();
	/**
	 * Set by reloadFirstNavElement before the background reload starts and read by other code
	 * through isReloadFirstNavElement.
	 */
	private boolean mReloadFirstNavElement = false;
	
	/**
	 * The action bar height, applied as top padding on the fragment container in tab mode once the
	 * progress text is hidden.
	 */
	private int mPaddingTop;

	/**
	 * Static count of home presses; the tenth press before the reset timer fires turns the
	 * bypass-varnish flag on.
	 */
	private static int sHomeButtonPressCounter = 0;
	
	/**
	 * A list that callers fill and read through the extra-intent accessors; this class itself only
	 * stores it.
	 */
	private ArrayList<Intent> mExtraIntents = new ArrayList<Intent>();

	/**
	 * The callback of the most recent requestPermissionsFromMain call; onRequestPermissionsResult
	 * reports to it whatever request code comes back.
	 */
	private PermissionCallback mPermissionCallback;
	/**
	 * Timer thread that resets the home-press counter; a new one is started only when none is
	 * alive.
	 */
	private Thread mCounterResetThread;
	/**
	 * Elapsed-realtime stamp of the last ACTION_DOWN, used in dispatchTouchEvent to detect short
	 * taps.
	 */
	private long mTouchDownTime;
	/**
	 * Read by onCreateOptionsMenu; showOptionsMenu and hideOptionsMenu flip it and rebuild the
	 * menu.
	 */
	private boolean mOptionsMenuVisible = true;
	

	
	/**
	 * Order matters here: the config must be loaded, the window feature requested and the theme
	 * set before the layout is inflated, and the navigation must be loaded before any layout
	 * branch reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// disable potentially incoming push intents to prevent further duplicate switches
		clearHistoryIntent();
		// Cached first because clearReferences and the lifecycle callbacks all go through it.
		mApp = (AppFrameworkApplication)getApplicationContext();
		// Benötigt bei einem  Neustart der App in der Fragmente im Backstack vorhanden sein könnten
		mConfig = (Config) SharedPreferenceHelper.getInstance(this).getCustomEntity(ActivityMain.this, Constants.CALLS_GET_CONFIG);		
		// mConfig is dereferenced without a null check, so a stored config must exist before this
		// activity starts.
		mConfig.getGlobalInformation().initFontAvailability(this);
		
		// Window features must be requested before setContentView, which is why this precedes
		// super.onCreate and the layout.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		int colorIntWhite = Color.WHITE;
		// The light theme is chosen only when the configured theme colour is exactly white; any
		// other value keeps the default theme from the manifest.
		if(mConfig != null && mConfig.getColors() != null && mConfig.getColors().getAndroidThemeColor() == colorIntWhite) {
			setTheme(R.style.AppFrameworkThemeLight);
		}
		// Inflated after setTheme so the chosen theme applies to these views.
		setContentView(R.layout.activity_main);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the support action bar, so getSupportActionBar() is non-null from
		// here on.
		setSupportActionBar(mToolbar);
		
		// With the flag already on, the counter starts at 10; the next home press makes it 11,
		// outside the 10-to-11 window, so the enable toast is not shown again.
		if(shouldByPassVarnish()) {
			sHomeButtonPressCounter = 10;
		}
		
		mNavigation = (Navigation) SharedPreferenceHelper.getInstance(this).getCustomEntity(ActivityMain.this, Constants.CALLS_GET_NAVIGATION);
		// Adds the test-mode QR entry to the navigation just loaded, before any layout uses the
		// items.
		prepareNavigationForTestMode();
		
		adaptScreenOrientation();
		mIsRootElement = false;
		
		// Only the orientation at creation counts; the fixed drawer is decided once here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsFixedNavigationDrawer = true;
		}

		mLayoutMain = findViewById(R.id.fragmentContainer);
		// Stored for hideOfflineFunctionalityProgressDialog, which restores this padding in tab
		// mode.
		mPaddingTop = (int) getResources().getDimension(R.dimen.actionbarHeight);
		mProgressTextView = (TextView) findViewById(R.id.progress_text);
		if (mProgressTextView != null) {
			mProgressTextView.setVisibility(View.GONE);
		}
		
		if (mConfig.getGlobalInformation().getNavbarPosition() == Constants.NAV_BAR_TABS) {
			mHasNavigationDrawer = false;
		} else {
			mHasNavigationDrawer = true;
		}
		
		// initialitze ImageLoader Instanz
		StoreImageHelper.initImageLoader(this);
		checkForPushNotification();
		
		// The helper draws the configured background behind the fragment container; onDestroy
		// releases its cache.
		mBg = new BackgroundHelper(findViewById(R.id.fragmentContainer), this);
		mBg.displayBackground();
		
		// Pops any restored back stack entries named EXTRA_FIRST_NAV_ELEMENT before the first page
		// is chosen.
		clearBackstack(false);
		mNavigationLayout = (RelativeLayout) findViewById(R.id.navigationLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.mainLayout);
		// Fixed drawer: list only, then the first page. Sliding drawer: addDrawerNavigation builds
		// the toggle and chooses the first page itself. Tabs: the strip is filled, then the first
		// page is shown.
		if( mIsFixedNavigationDrawer && mHasNavigationDrawer) {			
			initMenuList();
			setInitialFragment();
		} else if( mHasNavigationDrawer ) {
			addDrawerNavigation();
		} else {
			// Cleared so the first tab selection after building the tabs is allowed to switch the
			// page.
			mFromOnBackPressed = false;
			addTabNavigation();
			setInitialFragment();
		}
		// Colours depend on the layout branch above, because drawer and tab modes set different
		// action bar options.
		setStyleForActionBarAndNavigation();
		setPaddingTopForActionBarAndNavigation();

		// Pushes the activity title into the custom toolbar title view through the overridden
		// setTitle.
		setTitle(getTitle());

		// Shows a stored changelog once, after the layout is ready.
		checkForUpdates();
	}

	public void setInitialFragment() {
		// A cold start from a push with a detail id opens the push details instead, with tabs too.
		if(getIntent().getBooleanExtra(Constants.PREFS_HAS_PUSH, false) && !getIntent().getBooleanExtra(Constants.PREFS_IS_APP_RUNNING, false) && SharedPreferenceHelper.getInstance(this).getInteger(Constants.PREFS_PUSH_DETAILS_ID, 0) > 0) {
			// Loads the push detail page instead of the launch page; the method returns so
			// switchFragment is not called as well.
			ContentManager.getInstance(this).getPushDetails(ActivityMain.this, true);
			return;
		}
		// The launch intent becomes the first page; if it lacks an api point, setApiPoint falls
		// back to the first navigation element.
		switchFragment(getIntent());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers this activity as current in the application on every start.
		mApp.setCurrentActivity(this);
		AppFrameworkApplication.setIsRunning(true);
		
		// The stored logout time is in milliseconds; the default -1 and 0 skip the check. Example:
		// stored 1000 and now 2000 means the time has passed and the user is logged out.
		if(mConfig.getGlobalInformation().isAutomaticLogout()) {
			long logoutTime = SharedPreferenceHelper.getInstance(this).getLong(Constants.PREFS_AUTOMATIC_LOGOUT_TIME, -1);
			if(logoutTime > 0 && logoutTime < System.currentTimeMillis()) {
				UserManager.getInstance(this).logout(true, true);
			}
		}
		
		// Runs on every start, so the last change and offline calls are rechecked each time the
		// activity becomes visible.
		ContentManager.getInstance(this).loadLastChange();
		BackgroundFetcher.getInstance(this).loadOfflineCalls(false);
	}
	
	@Override
	public void onPause() {
		// Unregisters first, so the application no longer holds this activity once it is paused.
		clearReferences();
		super.onPause();
		// Any open contextual delete mode ends when the activity pauses, dropping the marked form
		// ids.
		finishActionMode();
		// Reset here and in onStop so the flag reads false whenever the activity leaves the
		// foreground.
		SharedPreferenceHelper.getInstance(this).saveBoolean("hasShownRemainingTestDays", false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppFrameworkApplication.setIsRunning(false);
		SharedPreferenceHelper.getInstance(this).saveBoolean("hasShownRemainingTestDays", false);
	}
	
	/**
	 * Creates both helpers at most once per activity, and only when the license key resource is
	 * non-empty; otherwise both getters keep returning null.
	 */
	public void initInAppPurchase() {
		if(mIabHelper == null && mInAppPurchaseHelper == null) {
			String publicLicenseKey = getString(R.string.iap_license_key);

			if(publicLicenseKey != null && !publicLicenseKey.isEmpty()) {
				mIabHelper = new IabHelper(this, publicLicenseKey);
				mInAppPurchaseHelper = new InAppPurchaseHelper();
				mInAppPurchaseHelper.initHelper(this);
			}
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results with request code 12345 go to mIabHelper first; results it does not consume are
		// handed to super again.
		if(requestCode == 12345) {
			// Pass on the activity result to the helper for handling
			if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		// Every result, whatever the request code, is also passed to the active Facebook session;
		// any exception from this is printed and ignored.
		try {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Unregisters this activity before teardown, like onPause.
		clearReferences();
		super.onDestroy();
		mFragment = null;
		mLastFragment = null;
		mOptionsCallback = null;		
		// Releases the background cache for the container view before the helper reference is
		// dropped.
		mBg.releaseCache(findViewById(R.id.fragmentContainer));
		mBg = null;
		// Cancels all queued Croutons so none outlive the activity.
		Crouton.cancelAllCroutons();
	}
	
	
	/**
	 * Bekommt einen neuen Intent und setzt diesen
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Only replaces the activity intent; the page is not switched here, but later reads such
		// as checkForPushNotification in onResume see the new intent.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mApp.setCurrentActivity(this);
		// Font availability is checked again on each resume as well as in onCreate.
		mConfig.getGlobalInformation().initFontAvailability(this);
		
		// Billing helpers are created only when the config lists at least one Android in-app
		// purchase.
		if(mConfig.getInAppPurchases() != null && !mConfig.getInAppPurchases().getAndroid().isEmpty()) {
			initInAppPurchase();
		}
		
		DatabaseManager databaseManager = new DatabaseManager(this);
		// Starts the outbox receiver whenever at least one form is stored with the NOT_SEND type.
		ArrayList<ListTextRowItem> list = databaseManager.getAllForms(Constants.FormType.NOT_SEND);
		if(list.size() > 0) {
			OutboxReceiverStarter.start(this);			
		}
		
		setTitle(getTitle());
		
		// Orientation, push dialog and crash registration are rechecked on every resume.
		adaptScreenOrientation();
		checkForPushNotification();
		checkForCrashes();
	}
	
	/**
	 * These four methods forward to the current page and do nothing while no fragment is set.
	 */
	public void loadData() {
		if(mFragment != null) {
			mFragment.loadData();
    	}
	}
	
	public void reloadData() {
		if(mFragment != null) {
			mFragment.refreshData();
    	}
	}
	
	public void displayActivity() {
		if(mFragment != null) {
			mFragment.displayFragment();
    	}
	}
	
	public void rebuildUI() {
		if(mFragment != null) {
			mFragment.rebuildUI();
    	}
	}

	/**
	 * Forwards to the current page's loader counter; unlike finishPendingLoader there is no null
	 * check, so a current fragment must exist.
	 */
	@Override
	public void addPendingLoader() {
		mFragment.addPendingLoader();
	}

	@Override
	public void addPendingLoader(int n) {
    	mFragment.addPendingLoader(n);		
	}

	@Override
	public void finishPendingLoader(boolean animated) {
    	if(mFragment != null) {
    		mFragment.finishPendingLoader(animated);
    	}
		// Opened here, once the first page's call has gone out, since a page loads the call of the current intent.
		checkForDeepLinking();
	}
	
	
	/**
	 * Runs after onCreateOptionsMenu on every invalidate; the test-mode item is removed outside
	 * test mode, and the bypass item is visible only while the flag is on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(!AppFrameworkApplication.isTestMode(this)) {
			menu.removeItem(R.id.testMode);
		}
		
		MenuItem bypassVarnish = menu.findItem(R.id.bypass_varnish);
		if(shouldByPassVarnish()) {
			bypassVarnish.setVisible(true);

		} else {
			bypassVarnish.setVisible(false);
		}
		
		return true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A fresh inflate on each invalidate; when hidden, the whole group is hidden and the
		// callback adds no items.
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.refresh_menu, menu);
		if (!mOptionsMenuVisible) {
			menu.setGroupVisible(R.id.menu_group, false);
		} else if(mOptionsCallback != null) {
			mOptionsCallback.addItems(menu);
		}
		return true;
	}
	
	public void registerOptionsCallback(TabOptionsCallback optionsCallback) {
		mOptionsCallback = optionsCallback;
	}
	
	public FragmentgetPage getCurrentFragment() {
		return mFragment;		
	}
	
	public FragmentgetPage getLastFragment() {
		return mLastFragment;
	}

	/**
	 * Home presses count toward the bypass-varnish toggle and act as back in tab mode; the bypass
	 * and refresh items are handled here; any other id is passed to the options callback's action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {

			// Counts presses; the reset thread clears the count 5 seconds after it starts unless
			// it has reached 10.
			sHomeButtonPressCounter++;
			
			if (mCounterResetThread == null || !mCounterResetThread.isAlive()) {
				initializeBypassVarnishThread();
				mCounterResetThread.start();
			}
			
			// True only when the count is exactly 10. Example: ten presses before the 5-second
			// reset gives 10 and turns the flag on; an eleventh press gives 11 and does nothing.
			if(sHomeButtonPressCounter >= 10 && sHomeButtonPressCounter < 11){
				setShouldBypassVarnish(true);
		    	Toast.makeText(this, getResources().getString(R.string.x_bypass_varnish_on), Toast.LENGTH_LONG).show();
		    	supportInvalidateOptionsMenu();
			}
			
			// In drawer mode the toolbar listener already decides between drawer and back, so home
			// acts as back only in tab mode or without a drawer layout.
			if ( !mHasNavigationDrawer || mDrawerLayout == null) {
				// Handle the ActionBar's home button
				onBackPressed();
			}

		} else if(itemId == R.id.bypass_varnish) {
			// Turns the flag off and restarts counting from zero; the invalidate hides the item
			// again.
			setShouldBypassVarnish(false);
			sHomeButtonPressCounter = 0;
			supportInvalidateOptionsMenu();
		}else if(itemId == R.id.refresh) {
			reloadData();
		} else if (mOptionsCallback != null) {
			try {
				// The callback maps the item id to an action; it is run as a root action with the
				// current fragment's group maps and this activity as context.
				Action action = mOptionsCallback.callAction(itemId);
				if(action != null) {
					action.setAsRootElement();
					action.setGroupMap(mFragment.getGroupMaps());
					action.setContext(this);
					action.click(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the root flag holds for this menu action alone, also when it opened no page
			Action.setWasLastClickedActionRootElement(false);

		} else {
			handled = false;
		}

		return handled;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Posted to the UI thread, so callers on background threads can set the title; nothing
		// happens before the action bar exists.
		mTitle = title;
		if(getSupportActionBar() != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((TextView) mToolbar.findViewById(R.id.actionBarTitle)).setText(mTitle);
				}
			});
		}
	}
	
	@Override
	public void setTitle(int position) {
		// Uses the navigation item at that position; the position must be within the item list.
		setTitle(mNavigation.getItems().get(position).getTitle());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState
		if ( mHasNavigationDrawer && mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}
	
	/**
	 * Applies the toolbar gradient, title colour and, in drawer modes, the drawer gradient; also
	 * picks the home button options for each layout.
	 */
	@SuppressLint("NewApi")
	private void setStyleForActionBarAndNavigation() {
		Colors colors = mConfig.getColors();
		
		// Toolbar gradient runs top to bottom between the two configured toolbar colours.
		GradientDrawable backgroundMenu = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				colors.getToolbarBackgroundTop(),
				colors.getToolbarBackgroundTopEnd()
		});
		
	
		// Set ActionBar and navigation background gradients
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// The stacked background is set only on Honeycomb or later; older versions get the
			// gradient alone.
			getSupportActionBar().setBackgroundDrawable(backgroundMenu);
			getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(mConfig.getColors().getMenuBackgroundBottom()));
				
			} else {
			getSupportActionBar().setBackgroundDrawable(backgroundMenu);
		}
		
		((TextView) mToolbar.findViewById(R.id.actionBarTitle)).setTextColor(mConfig.getColors().getToolbarText());
		
		// Fixed drawer shows home without the up arrow; sliding drawer adds the up option so the
		// toggle icon appears; tab mode removes it.
		if ( mHasNavigationDrawer ) {			
			if( mIsFixedNavigationDrawer ) {				
				getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			} else {
				addButtonFunctionalityToActionBarIcon();
			}

			GradientDrawable backgroundDrawer = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
					colors.getMenuBackgroundTop(),
					colors.getMenuBackgroundBottom()
			});
			
			// setBackground exists from Jelly Bean; older versions use the older
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mNavigationLayout.setBackground(backgroundDrawer);
			} else {
				mNavigationLayout.setBackgroundDrawable(backgroundDrawer);
			}
		} else {
			removeFunctionalityButtonToActionBarIcon();
		}
	}
	
	private void setPaddingTopForActionBarAndNavigation() {
	}

	/**
	 * Swaps the drawer icon for an up arrow; the toolbar listener then treats a tap as back. Only
	 * acts in sliding drawer mode, where the toggle exists.
	 */
	public void provideBackNavigation() {
		if(mHasNavigationDrawer && mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mDrawerToggle.syncState();
		}
	}
	
	/**
	 * Restores the drawer icon, so a toolbar tap opens or closes the drawer again.
	 */
	public void provideMenuDrawerNavigation() {
		if(mHasNavigationDrawer && mDrawerToggle != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerToggle.syncState();
		}
	}
	
	private void addButtonFunctionalityToActionBarIcon() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	private void removeFunctionalityButtonToActionBarIcon() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * Locks the drawer closed and hides its layout so only the tab strip navigates; the strip gets
	 * one entry per navigation item.
	 */
	private void addTabNavigation() {
		Log.d("debug", "addTabNavigation");
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if(mDrawerLayout != null) {
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        RelativeLayout navigationLayout = (RelativeLayout)findViewById(R.id.navigationLayout);		    
        if(navigationLayout != null) {
        	navigationLayout.setVisibility(View.GONE);
        }
        
    	// Any exception while filling the strip is printed, and creation continues without tabs.
    	try {
			mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.navigation_tabs);
			mTabStrip.setVisibility(View.VISIBLE);
			mTabStrip.setNavigationItems(mNavigation.getItems(), this);
			mTabStrip.setBackgroundColor(mConfig.getColors().getMenuBackgroundBottom());
       
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public void initMenuList() {
		
		// With offline functionality off, the last-sync row is hidden and mDrawerSyncTime stays
		// null.
		if(!mConfig.getGlobalInformation().isOfflineFunctionalityEnabled()) {
			RelativeLayout lastSyncLayout = (RelativeLayout) findViewById(R.id.last_sync_layout);
			lastSyncLayout.setVisibility(View.GONE);
		} else {
	        TextView syncText = (TextView) findViewById(R.id.last_sync_text);
	        mDrawerSyncTime = (TextView) findViewById(R.id.last_sync_time);
	 	
	        syncText.setTextColor(mConfig.getColors().getToolbarText());
	        mDrawerSyncTime.setTextColor(mConfig.getColors().getToolbarText());
	        
			// Shows the stored last sync time; a missing value reads as 0 and displays " - ".
			updateDrawerSyncTime(SharedPreferenceHelper.getInstance(getApplicationContext()).getLong(Constants.PREFS_LAST_SYNC, 0L)); 

		}
	     
	    // Set the adapter for the list view
		mDrawerList = (ListView) findViewById(R.id.navigationDrawer);
		// Zero divider height, so rows have no separator lines.
		mDrawerList.setDividerHeight(0);
		// The adapter gets the current navigation items and config for styling.
		NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(this, mNavigation.getItems(), mConfig);
		mDrawerList.setAdapter(adapter);
	}
	  
	private void addDrawerNavigation() {
        // set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        
        // Unlocked so the drawer can also be opened by swiping.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                mToolbar,  /* toolbar instead of nav drawer icon to take the place of nav drawer icon*/
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Both drawer callbacks rebuild the options menu, so onPrepareOptionsMenu runs again
            // when the drawer state changes.
            public void onDrawerClosed(View view) {
            	supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
            	supportInvalidateOptionsMenu();
            }
        };
        // The toggle listens to the drawer so its icon follows the drawer's open state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Syncs the icon with the current drawer state right after setup.
        mDrawerToggle.syncState();

        if(mToolbar != null) {

	        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// This listener keeps the press from onOptionsItemSelected, where home presses are counted.
					onOptionsItemSelected(new ActionMenuItem(ActivityMain.this, 0, android.R.id.home, 0, 0, null));
					// The drawer indicator (a root page) toggles the drawer; the up arrow (an inner
					// page) acts as back.
					if(mDrawerToggle.isDrawerIndicatorEnabled()) {
				        // The drawer is opened or closed on the START side only.
				        if(mDrawerLayout.isDrawerOpen(GravityCompat.START) ) {             
				            mDrawerLayout.closeDrawer(GravityCompat.START);
				        } else {
				            mDrawerLayout.openDrawer(GravityCompat.START);
				        }
					} else {
						onBackPressed();
					}
				}
	        });
        }
        
        // The list is filled before the first page loads; the push condition here matches the one
        // in setInitialFragment.
        initMenuList();
        int pushId = SharedPreferenceHelper.getInstance(getApplicationContext()).getInteger(Constants.PREFS_PUSH_DETAILS_ID, 0);
        if(getIntent().getBooleanExtra(Constants.PREFS_HAS_PUSH, false) && !getIntent().getBooleanExtra(Constants.PREFS_IS_APP_RUNNING, false) && pushId > 0) {
        	ContentManager.getInstance(this).getPushDetails(ActivityMain.this, true);
        } else { 
        	setInitialFragment();
        }
        
        // First-show overlay: on a landscape tablet the flag is cleared without showing anything;
        // otherwise the overlay dialog is shown.
        if(SharedPreferenceHelper.getInstance(this).getBoolean(Constants.PREFS_SLIDING_FIRST_SHOW, true)) {
        	if(DisplaySizeHelper.isTablet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        		SharedPreferenceHelper.getInstance(this).saveBoolean(Constants.PREFS_SLIDING_FIRST_SHOW, false);
        	} else {
	        	OverlayDialog dialog = new OverlayDialog();
	        	dialog.show(getSupportFragmentManager(), Constants.FRAGMENT_OVERLAY_DIALOG);
        	}
        }
	}
	
	/**
	 * Only acts when a drawer list exists. A null nav just refreshes the list; a new nav replaces
	 * mNavigation and gets the test-mode entry again, since the new object lacks it.
	 */
	public void updateDrawerNavigation(Navigation nav, boolean setToFirstElement) {
		if(mDrawerList != null) {
			NavigationDrawerListAdapter adapter = (NavigationDrawerListAdapter) mDrawerList.getAdapter();
			if(nav != null) {
				mNavigation = nav;
				prepareNavigationForTestMode();
				adapter.setItems(mNavigation.getItems());
			}
			adapter.notifyDataSetChanged();
			
			// True when the drawer's last active row is 0 and the current intent already is the
			// first navigation element; then no reset is needed.
			boolean wasOnFirstNavElement = NavigationDrawerListAdapter.mLastActivePosition == 0 && getIntent().getBooleanExtra(Constants.EXTRA_IS_FIRST_NAVIGATION_ELEMENT, false);
			if(setToFirstElement && !wasOnFirstNavElement) {

				// Resets to the first item: drawer highlight to row 0, whole back stack popped,
				// intent replaced by the first item's, then that page is shown.
				NavigationDrawerListAdapter.mLastActivePosition = 0;
				clearBackstack(true);
				setFirstNavElementIntent();
				setInitialFragment();
			}
			
		}
	}
	
	private void removeTabNavigation() {
		// Hides the tab strip; used when a tab page opens an inner page.
		findViewById(R.id.navigation_tabs).setVisibility(View.GONE);
		setPaddingTopForActionBarAndNavigation();
	}
	
	public void closeDrawer() {
		if(mDrawerLayout != null) {
			// Closes the drawer panel that holds the navigation layout.
			mDrawerLayout.closeDrawer(mNavigationLayout);
		}
	}
	
	public void updateDrawerSyncTime(long lastSyncMillis){
		// Saved first, even when the label view does not exist.
		SharedPreferenceHelper.getInstance(getApplicationContext()).saveLong(Constants.PREFS_LAST_SYNC, lastSyncMillis);
		if(mDrawerSyncTime != null) {
			if(lastSyncMillis == 0) {
				mDrawerSyncTime.setText(" - ");
			} else {
				try {
					Date lastSync = new Date(lastSyncMillis);
					Date currentTime = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf;
					// Full date when day of month or month differ from today, else time only.
					// Example: a sync at 14:05 today shows "14:05"; one yesterday shows
					// "dd.MM.yyyy, HH:mm".
					if( ( lastSync.getDate() != currentTime.getDate() ) || ( lastSync.getMonth() != currentTime.getMonth() ) ) {
						sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY);
					} else {
						sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);
					}
					mDrawerSyncTime.setText(sdf.format(lastSync));
				} catch (Exception e) {
					e.printStackTrace();
					// A formatting failure leaves the label empty rather than stale.
					mDrawerSyncTime.setText("");
				}
			}
		}
	}

	@Override
	public void setCustomEntity(CustomEntity ce) throws JSONException { }

	/**
	 * @return boolean if we have a navigation drawer or not
	 */
	public boolean hasNavigationDrawer() {
		return mHasNavigationDrawer;
	}

	/**
	 * Registers the HockeyApp crash manager, with a logcat description if App is in test mode
	 */
    private void checkForCrashes() {
    	// Registration happens only when the hockeyappId string resource is non-empty.
    	if(!getString(R.string.hockeyappId).equals("")) {
    		// In test mode the report description includes HockeyApp log lines and the stored test
    		// app id and server flag.
    		if(AppFrameworkApplication.isTestMode(this)) {
    	        CrashManager.register(this, getString(R.string.hockeyappId), new CrashManagerListener() {
    	        	@Override
    				public boolean onCrashesFound() { 
    	        		// Returning true lets the crash manager go on with the crashes it found.
    	        		return true; 
    				}
    				
    	        	@Override
    	        	public String getDescription() {
    	        		String description = "";
    	        		try {                            
                            // "logcat -d" dumps the current log and exits; the filter keeps
                            // HockeyApp debug lines and silences every other tag.
                            Process process = Runtime.getRuntime().exec("logcat -d HockeyApp:D *:S");
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
                            StringBuilder log = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                log.append(line);
                                log.append(System.getProperty("line.separator"));
                            }
                            
                            try {
                                bufferedReader.close();
                                // Defaults are -1 for the app id and true for the dev-server flag
                                // when nothing is stored.
                                int appId = SharedPreferenceHelper.getInstance(ActivityMain.this).getInteger(Constants.TEST_MODE_APP_ID, -1);
                                boolean isDevServer = SharedPreferenceHelper.getInstance(ActivityMain.this).getBoolean(Constants.TEST_MODE_PREF_IS_DEV_SERVER, true);
                                description = "APP-ID:"+appId+", isDevServer:"+isDevServer+"::\n";
                                description += log.toString();
                            } catch (IOException e) {
                                // Ignore
                            }
    	            	} catch (IOException e) {
    	            		// Ignore
                    	}
	            		// Stays empty if running logcat or reading its output fails.
	            		return description;
    	        	}
    	        });
    		} else {
    			// Outside test mode the crash manager gets no description.
    			CrashManager.register(this, getString(R.string.hockeyappId), new CrashManagerListener() {
    	        	@Override
    				public boolean onCrashesFound() { 
    	        		return true; 
    				}
    			});
    		}
    	}
    }
	
	private void checkForUpdates() {
		// shows once the changelog that the config's version status had loaded
		String changelog = SharedPreferenceHelper.getInstance(this).getString(Constants.PREFS_CHANGELOG_TXT, "");
		// Removed before showing, so the changelog is shown only once.
		if(!changelog.equals("")) {
			SharedPreferenceHelper.getInstance(this).remove(Constants.PREFS_CHANGELOG_TXT);
			new AlertDialog.Builder(this).setTitle(R.string.changelog).setMessage(changelog).setPositiveButton(R.string.ok, null).show();
		}
	}
	
	/**
	 * Removes the intent
	 * @param intent
	 */
	public void removeExtraIntent(Intent intent) {
		// Removes the first element equal to the given intent.
		mExtraIntents.remove(intent);
	}
	
	/**
	 * Adds the parameter intent to the extraIntents ArrayList 
	 * @param intent
	 */
	public void addExtraIntent(Intent intent) {
		// Guards against a null list installed through setExtraIntent.
		if(mExtraIntents == null) {
			mExtraIntents = new ArrayList<Intent>();		
		}
		mExtraIntents.add(intent);
	}
	
	public void setExtraIntent(ArrayList<Intent> intents) {
		// Stores the given list itself, so later adds also change the caller's list.
		mExtraIntents = intents;
	}

	public ArrayList<Intent> getExtraIntent() {
		return mExtraIntents;
	}
	
	public static Config getConfig() {
		// May be null until an onCreate has loaded it.
		return mConfig;
	}
	
	public static void setCurrentConfig(Config config) {
		mConfig = config;
	}

	/**
	 * A tap of 150 ms or less hides the soft keyboard; a longer press, say 400 ms, keeps it. Every
	 * event is still passed to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		try {
			switch(ev.getAction()){
			
			case MotionEvent.ACTION_DOWN:
				mTouchDownTime = SystemClock.elapsedRealtime();
				break;
			
			case MotionEvent.ACTION_UP:
				final long time = SystemClock.elapsedRealtime();
		        if (time - mTouchDownTime <= 150) {
		            InputMethodManager inputManager = (InputMethodManager)
		            getSystemService(INPUT_METHOD_SERVICE); 
		            // Needs a focused view for the window token; without one nothing is hidden.
		            if(inputManager != null && getCurrentFocus() != null) {
		            	inputManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0); 
		            }
		        }
				break;
			}
			 
		} catch (Exception e) {
		    e.printStackTrace();
		}
		     
		return super.dispatchTouchEvent(ev);
	}
	
	public void startContextualActionMode() {
	    // Opens at most one contextual mode; a second call while one is active does nothing.
	    if (mActionMode == null) {
	        mActionMode = startSupportActionMode(new ModeCallback());
	    }
	}
	
	public boolean isActionModeActive() {
	    if (mActionMode != null) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * Both methods invalidate so onCreateOptionsMenu runs again with the new visibility.
	 */
	public void showOptionsMenu() {
		mOptionsMenuVisible = true;
		supportInvalidateOptionsMenu();
	}
	
	public void hideOptionsMenu() {
		mOptionsMenuVisible = false;
		supportInvalidateOptionsMenu();
	}
	
	private boolean shouldByPassVarnish() {
		// The flag is stored in shared preferences, so it survives restarts.
		return SharedPreferenceHelper.getInstance(this).getShouldBypassVarnish();
	}
	
	private void setShouldBypassVarnish(boolean shouldBypassVarnish) {
		SharedPreferenceHelper.getInstance(this).setShouldBypassVarnish(shouldBypassVarnish);
	}
	
	public void setReloadFirstNavElement(boolean reload) {
		mReloadFirstNavElement = reload;
	}
	
	public boolean isReloadFirstNavElement() {
		return mReloadFirstNavElement;
	}
	
	/**
	 * Callback for the contextual delete mode: a single discard item deletes the marked forms, and
	 * ending the mode clears the marks and redraws the page.
	 */
	private final class ModeCallback implements ActionMode.Callback {
		
		@Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.context_menu_light, menu);
	        return true;
	    }
		
		@Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        // False tells the framework the menu was not changed.
	        return false;
	    }
		
		@Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        boolean handled = true;
	        switch (item.getItemId()) {
	        case R.id.discard:
	        	// Each marked id is removed from the database in turn.
	        	for (Integer formId : mDeletableForms) {
		        	DatabaseManager db = new DatabaseManager(ActivityMain.this);
					db.removeFormular(formId);
	        	}
				// The page reloads only if at least one form was marked.
				if (mDeletableForms.size() > 0) {
					mFragment.refreshData();
				}
	        	mDeletableForms.clear();
				// Finishing calls onDestroyActionMode, which nulls the mode and redraws the page.
				mActionMode.finish();
	            break;
	        default:
	            handled = false;
	            break;
	        }
	        return handled;
	    }
		
		@Override
	    public void onDestroyActionMode(ActionMode mode) {
			// Nulling here lets startContextualActionMode open a new mode later.
			mActionMode = null;
			mDeletableForms.clear();
			mFragment.displayFragment();
	    }
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so the reset runs on that thread after the
	 * background thread sleeps 5000 ms.
	 */
	private void initializeBypassVarnishThread() {
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
	            public void run() {
	            	
	                // Only counts below 10 are cleared, so an enabled toggle keeps its count and
	                // the enable branch cannot fire again.
	                if(sHomeButtonPressCounter < 10) {	
	                	sHomeButtonPressCounter = 0;
	                }
	            }
	    };
	    mCounterResetThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(5000);
					handler.post(runnable);
				} catch (InterruptedException e) {
					// An interrupted sleep posts nothing, so the count is not reset.
					e.printStackTrace();
				} 
			}
		};
	}
	
	/**
	 * Tab listener that marks its intent as a root page and switches to it when a tab is selected,
	 * unless the selection came from rebuilding the tabs.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		   private final Intent mIntent;
		   public TabListener(Intent intent) {
		       mIntent = intent;
		   }

	   @Override
	   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		   // Records the selected position in the static field shared by all listeners.
		   if(mCurrentSelectedTab != tab.getPosition()) {
		       /* Check if the new tab is the same as the old one */
			   mCurrentSelectedTab = tab.getPosition();
		   }
		   
		   // only loads the first fragment if user does it deliberately 
		   if(! mFromOnBackPressed ) {
			   // Mutates the listener's own intent, so every later selection of this tab carries
			   // the root flag.
			   mIntent.putExtra(Constants.EXTRA_IS_ROOT_ELEMENT, true);
			   switchFragment(mIntent);
		   }
		   // The skip flag is consumed by one selection, so the next deliberate tab tap switches
		   // pages.
		   mFromOnBackPressed = false;
	   }

	   @Override
	   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	   @Override
	   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	}
	 
	/**
	 * toggles an item in the list for the given formId
	 * 
	 * @param formId
	 */
	public void toggleDeletableForm(int formId) {
		// Guards against a null list before toggling.
		if (mDeletableForms == null) {
			mDeletableForms = new ArrayList<Integer>();
		}
		
		if (mDeletableForms.contains(formId)) {
			// Integer.valueOf forces removal by value: remove(7) would remove the element at index
			// 7, not the id 7.
			mDeletableForms.remove(Integer.valueOf(formId));
		} else {
			mDeletableForms.add(formId);
		}
	}
	
	public void finishActionMode() {
		// Marks are cleared even when no mode is open.
		mDeletableForms.clear();
		if (mActionMode != null) {
			// Finishing triggers onDestroyActionMode, which also redraws the page.
			mActionMode.finish();
			mActionMode = null;
			mFragment.displayFragment();
		}
	}

	public ArrayList<Integer> getDeletableForms() {
		return mDeletableForms;
	}
	
	/**
	 * Sets the elementfor index 0 in the navigation to the intent of the first navigation element
	 */
	public void setFirstNavElementIntent() {
		// Marks the next action as a root action, then either stores the first item's intent as
		// the activity intent or, if it has none, clicks the action directly. Exceptions such as
		// an empty navigation are printed.
		try {
			Action.setWasLastClickedActionRootElement(true);
			Intent intent = mNavigation.getItems().get(0).getAction().getIntent();
			if(intent == null) {
				// An action without an intent is run directly; the activity intent is then left
				// unchanged.
				mNavigation.getItems().get(0).getAction().click(null);
				
			} else {
				intent.putExtra(Constants.EXTRA_IS_ROOT_ELEMENT, true);
				intent.putExtra(Constants.EXTRA_IS_FIRST_NAVIGATION_ELEMENT, true);
				// Later getIntent() calls, such as in switchFragment, now read this first-element
				// intent.
				setIntent(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the Activitiy to prevent memory leaks.
	 */
	private void clearReferences(){
		Activity currActivity = mApp.getCurrentActivity();
		// Clears only if this activity is still registered, so a newer registered activity is not
		// wiped.
		if (currActivity != null && currActivity.equals(this)) {
			mApp.setCurrentActivity(null);
		}
	}
 
	/**
	 * Returns to the newest root page, searching back stack entries from top to bottom and
	 * stopping at the first match.
	 */
	public void clearBackstackForCurrentItem() {
		FragmentManager fm = getSupportFragmentManager();

		int backstackCount = fm.getBackStackEntryCount()-1;
    	for (int i = backstackCount; i >= 0; --i) {
    		FragmentManager.BackStackEntry currentBackStackEntry = fm.getBackStackEntryAt(i);
    		if(currentBackStackEntry.getName().equals(Constants.EXTRA_IS_ROOT_ELEMENT)) {
    			// Popping with flag 0 keeps the entry named "isRootElement" itself, so that root
    			// page stays visible and is the fragment shown afterwards.
    			fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), 0);
    			// After the immediate pop, the container holds the root page, which becomes
    			// current.
    			mFragment = (FragmentgetPage) fm.findFragmentById(R.id.fragmentContainer);
    			if(! mHasNavigationDrawer) {
        			// Tab mode rebuilds the tab strip for the root page.
        			this.initializeTabBarNavigation();
        		}
    			break;
    		}
    	}
	}
	
	public void clearBackstack(boolean completely) {
		
		// Any pop lands on a root level page, so the drawer icon is restored first.
		provideMenuDrawerNavigation();
		FragmentManager fm = getSupportFragmentManager();
    	
    	if( completely ) {
    		// Null name with the inclusive flag pops every entry; no current fragment remains.
    		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		mFragment = null;
    		
    	}else {
	    	for (int i = fm.getBackStackEntryCount()-1; i >= 0; --i) {
	    		FragmentManager.BackStackEntry currentBackStackEntry = fm.getBackStackEntryAt(i);
	    		if(currentBackStackEntry.getName().equals(Constants.EXTRA_FIRST_NAV_ELEMENT)) {
	    				
	    			// popBackStack only queues the pop; it runs with the fragment manager's
	    			// pending transactions, not before the lookup below.
	    			fm.popBackStack(fm.getBackStackEntryAt(i).getId(), 0);
	    		}
	    	}
	    	// The current page becomes the fragment tagged as the first navigation element, or
	    	// null if none is found.
	    	mFragment = (FragmentgetPage) fm.findFragmentByTag(Constants.EXTRA_FIRST_NAV_ELEMENT);
    	}
	}
	
	public void adaptScreenOrientation() {
		// Locks portrait when the device is detected as a smartphone or the config forces the
		// smartphone type; otherwise orientation stays free.
		if(DisplaySizeHelper.getDeviceType(this).equals(Constants.SMARTPHONE) || getConfig().getGlobalInformation().getDeviceType() == Constants.SMARTPHONE_ID) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Shows the Backbutton if mIsRootElement is false else it shows the burger for the navigation or gets the tabs back
	 * (depending on the Navigation associated with mHasNavigationDrawer)
	 * @param intent
	 */
	
	public void switchFragment(Intent intent) {
		
	   // Any page switch resets the home-press count unless the bypass flag is on.
	   if( ! shouldByPassVarnish() ) {
		   sHomeButtonPressCounter = 0;
	   }
	   if(mFragment != null) {
			mFragment.hideCrouton();
		}
	
		// The old page is kept as the last fragment and the slot is cleared before the new one is
		// built.
		mLastFragment = mFragment;
		mFragment = null;
		// speichert den originalen Intent, um den Backstack zu vergleichen
		Intent oldIntent = getIntent();
		// The new intent must be set before setApiPoint, which reads it and may replace it.
		setIntent(intent);
		
		// May swap the intent for the first navigation element's, so later reads use getIntent()
		// rather than the parameter.
		String apiPoint = setApiPoint();
		
		mIsRootElement = getIntent().getBooleanExtra(Constants.EXTRA_IS_ROOT_ELEMENT, false);
		boolean isFirstNavigationElement = getIntent().getBooleanExtra(Constants.EXTRA_IS_FIRST_NAVIGATION_ELEMENT, false);
		
		// Root pages get the drawer icon and a back stack reduced to the first navigation element;
		// inner pages get the up arrow.
		if( mIsRootElement ) {
			provideMenuDrawerNavigation();
			clearBackstack(false);
		} else {
			provideBackNavigation();
		}
		// clearBackstack() restores the root fragment, which is not the one to show here
		mFragment = null;

		if(apiPoint != null) {
			try {
				// Builds the class name from the api point. Example: an api point of "getPage"
				// yields FragmentgetPage.
				Class<?> fragmentClass = Class.forName("de.zenletra.appframework.fragments.Fragment" + apiPoint);
				mFragment = (FragmentgetPage) fragmentClass.newInstance();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Any failure above, such as a missing class or a wrong type, falls back to the plain page
		// fragment.
		if( mFragment == null) {
			mFragment = new FragmentgetPage();
		}
		
		
		
		// With this extra the top entry is popped and oldIntent is dropped, so the new page always
		// gets a back stack entry; the new api point is copied into the api point extra.
		if( getIntent().hasExtra(Constants.PREFS_PAGE_POI_LIST)) {
			oldIntent = null;
			try {
				getSupportFragmentManager().popBackStack();
			} catch(Exception e) {
				e.printStackTrace();
			}
			String newApiPoint = getIntent().getStringExtra(Constants.PREFS_NEW_API_POINT);
			getIntent().putExtra(Constants.PREFS_API_POINT, newApiPoint);
			setIntent(getIntent());
		}
		 
	    // The fragment gets all of the intent's extras as arguments.
	    mFragment.setArguments(getIntent().getExtras());
	    mFragment.setRootElement(mIsRootElement);
	   
	    String tag = "";
		
		// The first element tag wins over the root tag; other pages get an empty tag.
		if(isFirstNavigationElement) {
			tag = Constants.EXTRA_FIRST_NAV_ELEMENT;
		} else if ( mIsRootElement ) {			
			tag = Constants.EXTRA_IS_ROOT_ELEMENT;
		}
		
		if (mFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			ft.replace(R.id.fragmentContainer, mFragment, tag);
			// An entry is added when the extras differ from the previous intent, or for the first
			// navigation element; an identical intent only replaces the page without a new entry.
			if(!compareIntents(oldIntent, intent) || isFirstNavigationElement) {
				ft.addToBackStack(tag);
			}
			ft.commit();
			
			// In tab mode an inner page shows the up button and hides the tabs.
			if( !mHasNavigationDrawer && !mIsRootElement) {
				addButtonFunctionalityToActionBarIcon();
				removeTabNavigation();
				
			}
		}
	}
	
	public void switchFragment(Fragment fragment) {
		// Adds on top of the current page instead of replacing it, under an empty back stack name,
		// and leaves mFragment unchanged.
		if(fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragmentContainer, fragment, "");
			ft.addToBackStack("");
			ft.commit();
		}
	}
	
	public void showInAppFragment(Fragment fragment) {
		if(fragment != null) {
			// Replaces the page without a back stack entry and remembers the intent that was
			// current.
			mIAPRestrictedIntent = getIntent();

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragmentContainer, fragment, "");
			ft.commit();
		}
	}

	/**
	 * Methode um mehrere Navigationspintrage aneinander zu reihen
	 * @param intent
	 */
	public void loadNextPageElements(Intent intent) {
		// The new intent replaces the activity intent, and its extras go to the current page,
		// which appends the next elements.
		setIntent(intent);
		mFragment.setArgumentsBundle(intent.getExtras());
		mFragment.loadNextPageElements();
	}
	
	public void reloadFirstNavElement() {
		try {
			// Reads the first navigation item's action extra as JSON, takes the api-call object
			// under its params key, and builds a MethodCall from its method and params.
			String action = mNavigation.getItems().get(0).getAction().getIntent().getExtras().get(Constants.PREFS_ACTION).toString();
	        JSONObject actionObj = new JSONObject(action);
			JSONObject methodCall = actionObj.getJSONObject(Constants.JSON_KEY_PARAMS).getJSONObject(Constants.JSON_KEY_API_CALL);
			MethodCall call = new MethodCall();
			call.setMethod(methodCall.getString(Constants.JSON_KEY_METHOD));
			call.setParams(methodCall.getJSONObject(Constants.JSON_KEY_PARAMS));
			// Set before the fetch starts; if parsing throws first, the flag stays unchanged.
			setReloadFirstNavElement(true);
			BackgroundFetcher.getInstance(this).reloadFirstNavPage(call);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ermittelt und setzt den ApiPoint
	 * @return ApiPoint - String
	 */
	private String setApiPoint() {
		
		// Every page intent is expected to carry an api point extra.
		String apiPoint =  getIntent().getStringExtra(Constants.PREFS_API_POINT);
		
		// Without one, the back stack is trimmed and the first navigation element's intent is used
		// instead.
		if(apiPoint == null) {
			try {
				clearBackstack(false);
				setFirstNavElementIntent();
				// Still null if the first item's action had no intent and was clicked directly.
				apiPoint = getIntent().getStringExtra(Constants.PREFS_API_POINT);

			} catch(Exception e)  {
				e.printStackTrace();
				// If the fallback throws, the activity finishes.
				finish();
			}
		}
		return apiPoint;
		
	}
	
	
	/**
	 * Vergleicht zwei Intents auf identische Inhalte
	 * @param firstIntent
	 * @param secondIntent
	 * @return True wenn identisch, ansonsten false
	 */
	private boolean compareIntents(Intent firstIntent, Intent secondIntent) {
		// False if either intent or either extras bundle is null.
		if(firstIntent != null && secondIntent != null) {
			Bundle firstExtras = firstIntent.getExtras();
			Bundle secondExtras = secondIntent.getExtras();
			if(firstExtras != null && secondExtras != null) {
				Set<String> keys = firstExtras.keySet();
				// Same key count is required; values are compared by their String.valueOf text, so
				// an Integer 5 and a String "5" count as equal.
				if(keys.size() == secondExtras.keySet().size() ) {
					boolean isDifferent = false;
					for (String key : keys) {
						if(secondExtras.containsKey(key)) {
							if(!(String.valueOf(firstExtras.get(key))).equals(String.valueOf(secondExtras.get(key)))) {
								isDifferent = true;
							}
						}
					}
					if(!isDifferent) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Gibt die Anzahl der Elemente im BackStack zurück
	 * @return BackstackCount
	 */
	
	public int getBackstackCount() {
		return getSupportFragmentManager().getBackStackEntryCount();
	}
	
	
	public void onBackPressed() {
		// A page with edited form elements asks whether to save; otherwise back runs directly.
		if (mFragment != null && mFragment.hasFormElements() && mFragment.hasEditFormElements()) {
			mFragment.showSaveFormDialog(R.string.error, R.string.form_leave_page_save_data, R.string.yes, R.string.no, false);
		} else {
			doOnBackPressed();
		}
	}
	
	public void doOnBackPressed() {

		// Hides the page's Crouton before leaving.
		if(mFragment != null) {
			mFragment.hideCrouton();
		}
		int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
	    // With one or no entries the activity finishes and the drawer highlight returns to row 0.
	    if (backstackCount <= 1) {

	    	// beim beenden des Hauptmenues setzen wir das Burger Icon auf das erste Element zurück
	    	NavigationDrawerListAdapter.mLastActivePosition = 0;
	    	
	    	this.finish();
			
		} else {
				
			// Pops the top entry; the fragment now in the container becomes current only if it is
			// a page fragment.
			super.onBackPressed();
			
			// the fragment that is now on top
			if( getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)  instanceof FragmentgetPage) {
				
				mFragment = (FragmentgetPage) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
				// Back at a root page with two or fewer entries: tab mode rebuilds the tabs, and
				// with exactly one entry selects tab 0; drawer mode restores the drawer icon.
				if (getSupportFragmentManager().getBackStackEntryCount() <= 2 && mFragment.isRootElement() ) {
						
					if( !mHasNavigationDrawer) {
						this.initializeTabBarNavigation();
						if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
							mTabStrip.setCurrentPosition(0);
						}
					} else {
						this.provideMenuDrawerNavigation();
					}
				}
			}
		}
	}
	
	/**
	 * Fragment aufgerufen um ProgressDialog darzustellen
	 * 
	 * @param progress
	 * @param max
	 * @param type
	 */
	public void showOfflineFunctionalityProgressDialog(int progress, int max, String type) {
		// Looked up again because hideOfflineFunctionalityProgressDialog nulls the field.
		if(mProgressTextView == null) {
			mProgressTextView = (TextView) findViewById(R.id.progress_text);
		}
		mProgressTextView.setVisibility(View.VISIBLE);
		mProgressTextView.bringToFront();
		// Example: progress 3, max 10 and type "forms" show "3 von 10 forms geladen".
		mProgressTextView.setText(progress + " von " + max + " " + type + " geladen");
	}
	
	public void updateOfflineFunctionalityProgressDialog() {
		if(mProgressTextView != null) {
			// Raises the label again above views added to its parent since it was shown.
			mProgressTextView.bringToFront();
		}
	}
	
	public void hideOfflineFunctionalityProgressDialog() {
		if(mProgressTextView != null) {
			// Nulling means the next show looks the view up again.
			mProgressTextView.setVisibility(View.GONE);
			mProgressTextView = null;
			if( ! mHasNavigationDrawer ) {
				// Tab mode gets the action bar height back as top padding on the container.
				mLayoutMain.setPadding(0, mPaddingTop, 0, 0);
			}
		}
	}
	
	public Session getFacebook() {
		return Session.getActiveSession();
	}
	
	public IabHelper getIabHelper() {
		return mIabHelper;
	}
	
	public InAppPurchaseHelper getInAppPurchaseHelper() {
		return mInAppPurchaseHelper;
	}
	
	/**
	 * Checks if the app was opened after push interaction
	 */
	public void checkForPushNotification() {
		// Shows the push dialog when the app was already running or no detail id is stored, and no
		// dialog with that tag exists; a cold start with an id is handled by setInitialFragment.
		if(getIntent().getBooleanExtra(Constants.PREFS_HAS_PUSH, false)) {
			int pushId = SharedPreferenceHelper.getInstance(getApplicationContext()).getInteger(Constants.PREFS_PUSH_DETAILS_ID, 0);
			if((getIntent().getBooleanExtra(Constants.PREFS_IS_APP_RUNNING, false) || pushId <= 0) && (getSupportFragmentManager().findFragmentByTag(Constants.NEW_NOTIFICATION) == null)){
		        showPushDialog(true);
			}
		}
	}

	/**
	 * Checks if the app was opened after deepLinking
	 */
	public void checkForDeepLinking() {
		// Runs only when deep link params are stored; they are removed before the click so the
		// link is handled once.
		if(!SharedPreferenceHelper.getInstance(this).getString(Constants.PREFS_DEEP_LINK_PARAMS, "").equals("")) {
			try {
				// handle deep linking object
				JSONObject params = new JSONObject(SharedPreferenceHelper.getInstance(this).getString(Constants.PREFS_DEEP_LINK_PARAMS, "")); 
				SharedPreferenceHelper.getInstance(this).remove(Constants.PREFS_DEEP_LINK_PARAMS);
				// The params become a showTableView action, which opens its page through click.
				ActionshowTableView actionShowPage = (ActionshowTableView) ActionGenerator.generateActionFromJSON(this, "showTableView", params);
				actionShowPage.click(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Generates a push dialog with the push notification text as new details text
	 */
	public void showPushDialog(boolean allowOpenPage) {
		// Reads the stored notification text and detail id; allowOpenPage is passed on to the
		// dialog, which is shown under the tag checkForPushNotification looks for.
		String notificationText = SharedPreferenceHelper.getInstance(getApplicationContext()).getString(Constants.NEW_NOTIFICATION, "");
		int pushId = SharedPreferenceHelper.getInstance(getApplicationContext()).getInteger(Constants.PREFS_PUSH_DETAILS_ID, 0);
		PushDialog pushDialog = new PushDialog();
		Bundle args = new Bundle();
    	args.putString(Constants.NEW_NOTIFICATION, notificationText);
    	args.putInt(Constants.PREFS_PUSH_DETAILS_ID, pushId);
    	args.putBoolean(Constants.PREFS_PUSH_DETAILS_OPEN_PAGE, allowOpenPage);
		pushDialog.setArguments(args);
		pushDialog.show(getSupportFragmentManager(), Constants.NEW_NOTIFICATION);
	}

    /**
     * initilaize tab bar navigation structure
     */
    private void initializeTabBarNavigation() {
    	// Marks the page as root and sets the skip flag, so the tab selection that rebuilding the
    	// strip may cause does not switch pages.
    	mIsRootElement = true;
    	mFromOnBackPressed = true;    	
		addTabNavigation();
		removeFunctionalityButtonToActionBarIcon();
		setPaddingTopForActionBarAndNavigation();
    }
	
	/**
	 * Adds a QR code scan entry to the navigation if the app is in test mode
	 */
	private void prepareNavigationForTestMode() {
		try {
			// Appends the QR entry at the end in test mode; it runs again each time the navigation
			// is replaced.
			if(AppFrameworkApplication.isTestMode(this)) {
				TabBarItem qrCodeItem = new TabBarItem();
				qrCodeItem.setTitle("QR-Code scannen");
				qrCodeItem.setAction(new ActionscanQRCode(this, null));
				mNavigation.addItem(qrCodeItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void clearHistoryIntent() {
		// A launch from the recents list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
		int flags = getIntent().getFlags();
		// intent flag for opening a new activity from the history (recent apps)
		if((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// Push extras and the stored detail id are dropped so an old push is not handled
			// again.
			getIntent().removeExtra(Constants.PREFS_PUSH_DETAILS);
			getIntent().removeExtra(Constants.PREFS_HAS_PUSH);
			SharedPreferenceHelper.getInstance(this).remove(Constants.PREFS_PUSH_DETAILS_ID);
		}
	} 
	
	public static void setTempPageForLaterUsage(CustomEntity p) {
		mTempPageForLaterCalls = p;
	}
	
	@SuppressWarnings("unused")
	public static CustomEntity getTempPageForLaterUsage() {
		return mTempPageForLaterCalls;
	}

	public Intent getIAPRestrictedIntent() {
		return mIAPRestrictedIntent;
	}

	
	public void requestPermissionsFromMain(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
		// The callback is stored even when no request is made.
		mPermissionCallback = callback;
		// Each request code is asked at most once, as PermissionHelper records it; the system
		// result goes to the activity passed in.
		if(!PermissionHelper.askedForPermission(requestCode)) {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
				
			PermissionHelper.setAskedForPermission(requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the first result is checked; an empty result, as on a cancelled request, counts as
		// denied and shows the toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mPermissionCallback.permissionGranted(requestCode);
		
		} else {
			mPermissionCallback.permissionDenied(requestCode);
			Toast.makeText(this, R.string.permission_error_location, Toast.LENGTH_SHORT).show();

		}
	}
}
