/*
 * Startup screen that prepares shared state and then hands over to ActivityMain. onCreate fixes
 * the orientation on phones, sets up the image loader and push registration, stores deep-link
 * query parameters and resets preference flags. onStart then either starts loading through
 * ContentManager or, in test mode before initialisation, shows an intro with a QR-code scanner.
 * Loading is counted in mLoadingCount: addPendingLoader raises it, finishPendingLoader lowers it,
 * and at zero either the no-data dialog appears or the background image is refreshed before
 * ActivityMain starts. A scanned code goes to QRCodeCalculatorTask; showErrorFromQRCodeScan and
 * forwardToHostActivity end the calculating state.
 */
package de.zenletra.appframework;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.oscard.app.R;

import de.zenletra.appframework.callbacks.AsyncCallback;
import de.zenletra.appframework.contenthandler.ContentManager;
import de.zenletra.appframework.dialogs.NoDataDialog;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.LastChange;
import de.zenletra.appframework.entities.Navigation;
import de.zenletra.appframework.helper.BackgroundHelper;
import de.zenletra.appframework.helper.DisplaySizeHelper;
import de.zenletra.appframework.helper.QRCodeCalculatorTask;
import de.zenletra.appframework.helper.SharedPreferenceHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity zum Laden der {@link Navigation} und dem {@link BackgroundHelper}
 *
 */
public class ActivitySplash extends FragmentActivity implements AsyncCallback {
    /**
     * ProgressBar innerhalb der SplashActivity, wenn {@link #addPendingLoader()}
     * aufgerufen wird, wird diese visible.
     */
    private ProgressBar mProgressBar;
    /**
     * wird auf true gesetzt, wenn {@link #finishPendingLoader(boolean)} mit
     * false aufgerufen wird.
     */
    protected boolean mErrors = false;
    /**
     * Zaehler, inkrementiert mit {@link #addPendingLoader()} und dekrementiert
     * mit {@link #finishPendingLoader(boolean)}
     */
    protected int mLoadingCount = 0;
    /**
     * Dialog um zu zeigen, dass Daten nicht geladen werden konnten
     */
    private DialogFragment mDialog;

    /**
     * NotificationManager zum Entfernen der Benachrichtigung.
     */
    private NotificationManager mNotificationManager;

    /**
     * Never read.
     */
    private boolean mHasRun = false;


    /**
     * Flag, welches angibt, ob der QR Code gerade berechnet wird.
     */
    private boolean mIsCalculating = false;

