package de.zenletra.appframework.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.oscard.app.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.callbacks.TabOptionsCallback;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.dialogs.SaveFormDialog;
import de.zenletra.appframework.entities.ActionData;
import de.zenletra.appframework.entities.AutomaticActionData;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.CustomEntityError;
import de.zenletra.appframework.entities.EntityManager;
import de.zenletra.appframework.entities.FormItemInterface;
import de.zenletra.appframework.entities.GroupItemInterface;
import de.zenletra.appframework.entities.GroupMap;
import de.zenletra.appframework.entities.ListWithMapAndPOIsItem;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.entities.Poi;
import de.zenletra.appframework.entities.Pois;
import de.zenletra.appframework.helper.InAppPurchaseHelper;
import de.zenletra.appframework.helper.BackgroundHelper;
import de.zenletra.appframework.helper.CroutonColorsHelper;
import de.zenletra.appframework.helper.CustomOnScrollChangedListener;
import de.zenletra.appframework.helper.FormularHelper;
import de.zenletra.appframework.helper.GoogleAnalyticsHelper;
import de.zenletra.appframework.helper.SharedPreferenceHelper;
import de.zenletra.appframework.helper.setPoiInterface;
import de.zenletra.appframework.views.ColoredFrameLayout;
import de.zenletra.appframework.views.StyledFrameFormLayout;
import de.zenletra.appframework.views.StyledFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a page of the API: loads it with the call ActivityMain's intent names (apiPoint, params,
 * type), builds a view per item of its groups, runs its automatic actions and offers its
 * actionData in the options menu. Form pages save their content through FormularHelper.
 */
public class FragmentgetPage extends Fragment implements AsyncCallback, setPoiInterface {
	/**
	 * Static: shared by all page fragments and overwritten by each onCreate and onCreateView. The
	 * show methods fall back to it when getActivity() is null.
	 */
	protected static ActivityMain sActivity;
	protected Bundle mArguments = new Bundle();
	protected View mView;
	protected boolean mErrors = false;
	protected Page mPage;
	protected boolean mDisplayFragment = false;
	protected boolean mRefreshData = false;
	protected List<Runnable> mCallbacks = new ArrayList<Runnable>();
	protected boolean mLoadingData = false;

