/*
 * Lets the user search for a place by text and pick one result for a radius-search form item. Each
 * keystroke after the second schedules a geocoding request that waits 500 ms; a newer keystroke
 * cancels the older one. Results come back through provideLatLngDataArray, which fills
 * mSearchResults from the result-to-coordinate map and refreshes the list. A tap hands the address
 * and its LatLng to the form view and goes back. setViewItem must be called before onCreateView,
 * because the view setup and the focus listener use mViewItem and mItem.
 */
package de.zenletra.appframework.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.oscard.app.R;

import de.zenletra.appframework.ActivityMain;
import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.FormAction;
import de.zenletra.appframework.callbacks.GeoCodingCallback;
import de.zenletra.appframework.contenthandler.GeoCodingManager;
import de.zenletra.appframework.entities.GeoCodingAddressResult;
import de.zenletra.appframework.entities.TableRadiusSearchFormItem;
import de.zenletra.appframework.helper.BackgroundHelper;
import de.zenletra.appframework.views.ColoredTextView;
import de.zenletra.appframework.views.TableRadiusSearchFormItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentGPSSearchResults extends Fragment implements GeoCodingCallback {

	private ListView mListView;
	private GPSBaseAdapter mAdapter;
	private ActivityMain mActivity;
    private TableRadiusSearchFormItemView mViewItem;
    private TableRadiusSearchFormItem mItem;
    private EditText mEditText;
    /**
     * Result-to-coordinate map from the last geocoding callback, replaced as a whole each time.
     */
    private HashMap<GeoCodingAddressResult,LatLng> mSearchWithLatLngResults;
    /**
     * The map's keys in iteration order. The adapter and the click handler both index into it by
     * position.
     */
    private ArrayList<GeoCodingAddressResult> mSearchResults;
    private View mView;

    /**
     * Debounce delay in milliseconds between the last qualifying keystroke and the request.
     */
    private static int DELAY_CALL_EXECUTION = 500;

    /**
     * Holds at most one pending search. Each new keystroke replaces it, and onDestroy cancels it.
     */
    private Timer mTimer;

    protected TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(final CharSequence s, int start,
                                  int before, int count) {

            // If current text field length is greater than 2, perform a delayed search action.

            try {
                if (s.length() > 2) {

                    // Typing "Ber" then "Berl" within 500 ms cancels the first task, so only one
                    // request is sent.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }

                    // A cancelled Timer cannot schedule again, so a fresh one is created each
                    // time.
                    mTimer = new Timer();

                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread. The request is
                            // posted to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (s.length() > 2) {
                                        // Passes this fragment as the callback, so the results
                                        // arrive in provideLatLngDataArray.
                                        GeoCodingManager.requestGeoData(mActivity, s.toString(), FragmentGPSSearchResults.this);
                                    }
                                }
                            });
                        }
                    }, DELAY_CALL_EXECUTION);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		// The host activity must be ActivityMain; any other host fails this cast.
		mActivity = (ActivityMain) getActivity();
        mView = inflater.inflate(R.layout.fragment_gps_results, container, false);

        new BackgroundHelper(mView.findViewById(R.id.wholeSearchLayout),mActivity).displayBackground();


        mEditText = (EditText)mView.findViewById(R.id.gps_search_title);
        // Replaces the layout id with a shared form constant, so later lookups must use that
        // constant.
        mEditText.setId(Constants.ID_FORM_EDIT_TEXT);
        mEditText.addTextChangedListener(textWatcher);
        mEditText.setTextColor(ActivityMain.getConfig().getColors().getTableCellTitleText());
        mEditText.setHintTextColor(ActivityMain.getConfig().getColors().getTableCellSubtitleText());

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                // Runs the item's end-editing action when the field loses focus.
                if(!hasFocus && mItem.getEndEditingAction()!=null){
                    ((FormAction)mItem.getEndEditingAction()).executeFormAction(mItem, mView);
                }
            }
        });
        // Needs mViewItem from setViewItem; it fills the field with the item's current value.
        mViewItem.setDefaultValueForEditText(mEditText);

        ColoredTextView groupname = (ColoredTextView)mView.findViewById(R.id.groupName);
        groupname.setText(R.string.location_search);
        groupname.setAsSectionHeader(true);
        groupname.setVisibility(View.VISIBLE);

        ColoredTextView textView = (ColoredTextView)mView.findViewById(R.id.titleName);
        textView.setText(R.string.results);
        textView.setAsSectionHeader(true);
        textView.setVisibility(View.VISIBLE);

        // Created here, so a geocoding callback that arrives before the view exists has no list to
        // fill.
        mSearchResults = new ArrayList<GeoCodingAddressResult>();
		mListView = (ListView) mView.findViewById(R.id.gps_result_list);
		mAdapter = new GPSBaseAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // mSearchResults mirrors the map's keys, so the position finds the result and the
                // map gives its coordinates.
                GeoCodingAddressResult addressResult = mSearchResults.get(position);
                LatLng latLng = mSearchWithLatLngResults.get(addressResult);
				mViewItem.provideLatLngDataSingle(addressResult,latLng); 
				// Leaves the screen once the choice has been handed to the form view.
				mActivity.onBackPressed();
			}
			
		});
		return mView;
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// The options menu stays hidden while this screen is visible and is shown again in
		// onPause.
		mActivity.hideOptionsMenu();	
	}

	@Override
	public void onPause() {
		super.onPause();
		mActivity.showOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still pending is not run for a closed screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}


	public void setViewItem(View item) {
        // Views of any other type are ignored, and the earlier mViewItem and mItem stay in place.
        if(item instanceof  TableRadiusSearchFormItemView) {
            mViewItem = (TableRadiusSearchFormItemView) item;
            mItem = mViewItem.getItem();
        }
	}


	private class GPSBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@SuppressLint("ViewHolder")
        @Override
		public View getView(int pPosition, View pOldView, ViewGroup pParent) {
			// Inflates a new row on every call instead of reusing pOldView, which is why the
			// ViewHolder lint warning is suppressed.
			View result = LayoutInflater.from(mActivity).inflate(R.layout.gps_search_result_item, null);
			GeoCodingAddressResult addressResult = mSearchResults.get(pPosition);
			
			ColoredTextView title = (ColoredTextView) result.findViewById(R.id.title);
			title.setText(addressResult.getCity());
			title.setAsTitle();
			
			ColoredTextView subtitle = (ColoredTextView) result.findViewById(R.id.subtitle);
			subtitle.setText(addressResult.getStateCountry());
			subtitle.setAsSubTitle();
			return result;
		}
		
	}

    @Override
    public void provideLatLngDataArray(HashMap<GeoCodingAddressResult, LatLng> pSearchResults) {
        mSearchWithLatLngResults = pSearchResults;
        // The list is rebuilt from the new map. The row order follows HashMap iteration, not the
        // order the results were found in.
        mSearchResults.clear();
        for (Iterator iterator = mSearchWithLatLngResults.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            GeoCodingAddressResult addressResult = (GeoCodingAddressResult) entry.getKey();
            mSearchResults.add(addressResult);
        }
        // Closes the loading dialog of the current fragment before the list is refreshed.
        mActivity.getCurrentFragment().dismissDialog();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void provideLatLngDataSingle(GeoCodingAddressResult pSearchResults,LatLng pSearchLatLng) {
        // The log message says this method should not be called here; this screen only uses the
        // multi-result callback.
        Log.e("error","provideLatLngDataSingle dürfte hier nicht aufgerufen werden");
    }

}