    /**
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs first, so push extras from a launch out of the history are dropped before anything
        // reads them.
        clearHistoryIntent();

        // The screen is locked to portrait when the helper reports a smartphone, or when the
        // loaded config names the smartphone device type; && binds tighter, so the config is read
        // only when it is non-null.
        if (DisplaySizeHelper.getDeviceType(this).equals(Constants.SMARTPHONE) || ActivityMain.getConfig() != null && ActivityMain.getConfig().getGlobalInformation().getDeviceType() == Constants.SMARTPHONE_ID) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        initImageLoader();

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarSplash);

        registerForPush();

        // Deep link (e.g. oscard://page?apiPoint=getPage&pageId=5): ActivityMain opens its page
        if (getIntent().getData() != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            for (String key : getIntent().getData().getQueryParameterNames()) {
                params.put(key, getIntent().getData().getQueryParameter(key));
            }
            // Each query key keeps only the first value that getQueryParameter returns, and the
            // map is saved as a single JSON object string.
            SharedPreferenceHelper.getInstance(this).saveString(Constants.PREFS_DEEP_LINK_PARAMS, new JSONObject(params).toString());
        }

        SharedPreferenceHelper.getInstance(this).saveEmptyString(Constants.PREFS_ACTIVE_MENU_ITEM);

        // Seiten Reload check auf leerstring setzen
        SharedPreferenceHelper.getInstance(this).setApiErrorMessage("");
        SharedPreferenceHelper.getInstance(this).setApiReloadMessage("");
    }

    private void registerForPush() {
        int hasPlayServices = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());

        // Registration starts only when Play services are available; otherwise their error text is
        // shown as a toast.
        if (hasPlayServices == ConnectionResult.SUCCESS) {
            // The service is started on every launch for as long as the stored registration value
            // is empty.
            if (SharedPreferenceHelper.getInstance(this).getString(Constants.PREFS_GCM_REGISTERED, "").equals("")) {
                Log.d("debug", "registeForPush - startIntent");
                Intent intent = new Intent(this, PushRegistrationIntentService.class);
                startService(intent);
            }
        } else {
            String errorStr = GoogleApiAvailability.getInstance().getErrorString(hasPlayServices);
            Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Initialisiert den {@link ImageLoader}
     */
    public void initImageLoader() {
        // Images are cached in memory only, and the launcher icon stands in while loading, on
        // failure and for empty URIs. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(false)
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Cached bitmaps are bounded by the display size, and only one size per URI is kept in
        // memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .memoryCacheExtraOptions(
                        DisplaySizeHelper.getDisplayWidth(this),
                        DisplaySizeHelper.getDisplayHeight(this))
                .discCacheExtraOptions(
                        DisplaySizeHelper.getDisplayWidth(this),
                        DisplaySizeHelper.getDisplayHeight(this), null)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options).build();
        // Configures the global ImageLoader singleton that the app's other screens use.
        ImageLoader.getInstance().init(config);
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

    /**
     * Entfernt die Benachrichtigung mit der ID 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notification id 1 every time the splash comes to the foreground.
        mNotificationManager.cancel(1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to the splash from another screen, such as the
        // scanner, calls preloadContent again.
        preloadContent();
    }

    /**
     * Laedt Inhalte vor dem Starten von ActivityMain
     */
    private void preloadContent() {
        try {
            // Demo App Modus ueberpruefen und QR Code Scanner vor automatischem initialisieren der App ausführen..
            if (!AppFrameworkApplication.isTestMode(this) || SharedPreferenceHelper.getInstance(this).getBoolean(Constants.TEST_MODE_IS_INITIALIZED, false)) {
                addPendingLoader();
                ContentManager.getInstance(this).loadLastChange();
            } else {
                // The guard keeps the intro hidden while a scanned code is still being calculated.
                if (!mIsCalculating) {
                    findViewById(R.id.demo_app_intro).setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    TextView startScanner = (TextView) findViewById(R.id.start_qr_code_scanner);
                    startScanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startQrCodeScanner();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the splash stays on screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Kamera-Berechtigung fuer den QR Code Scanner
            case Constants.PERMISSION_REQUEST_CAMERA:
                // grantResults is empty when the request was interrupted, which is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrCodeScanner();
                } else {
                    Toast.makeText(this, R.string.permission_error_camera, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Erstellt den Scanner
     */
    private void startQrCodeScanner() {
        // Without camera permission, it is requested first; onRequestPermissionsResult starts the
        // scan once the permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.CAMERA},
                    Constants.PERMISSION_REQUEST_CAMERA);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            // The scan result arrives in onActivityResult.
            integrator.initiateScan();
        }
    }

    /**
     * Zeigt einen Error Toast an, und wirft den Nutzer auf den Start Screen zurueck
     */
    public void showErrorFromQRCodeScan() {
        mIsCalculating = false;
        mProgressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.demo_app_intro).setVisibility(View.VISIBLE);
        findViewById(R.id.demo_app_calculating).setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        // The bottom margin returns to 64 for the intro layout; the calculating and loading states
        // use 16.
        layoutParams.setMargins(0, 0, 0, 64);
        mProgressBar.setLayoutParams(layoutParams);
        Toast.makeText(this, "Es ist ein Fehler aufgetreten, bitte versuchen Sie es erneut.", Toast.LENGTH_SHORT).show();
    }

    public void forwardToHostActivity() {
        mIsCalculating = false;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 16);
        mProgressBar.setLayoutParams(layoutParams);

        // Retries with mIsCalculating false: if test mode is now initialised, loading starts;
        // otherwise the intro is shown again.
        preloadContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes other than the scanner's; null
        // contents means the scan was cancelled, and nothing changes.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                findViewById(R.id.demo_app_intro).setVisibility(View.GONE);
                findViewById(R.id.demo_app_calculating).setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 16);
                mProgressBar.setLayoutParams(layoutParams);

                mIsCalculating = true;
                // The calculating state set above lasts until the task's outcome calls
                // showErrorFromQRCodeScan or forwardToHostActivity.
                new QRCodeCalculatorTask(this, scanResult.getContents())
                        .execute();
            }
        } else {
            Toast.makeText(this, "Es ist ein Fehler aufgetreten.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Setzt den {@link #mProgressBar} auf visible und erhoeht {@link #mLoadingCount}
     * um 1.
     */
    @Override
    public void addPendingLoader() {
        // A count that is still at or below zero after the increment is forced to 1; for example,
        // -3 becomes -2 and then 1. The second check therefore always passes.
        mLoadingCount++;
        if (mLoadingCount <= 0) {
            mLoadingCount = 1;
        }
        if (mLoadingCount > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setzt den {@link #mProgressBar} auf visible und erhoeht {@link #mLoadingCount}
     * um n.
     *
     * @param n Anzahl um wie viel {@link #mLoadingCount} erhoeht werden soll
     */
    @Override
    public void addPendingLoader(int n) {

        // For example, count 0 with n = 3 gives 3, while count -5 with n = 2 gives -3 and is
        // forced to 1; n = 0 on a zero count also yields 1.
        mLoadingCount += n;
        if (mLoadingCount <= 0) {
            mLoadingCount = 1;
        }
        if (mLoadingCount > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Methode um {@link #mDialog} anzuzeigen
     */
    private void showNoDataDialog() {
        FragmentManager fm = getSupportFragmentManager();

        // Each call creates a new dialog under the same fragment tag.
        mDialog = new NoDataDialog();
        mDialog.show(fm, Constants.FRAGMENT_NO_LOADING_DIALOG);
    }

    /**
     * Dekrementiert {@link #mLoadingCount} um 1. Wurde {@link #mErrors} auf
     * true gesetzt wird {@link #mDialog} angezeigt. Ansonsten wird zur
     * {@link ActivityMain} navigiert.
     *
     * @param result false wenn ein Fehler aufgetreten ist
     */
    @Override
    public void finishPendingLoader(boolean result) {
        // One failure marks the whole batch; mErrors is cleared once the batch has shown the
        // dialog, so a later try starts without it.
        if (!result) {
            mErrors = true;
        }
        // The outcome is decided only once the count reaches zero or below; each earlier finish
        // just lowers it.
        mLoadingCount--;

        if (mLoadingCount <= 0) {
            if (mErrors) {
                mErrors = false;
                try {
                    // show throws IllegalStateException when the activity has already saved its
                    // state; that case is logged, and no dialog appears.
                    showNoDataDialog();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                // The success time is stored as the last cache time before any navigation
                // decision.
                SharedPreferenceHelper.getInstance(this).saveLong(Constants.PREFS_LAST_CACHE,
                        Calendar.getInstance().getTimeInMillis());
                Navigation navi = (Navigation) SharedPreferenceHelper.getInstance(
                        this).getCustomEntity(this, Constants.CALLS_GET_NAVIGATION);
                if (navi == null) {
                    // Without a stored navigation, one is requested, and the splash stays open
                    // here.
                    ContentManager.getInstance(this).loadNavigation(false, false);
                } else {
                    // Pruefen, ob der Hintergrund veraendert wurde, wenn ein
                    // neues Bild gespeichert wurde, wurde der cache gecleared,
                    // daher muss das Bild wieder neu geholt werden.

                    LastChange lastChange = (LastChange) SharedPreferenceHelper.getInstance(
                            this).getCustomEntity(this, Constants.CALLS_GET_LAST_CHANGE);
                    LastChange previousLastChange = (LastChange) SharedPreferenceHelper.getInstance(
                            this).getCustomEntity(this, "PreviousgetLastChange");
                    // The background is downloaded again only when a last change exists, its
                    // background URL differs from the previous one's (or there is no previous
                    // one), and no "hintergrund" file exists in the files directory; otherwise
                    // ActivityMain starts directly.
                    if (lastChange != null
                            && (previousLastChange == null || !lastChange.getBackgroundImages()
                            .get(Constants.PREFS_BACKGROUND_URL).equals(previousLastChange.getBackgroundImages()
                            .get(Constants.PREFS_BACKGROUND_URL)))
                            && !new File(this.getFilesDir()
                            + "/hintergrund").exists()) {
                        // Bild neu downloaden
                        ImageLoader.getInstance().clearDiscCache();
                        ImageLoader.getInstance().clearMemoryCache();

                        // The constructor starts the download itself, and that callback's
                        // finishPendingLoader starts ActivityMain.
                        new BackgroundDownloader();
                    } else {
                        Intent i = new Intent(this, ActivityMain.class);
                        // push check
                        boolean hasPush = getIntent().getBooleanExtra(Constants.PREFS_HAS_PUSH,
                                false);
                        // Push flags are passed on only when this launch carried a push.
                        if (hasPush) {
                            i.putExtra(Constants.PREFS_HAS_PUSH, true);
                            i.putExtra(Constants.PREFS_IS_APP_RUNNING, getIntent().getBooleanExtra(Constants.PREFS_IS_APP_RUNNING, false));
                        }
                        startActivity(i);
                        // Finishing keeps the splash out of the back stack behind ActivityMain.
                        this.finish();
                    }
                }
            }
        }
    }

    @Override
    public void setCustomEntity(CustomEntity ce) throws JSONException {
    }

    /**
     * Callback for the background download; only finishPendingLoader acts, and it starts
     * ActivityMain whether the result is true or false.
     */
    class BackgroundDownloader implements AsyncCallback {
        public BackgroundDownloader() {
            // BackgroundHelper needs a View, so a new one is created on this activity's context.
            BackgroundHelper backgroundHelper = new BackgroundHelper(new View(
                    ActivitySplash.this), ActivitySplash.this);
            BackgroundHelper.ImageDownloader imageDownloader = backgroundHelper.new ImageDownloader();
            imageDownloader.execute(this);
        }

        @Override
        public void addPendingLoader() {
        }

        @Override
        public void finishPendingLoader(boolean result) {
            Intent i = new Intent(ActivitySplash.this, ActivityMain.class);
            // push check
            boolean hasPush = getIntent().getBooleanExtra(Constants.PREFS_HAS_PUSH, false);
            if (hasPush) {
                i.putExtra(Constants.PREFS_HAS_PUSH, true);
                i.putExtra(Constants.PREFS_IS_APP_RUNNING, getIntent().getBooleanExtra(Constants.PREFS_IS_APP_RUNNING, false));
            }

            startActivity(i);
            ActivitySplash.this.finish();
        }

        @Override
        public void addPendingLoader(int n) {
        }

        @Override
        public void setCustomEntity(CustomEntity ce) throws JSONException {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress bar when the activity is destroyed.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void clearHistoryIntent() {
        int flags = getIntent().getFlags();

        // Beim Start aus dem Verlauf die Push-Daten verwerfen
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            getIntent().removeExtra(Constants.PREFS_PUSH_DETAILS);
            getIntent().removeExtra(Constants.PREFS_HAS_PUSH);
            SharedPreferenceHelper.getInstance(this).remove(Constants.PREFS_PUSH_DETAILS_ID);
        }
    }
}