	/**
	 * Loads still running. onLoadFinished runs when the count drops to 0.
	 */
	private int mPendingLoaders = 0;
	private boolean mIsRootElement = false;
	private int mPageId = -1;
	private int mFormId = -1;
	private String mErrorMessage;
	private boolean mLoadingNextPage = false;
	private ArrayList<GroupMap> mNextPageGroups;
	private boolean mAutomaticActionsDone = false;
	private boolean mBlockSavingFormData = false;
	/**
	 * Linked, so saveFormData gets the form items in page order. The value is null for a form item
	 * whose view is not a StyledFrameFormLayout.
	 */
	private HashMap<FormItemInterface, StyledFrameFormLayout> mFormElements = new LinkedHashMap<FormItemInterface, StyledFrameFormLayout>();
	/**
	 * Items whose next elements were already requested. Kept across rebuilds, so each item loads
	 * its elements only once.
	 */
	private ArrayList<GroupItemInterface> mNextPageItems = new ArrayList<GroupItemInterface>();
	private ArrayList<CustomOnScrollChangedListener> mScrollListeners = new ArrayList<CustomOnScrollChangedListener>();
	private TabOptionsCallback mTabOptionsCallback;
	private ProgressDialog mLoadingDialog;
	private Crouton mCrouton;
	private Handler mRefreshHandler = new Handler();
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshData();
		}
	};

	public FragmentgetPage() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = (ActivityMain) getActivity();
		setArgumentsBundle(getArguments());
		// A page with a POI list is shown by FragmentgetPois with the page loaded before.
		if (mPage == null && mArguments.getBoolean(Constants.PREFS_PAGE_POI_LIST, false)) {
			mPage = (Page) ActivityMain.getTempPageForLaterUsage();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sActivity = (ActivityMain) getActivity();
		mView = inflater.inflate(R.layout.fragment_page, container, false);
		new BackgroundHelper(mView, sActivity).displayBackground();

		// Back from the back stack the loaded page is shown again without a new call.
		if (mPage != null) {
			displayFragment();
		} else if (!mLoadingData) {
			loadData();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPage != null) {
			sActivity.setTitle(mPage.getHeader());
			// Restarts the refresh timer that onPause removed.
			scheduleRefresh();
		}
		if (mTabOptionsCallback != null) {
			sActivity.registerOptionsCallback(mTabOptionsCallback);
			sActivity.supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A page that is not shown does not reload itself.
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
	}

	@Override
	public void onDestroyView() {
		// The dialog and the scroll listeners are bound to the view that is going away.
		dismissDialog();
		removeScrollListeners();
		super.onDestroyView();
	}

	/**
	 * Loads the page with its own call (its arguments), made ActivityMain's current intent.
	 */
	public void loadData() {
		// ContentManager reads the call from ActivityMain's intent, so the intent must be replaced
		// before loadContent.
		sActivity.setIntent(new Intent(sActivity.getIntent()).replaceExtras(getArguments()));
		mLoadingData = true;
		mErrors = false;
		mErrorMessage = null;
		showLoadingDialog();
		// Finished in setCustomEntity, for every kind of answer.
		addPendingLoader();
		ContentManager.getInstance(sActivity).loadContent(this, Page.class.getSimpleName(), mRefreshData);
	}

	/**
	 * Loads the page again, past the caches, and shows the new content.
	 */
	public void refreshData() {
		// Stays true until setCustomEntity takes the reloaded page.
		mRefreshData = true;
		loadData();
	}

	/**
	 * Builds the page's views from the loaded page.
	 */
	public void displayFragment() {
		if (mPage == null || mView == null) {
			return;
		}
		sActivity.setTitle(mPage.getHeader());

		LinearLayout pageContent = (LinearLayout) mView.findViewById(R.id.pageContent);
		// Everything is rebuilt from scratch: old views, scroll listeners and form items are
		// dropped, and the new form is neither blocked nor edited.
		pageContent.removeAllViews();
		removeScrollListeners();
		mFormElements.clear();
		mBlockSavingFormData = false;
		SharedPreferenceHelper.getInstance(sActivity).saveBoolean(Constants.PREFS_HAS_EDIT_FORM, false);
		buildGroups(mPage.getTableData(), 0);

		sActivity.registerOptionsCallback(mTabOptionsCallback);
		sActivity.supportInvalidateOptionsMenu();

		showApiMessages();
		// Runs after buildGroups, so the group maps handed to the actions already hold the new
		// views.
		runAutomaticActions();
		scheduleRefresh();
		dismissDialog();
	}

	/**
	 * Builds the views of the current page anew.
	 */
	public void rebuildUI() {
		displayFragment();
	}

	/**
	 * Adds a view for every item of the groups to the page, the group's name as header of its
	 * first item. The view class is "views." + entity class + "View".
	 */
	private void buildGroups(ArrayList<GroupMap> groups, int groupIndex) {
		LinearLayout pageContent = (LinearLayout) mView.findViewById(R.id.pageContent);
		ScrollView scrollView = (ScrollView) mView.findViewById(R.id.pageScrollView);
		// An empty table type falls back to the default.
		String tableType = mPage.getTableType().equals("") ? Constants.DEFAULT_TABLETYPE : mPage.getTableType();
		boolean isTableTypeGrouped = Constants.TABLE_TYPE_GROUPED.equals(tableType);
		// Indexes are set before injectData hands each item to its view.
		setFormItemIndexes(groups, groupIndex);

		for (GroupMap groupMap : groups) {
			// Views of a previous build are dropped from the group.
			groupMap.removeAllGroupViews();
			int itemIndex = 0;
			for (CustomEntity item : groupMap.getGroupItems()) {
				if (item instanceof GroupItemInterface) {
					GroupItemInterface groupItem = (GroupItemInterface) item;
					StyledFrameLayout view;
					try {
						// E.g. a TableTextItem is shown by views.TableTextItemView. The view class
						// needs a public constructor taking Context, boolean, boolean.
						view = (StyledFrameLayout) Class.forName(Constants.CUSTOM_VIEWS_PACKAGE
								+ item.getClass().getSimpleName() + Constants.VIEW_SUFFIX)
								.getConstructor(Context.class, boolean.class, boolean.class)
								.newInstance(sActivity, isTableTypeGrouped, mPage.isCacheImages());
					} catch (Exception e) {
						// an item without a view is left out
						e.printStackTrace();
						// The skipped item still counts, so indexes stay equal to those of
						// setFormItemIndexes.
						itemIndex++;
						continue;
					}
					if (itemIndex == 0) {
						view.setGroupName(groupMap.getName());
					}
					view.injectData(item);
					view.addAdditionalData(sActivity);
					groupItem.setViewObject(view);
					groupMap.addGroupView(view);

					if (groupItem.isFormElement()) {
						// A hidden form item or a hidden group hides the view on its own.
						mFormElements.put((FormItemInterface) groupItem,
								view instanceof StyledFrameFormLayout ? (StyledFrameFormLayout) view : null);
						if (!((FormItemInterface) groupItem).isVisible()) {
							view.setVisibility(View.GONE);
						}
					}
					if (!groupMap.isVisible()) {
						view.setVisibility(View.GONE);
					}

					// The cell around the item; an item with its own border brings its own
					// background.
					ColoredFrameLayout cell = new ColoredFrameLayout(sActivity);
					cell.setPadding(false);
					if (view.findViewById(R.id.border) != null) {
						cell.setBackgroundColor(Color.TRANSPARENT);
					}
					cell.addView(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = Constants.TABLE_CELL_BORDER;
					pageContent.addView(cell, params);

					Action action = groupItem.getGroupItemAction();
					// Form elements get neither a tap action nor an action-when-visible.
					if (action != null && !groupItem.isFormElement()) {
						initItemAction(action, groupItem, view, cell, scrollView);
					}
				}
				// Every item counts, including those without a view, as in setFormItemIndexes.
				itemIndex++;
			}
			// Appended groups continue the page's group numbering.
			groupIndex++;
		}
	}

	/**
	 * Gives each form item its group and item index on the page.
	 */
	private static void setFormItemIndexes(ArrayList<GroupMap> groups, int groupIndex) {
		for (GroupMap groupMap : groups) {
			int itemIndex = 0;
			for (CustomEntity item : groupMap.getGroupItems()) {
				if (item instanceof FormItemInterface) {
					((FormItemInterface) item).setGroupIndex(groupIndex);
					((FormItemInterface) item).setItemIndex(itemIndex);
				}
				itemIndex++;
			}
			groupIndex++;
		}
	}

	/**
	 * A tap on the cell runs the item's action; an action-when-visible runs once the cell is
	 * scrolled into view.
	 */
	private void initItemAction(final Action action, final GroupItemInterface groupItem, final StyledFrameLayout view,
								ColoredFrameLayout cell, ScrollView scrollView) {
		action.setContext(sActivity);
		// The groups as they are at build time. A tap passes the current ones, since later groups
		// may have been appended by then.
		action.setGroupMap(mPage.getTableData());
		if (groupItem.hasActionWhenVisible()) {
			// Its elements are loaded only once, also when the page is built again.
			if (mNextPageItems.contains(groupItem)) {
				return;
			}
			// Scrolled into view, the item's page is appended to this one (e.g. the next news).
			Action loadNextPageElements;
			try {
				// If this throws, the item gets no loader and its action is not run.
				loadNextPageElements = new Action(sActivity, null) {
					@Override
					public Intent getIntent() throws JSONException {
						return action.getIntent();
					}

					@Override
					public void click(View v) throws JSONException {
						// Recorded before loading, so a rebuild during the load does not register
						// the item again.
						mNextPageItems.add(groupItem);
						sActivity.loadNextPageElements(getIntent());
					}
				};
			} catch (JSONException e) {
				return;
			}
			final CustomOnScrollChangedListener listener = new CustomOnScrollChangedListener(loadNextPageElements, scrollView, cell, true);
			scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
			mScrollListeners.add(listener);
			// A cell that is visible without scrolling (a short page) runs it after the first layout.
			final ScrollView pageScrollView = scrollView;
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed at once, so this check runs only after the first layout.
					pageScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					listener.onScrollChanged();
				}
			});
		} else {
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						action.setGroupMap(getGroupMaps());
						action.click(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Both kinds of action are run once while the page is built; a failure is only logged. The
		// early returns above skip this.
		try {
			action.run(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeScrollListeners() {
		for (CustomOnScrollChangedListener listener : mScrollListeners) {
			listener.removeScrollListener();
		}
		// Cleared, so the listeners are not removed again.
		mScrollListeners.clear();
	}

	/**
	 * Shows the messages an action left for the loaded page (green: reload, red: error) once.
	 */
	private void showApiMessages() {
		SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(sActivity);
		// When both messages are set, only the error is shown; the reload message stays stored for
		// a later display.
		if (!prefs.getApiErrorMessage().equals("")) {
			showCrouton(CroutonColorsHelper.getRedStyle(), prefs.getApiErrorMessage(), false);
			prefs.setApiErrorMessage("");
		} else if (!prefs.getApiReloadMessage().equals("")) {
			showCrouton(CroutonColorsHelper.getGreenStyle(), prefs.getApiReloadMessage(), false);
			prefs.setApiReloadMessage("");
		}
	}

	/**
	 * The page's automatic actions run once per loaded page.
	 */
	private void runAutomaticActions() {
		// Reset in setCustomEntity when a new page is taken, so rebuilding the same page does not
		// run its actions again.
		if (mAutomaticActionsDone || mPage.getAutomaticActionData() == null) {
			return;
		}
		mAutomaticActionsDone = true;
		for (AutomaticActionData data : mPage.getAutomaticActionData()) {
			if (data != null && data.getAction() != null) {
				try {
					data.getAction().setContext(sActivity);
					data.getAction().setGroupMap(getGroupMaps());
					// No view is passed to an automatic action.
					data.getAction().click(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A page with a refresh time reloads itself after that time while it is shown.
	 */
	private void scheduleRefresh() {
		mRefreshHandler.removeCallbacks(mRefreshRunnable);
		// The refresh time is passed to postDelayed, so it is in milliseconds, e.g. 30000 reloads
		// after 30 s. 0 or less means no refresh.
		if (mPage.getRefreshTime() > 0) {
			mRefreshHandler.postDelayed(mRefreshRunnable, mPage.getRefreshTime());
		}
	}

	@Override
	public void addPendingLoader() {
		mPendingLoaders++;
	}

	@Override
	public void addPendingLoader(int n) {
		mPendingLoaders += n;
	}

	@Override
	public void finishPendingLoader(boolean result) {
		if (!result) {
			mErrors = true;
		}
		mPendingLoaders--;
		// Clamped to 0, so one finish too many does not leave the count negative.
		if (mPendingLoaders <= 0) {
			mPendingLoaders = 0;
			onLoadFinished();
		}
	}

	/**
	 * Takes the loaded page. A page already shown is only replaced on refresh (or extended by the
	 * next page elements); otherwise a notice tells of new content.
	 */
	@Override
	public void setCustomEntity(CustomEntity ce) throws JSONException {
		// A restricted page ends here: the callbacks, mLoadingData and finishPendingLoader below
		// are all skipped.
		if (InAppPurchaseHelper.checkRestrictedPage(sActivity, ce)) {
			return;
		}
		boolean loaded = false;
		if (ce instanceof ListWithMapAndPOIsItem) {
			showPoiList(ce);
			loaded = true;
		} else if (ce instanceof Page && ce.isValid()) {
			loaded = true;
			Page page = (Page) ce;
			// The next elements come as a reload; a late answer of the first load does not count.
			if (mLoadingNextPage && mPage != null && page.isReloadingData()) {
				mNextPageGroups = page.getTableData();
				for (GroupMap groupMap : mNextPageGroups) {
					mPage.addTableDataItem(groupMap);
				}
				mDisplayFragment = true;
			} else if (mPage != null && !(mRefreshData && page.isReloadingData())) {
				mDisplayFragment = false;
				// Compared as JSON text. A new page without JSON never shows the notice.
				if (page.getAsJsonObject() != null
						&& !String.valueOf(page.getAsJsonObject()).equals(String.valueOf(mPage.getAsJsonObject()))) {
					showCrouton(CroutonColorsHelper.getGreenStyle(), R.string.new_data_available);
				}
			} else {
				mPage = page;
				// A new page clears the refresh flag, and its automatic actions will run.
				mRefreshData = false;
				mDisplayFragment = true;
				mAutomaticActionsDone = false;
				// Only set once an id came with the arguments or saveFormData stored the form.
				if (mFormId >= 0) {
					// the stored values are keyed by the items' indexes
					setFormItemIndexes(mPage.getTableData(), 0);
					FormularHelper.readFormData(mPage, mPageId, mFormId, sActivity);
				}
				initTabOptionsCallback();
				trackPage(mPage.getTrackingHeader());
			}
		} else if (ce instanceof CustomEntityError) {
			mErrorMessage = ((CustomEntityError) ce).getErrorMessage();
		}

		// Run once after any answer, then dropped.
		for (Runnable runnable : mCallbacks) {
			runnable.run();
		}
		mCallbacks.clear();

		mLoadingData = false;
		// False for an error or an invalid page, which makes onLoadFinished show the error.
		finishPendingLoader(loaded);
	}

	/**
	 * A page holding a POI list is handed on to FragmentgetPois (which takes the page from
	 * ActivityMain).
	 */
	private void showPoiList(CustomEntity ce) {
		// A new entity is built from the item's JSON and handed over through ActivityMain.
		ActivityMain.setTempPageForLaterUsage(EntityManager.getInstance(sActivity).initWithData(ce.getAsJsonObject()));
		Intent intent = new Intent(sActivity.getIntent());
		intent.putExtra(Constants.PREFS_PAGE_POI_LIST, true);
		intent.putExtra(Constants.PREFS_API_POINT, Constants.CALLS_GET_POIS);
		intent.putExtra(Constants.PREFS_NEW_API_POINT, Constants.CALLS_GET_POIS);
		sActivity.switchFragment(intent);
	}

	/**
	 * All loaders are done: the new content is shown, or the error.
	 */
	protected void onLoadFinished() {
		dismissDialog();
		if (mErrors) {
			mErrors = false;
			mLoadingNextPage = false;
			if (mErrorMessage != null && !mErrorMessage.equals("")) {
				showCrouton(CroutonColorsHelper.getRedStyle(), mErrorMessage, false);
			} else {
				showCrouton(CroutonColorsHelper.getRedStyle(), R.string.no_data);
			}
		} else if (mDisplayFragment && mView != null) {
			mDisplayFragment = false;
			if (mLoadingNextPage) {
				mLoadingNextPage = false;
				// Index of the first appended group, e.g. 5 groups now and 2 appended gives 3.
				buildGroups(mNextPageGroups, mPage.getTableData().size() - mNextPageGroups.size());
			} else {
				displayFragment();
			}
		}
	}

	public ArrayList<GroupMap> getGroupMaps() {
		// Never null; empty before a page is loaded.
		return mPage != null ? mPage.getTableData() : new ArrayList<GroupMap>();
	}

	public boolean hasFormElements() {
		return !mFormElements.isEmpty();
	}

	/**
	 * True once a form element was changed and the form is neither saved nor discarded.
	 */
	public boolean hasEditFormElements() {
		// A discarded form never counts as edited.
		return !mBlockSavingFormData
				&& SharedPreferenceHelper.getInstance(sActivity).getBoolean(Constants.PREFS_HAS_EDIT_FORM, false);
	}

	public void showSaveFormDialog(int titleRes, int messageRes, int posButtonRes, int negButtonRes, boolean fromSendForm) {
		SaveFormDialog dialog = new SaveFormDialog();
		Bundle args = new Bundle();
		args.putInt(Constants.BUNDLE_TITLE, titleRes);
		args.putInt(Constants.BUNDLE_MESSAGE, messageRes);
		args.putInt(Constants.BUNDLE_POS_DLG, posButtonRes);
		args.putInt(Constants.BUNDLE_NEG_DLG, negButtonRes);
		args.putBoolean(Constants.BUNDLE_FROM_SEND_FORM, fromSendForm);
		dialog.setArguments(args);
		dialog.show(sActivity.getSupportFragmentManager(), Constants.FRAGMENT_CUSTOM_DIALOG);
	}

	/**
	 * Stores the form content as a draft or for the outbox; the action that opened the page is
	 * stored with it so the form can be opened again.
	 */
	public void saveFormData(Constants.FormType formType, boolean checkIfErrors) {
		if (mBlockSavingFormData || mPage == null) {
			return;
		}
		JSONObject currentAction = null;
		// Stored with the form. If it cannot be parsed, the form is saved without it.
		String action = mArguments.getString(Constants.PREFS_ACTION);
		if (action != null) {
			try {
				currentAction = new JSONObject(action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The returned id is kept and passed to the next save.
		mFormId = FormularHelper.saveFormData(mFormId, mFormElements, mPageId, mPage, formType, sActivity,
				currentAction, checkIfErrors);
		SharedPreferenceHelper.getInstance(sActivity).saveBoolean(Constants.PREFS_HAS_EDIT_FORM, false);
	}

	/**
	 * The form is discarded: nothing of it is saved when the page is left.
	 */
	public void blockSavingFormData() {
		mBlockSavingFormData = true;
		SharedPreferenceHelper.getInstance(sActivity).saveBoolean(Constants.PREFS_HAS_EDIT_FORM, false);
	}

	public void hideCrouton() {
		if (mCrouton != null) {
			Crouton.hide(mCrouton);
			mCrouton = null;
		}
	}

	/**
	 * Shows a message over the page; an infinite one stays until hideCrouton.
	 */
	public void showCrouton(Style style, String message, boolean infinite) {
		// getActivity() is null while the fragment is detached; the static activity is used then.
		Activity activity = getActivity() != null ? getActivity() : sActivity;
		// Only one message is shown at a time.
		hideCrouton();
		mCrouton = Crouton.makeText(activity, message, style, R.id.fragmentContainer);
		if (infinite) {
			mCrouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
		}
		mCrouton.show();
	}

	public void showCrouton(Style style, int stringRes) {
		Activity activity = getActivity() != null ? getActivity() : sActivity;
		showCrouton(style, activity.getString(stringRes), false);
	}

	public void showLoadingDialog() {
		Activity activity = getActivity() != null ? getActivity() : sActivity;
		// No second dialog while one is showing.
		if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
			// Indeterminate and cancelable: the back key closes it.
			mLoadingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.page_loading), true, true);
		}
	}

	public void dismissDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// Cleared even when the dialog was not showing.
		mLoadingDialog = null;
	}

	public boolean isRootElement() {
		return mIsRootElement;
	}

	public void setRootElement(boolean rootElement) {
		mIsRootElement = rootElement;
	}

	/**
	 * Takes new arguments (ActivityMain passes the intent of the next page elements).
	 */
	public void setArgumentsBundle(Bundle arguments) {
		mArguments = arguments != null ? arguments : new Bundle();
		// Ids may come as numbers or texts, e.g. "12" gives 12. A missing or non-numeric id gives
		// -1.
		mPageId = parseId(mArguments.get(Constants.PREFS_PAGE_ID));
		mFormId = parseId(mArguments.get(Constants.PREFS_FORM_ID));
	}

	private static int parseId(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Loads the page of ActivityMain's current intent and appends its groups to this page.
	 */
	public void loadNextPageElements() {
		mLoadingNextPage = true;
		mLoadingData = true;
		mErrors = false;
		mErrorMessage = null;
		// Without a loading dialog. The load always goes past the caches, and setCustomEntity
		// recognises the answer by mLoadingNextPage.
		addPendingLoader();
		ContentManager.getInstance(sActivity).loadContent(this, Page.class.getSimpleName(), true);
	}

	/**
	 * The POIs of the page's list-with-map item; POIs added to the item later are drawn through
	 * drawAddedPoi.
	 */
	protected Pois extractPoiData() {
		if (mPage == null) {
			return null;
		}
		for (GroupMap groupMap : mPage.getTableData()) {
			for (CustomEntity item : groupMap.getGroupItems()) {
				if (item instanceof ListWithMapAndPOIsItem) {
					ListWithMapAndPOIsItem listItem = (ListWithMapAndPOIsItem) item;
					// Registers this page with the item, so POIs added later reach drawAddedPoi.
					listItem.setSetPoiInterface(this);
					Pois pois = new Pois();
					pois.setHeader(mPage.getHeader());
					pois.setLatitude(listItem.getLatitude());
					pois.setLongitude(listItem.getLongitude());
					pois.setClustering(listItem.isClustering());
					pois.setItems(listItem.getPois());
					// Only the first list-with-map item of the page is used.
					return pois;
				}
			}
		}
		return null;
	}

	protected void trackPage(String header) {
		GoogleAnalyticsHelper.getInstance(sActivity).trackPage(header);
	}

	/**
	 * The entries of the options menu: every action data with an action.
	 */
	protected ArrayList<Object> readActionData(ArrayList<ActionData> actionData) {
		ArrayList<Object> optionsData = new ArrayList<Object>();
		if (actionData != null) {
			for (ActionData data : actionData) {
				if (data != null && data.getAction() != null) {
					optionsData.add(data);
				}
			}
		}
		return optionsData;
	}

	public void initTabOptionsCallback() {
		if (mPage != null) {
			// Rebuilt for every new page, so the menu offers that page's actions.
			mTabOptionsCallback = new TabOptionsCallback(readActionData(mPage.getActionData()), sActivity);
		}
	}

	/**
	 * A POI added after the list was shown is drawn on the map of a POI page.
	 */
	@Override
	public void drawAddedPoi(Poi poi) {
		// POIs added on other pages are ignored.
		if (this instanceof FragmentgetPois) {
			((FragmentgetPois) this).addSinglePoiToMap(poi);
		}
	}
}
