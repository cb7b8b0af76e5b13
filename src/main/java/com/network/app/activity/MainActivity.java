/*
 * Hosts the web portal in a WebView and wraps it in native navigation. The drawer, the bottom bar
 * and the options menu all lead to selectDrawerItem and loadUrl. loadUrl turns every address into
 * https, stores it in PrefManager as the previous URL and switches between the content and offline
 * layouts. CustomWebViewClient sends every link through shouldOverrideUrlLoading, which decides
 * whether the WebView, another app or a native popup handles it. The login flag in the MY_PREFS
 * shared preferences gates the menu, background caching and the rating prompt, and logout clears
 * it together with cookies and the Facebook session. A first-run FancyShowCase tour walks through
 * the drawer rows once the logged-in menu exists.
 */
package com.network.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dto.FacebookProfile;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.network.app.AppConfig;
import com.network.app.BuildConfig;
import com.network.app.R;
import com.network.app.adapter.DrawerAdapter;
import com.network.app.model.FCMPrefs;
import com.network.app.service.SendFCMPrefsToServer;
import com.network.app.timetracker.TimeTrackerActivity;
import com.network.app.utility.BackgroundCacheUtilKt;
import com.network.app.utility.ConnectivityReceiver;
import com.network.app.utility.Constant;
import com.network.app.utility.CustomCity;
import com.network.app.utility.CustomMenuConfig;
import com.network.app.utility.DownloadUtility;
import com.network.app.utility.NetworkManager;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;
import com.network.app.utility.UrlUtil;
import com.network.app.utility.Utils;
import com.network.app.utility.ViewState;
import com.pixplicity.easyprefs.library.Prefs;

import hotchemi.android.rate.AppRate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnRefreshListener so the pull-to-refresh gesture calls onRefresh, which reloads the
 * page after a fixed delay.
 */
@SuppressWarnings("Convert2Lambda")
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Drawer row last chosen through selectDrawerItem and used as the index into the city's
     * menuItems list; selectDefaultDrawerItem chooses it again.
     */
    public int drawerPosition = 0;
    private WebView webView;
    private View progress_view;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private DrawerAdapter drawerAdapter;
    private CustomMenuConfig customMenuConfig;
    private RecyclerView rvDrawerItems;
    private CardView cvTimeTracker;
    private ConstraintLayout layoutTimeTracker;
    private BottomNavigationView bottomNavView;
    private Group bottomNavGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Tells which layout was last shown (content, offline or progress); it stays null until the
     * first show* call. onCreate and onNetworkConnectionChanged branch on it to decide whether a
     * reload is needed.
     */
    private ViewState mViewState = null;
    /**
     * Mirrors the last showActionBarProgress argument so onCreate can apply it again.
     */
    private boolean progressBarVisible = false;

    /**
     * Tour timer: onViewInflated posts showCaseRunnable 5 seconds after each step appears, and
     * Next, Skip, back and onPause remove it.
     */
    Handler showCaseHandler;
    Runnable showCaseRunnable;
    /**
     * Non-null only while a tour is running; the completion listener resets it, and
     * onCreateOptionsMenu will not start a second tour while it is set.
     */
    FancyShowCaseQueue showCaseQueue;
    /**
     * Copied from the current step's ViewInflateListener so that showCaseRunnable knows whether to
     * open or close the drawer when it advances on its own.
     */
    boolean isLastShowCase;
    View showCaseFocusView;
    /**
     * Set only when the logged-in menu is inflated; the tour uses it to find the overflow button
     * on screen.
     */
    Menu menu;

    /**
     * Current logical address as passed to loadUrl, before the https rewrite; share, the onResume
     * link checks and the SOFORT reload in onPageFinished also read it. Must stay non-null,
     * because loadUrl and isLinkInternal call methods on it.
     */
    private String url;

    /**
     * Request codes: 111 for the file chooser's storage and camera permissions, 112 for camera or
     * microphone permission asked on behalf of a page, and 113 for the chooser's activity result.
     */
    private static final int REQ_FILE_PICKER_PERMISSIONS = 111;
    private static final int REQ_VIDEO_CAPTURE_PERMISSIONS = 112;
    private static final int REQ_FILE_PICKER = 113;

    /**
     * WebView media request waiting on the OS permission dialog; onRequestPermissionsResult
     * answers it under code 112.
     */
    PermissionRequest permissionRequest;
    /**
     * The page's pending file input, held until onActivityResult answers it and then cleared so a
     * callback is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI of the camera output file, returned when the chooser comes back without data
     * because the camera wrote straight to that file.
     */
    private String cameraFileData = null;

    private ActionBarDrawerToggle mDrawerToggle;
    private FirebaseAnalytics firebaseAnalytics;

    // connectivity receiver
    private ConnectivityReceiver connectivityReceiver;

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefManager = new PrefManager(this);

        // register connectivity receiver
        connectivityReceiver = new ConnectivityReceiver();
        // Stays registered for the whole life of the activity; onDestroy unregisters it.
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.fragment_main_webview);
        progress_view = findViewById(R.id.progress_view);
        swipeRefreshLayout = findViewById(R.id.container_swipe_refresh);
        mDrawerLayout = findViewById(R.id.activity_main_layout);
        rvDrawerItems = findViewById(R.id.rvDrawerItems);
        cvTimeTracker = findViewById(R.id.cvTimeTracker);
        layoutTimeTracker = findViewById(R.id.layoutTimeTracker);
        bottomNavView = findViewById(R.id.bottomNavView);
        bottomNavGroup = findViewById(R.id.bottomNavGroup);

        // The WebView settings and both clients must be in place before any loadUrl call below.
        renderView();
        // The empty default keeps url non-null for the contains checks that follow and for
        // onResume.
        url = Prefs.getString(BuildConfig.LOGIN_OR_REGISTER_URL, "");
        // Login, registration and password-reset pages load at once so the sign-in flow resumes.
        // loadUrl then sets mViewState to CONTENT, or to OFFLINE when there is no network.
        if (url.contains("option=com_jbackend") ||
                url.contains("app-registration-only") ||
                url.contains("cb-forgot-login")) {
            textToWrite = "1. loadUrl: " + url;
            loadUrl(url);
        }
        setupActionBar();
        setupDrawer();
        setupBottomNavView();
        // Restores back and forward history after the activity is recreated; the block below may
        // still load a fresh URL on top of it.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        swipeRefreshLayout.setOnRefreshListener(this);

        // mViewState is still null unless the load above ran. A CONTENT state from that load only
        // shows the content again. A fresh start or an OFFLINE result loads the stored previous
        // URL, and falls back to url when none is stored.
        if (mViewState == null || mViewState == ViewState.OFFLINE) {
            if (prefManager.getPreviousUrl().isEmpty()) {
                textToWrite = "2. loadUrl: " + url;
                loadUrl(url);
            } else {
                textToWrite = "3. loadUrl: " + prefManager.getPreviousUrl();
                loadUrl(prefManager.getPreviousUrl());
            }
        } else {
            if (mViewState == ViewState.CONTENT) {
                showContent();
            } else if (mViewState == ViewState.PROGRESS) {
                showProgress();
            } else if (mViewState == ViewState.EMPTY) {
                webView.reload();
            }
        }

        showActionBarProgress(progressBarVisible);

        // Receiving URL from app links
        handleIntent(getIntent());

        SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
        // FCM preferences are sent to the server only when there is a registration id, a logged-in
        // flag and a network connection. doFbLoginInBackground and the settings switch mark them
        // as unsent before this point.
        if (!PrefsUtil.getFcmPrefs().getRegid().isEmpty()
                && myPrefs.getString(Constant.LOGIN_KEY, "").equals(Constant.LOGGED_IN)
                && NetworkManager.isOnline(this))
            new SendFCMPrefsToServer(this);

        // On every layout pass this compares the root view height with the drawer layout height. A
        // gap above 164dp, as when the window shrinks for an on-screen keyboard, hides the bottom
        // bar, and a smaller gap shows it again.
        mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = mDrawerLayout.getRootView().getHeight() - mDrawerLayout.getHeight();
            if (heightDiff > convertDpToPx(164)) {
                bottomNavGroup.setVisibility(View.GONE);
            } else {
                bottomNavGroup.setVisibility(View.VISIBLE);
            }
        });

        // Must be registered during onCreate, before the activity is started, as the Activity
        // Result API requires. If TimeTrackerActivity finishes cancelled with EXTRA_LOGOUT set to
        // true, this callback logs the user out.
        startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (!isFinishing()
                    && result.getResultCode() == RESULT_CANCELED
                    && result.getData() != null
                    && result.getData().hasExtra(Constant.EXTRA_LOGOUT)
                    && result.getData().getBooleanExtra(Constant.EXTRA_LOGOUT, false)) {
                logout(null);
            }
        });
    }

    private ActivityResultLauncher<Intent> startForResult;

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running instance get the same URL handling as the launch
        // intent.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Configures the WebView once: caching, zoom, JavaScript, DOM storage and form saving, the two
     * client classes, the layer type and the download handler.
     */
    private void renderView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // App cache capped at 10 × 1024 × 1024 = 10,485,760 bytes and kept in the app's cache
        // directory.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webView.getSettings()
                .setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        // Pages loaded from file URLs cannot read other files or other origins, even though file
        // access itself is on.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Cached resources are used whenever they exist, even if expired; the network is used only
        // when the cache has no copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With the wide viewport off and overview mode on, pages lay out at device width instead
        // of a desktop-width viewport.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setEnableSmoothTransition(true);
        webView.setBackgroundColor(getResources().getColor(R.color.background));

        // Set Client
        webView.setWebViewClient(new CustomWebViewClient());
        // Both clients are inner classes that call back into this activity for navigation,
        // progress and permissions.
        webView.setWebChromeClient(new CustomWebChromeClient());

        // ensures input on web forms are accepted
        webView.requestFocus(View.FOCUS_DOWN);

        // hardware layer on KitKat and newer, software layer before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Download URLs are checked for credentials first. A URL with usermail plus passwd, or
        // usermail plus fbid, is not saved; the app shows the one-time performance popup and
        // returns to the last drawer row. Every other URL goes to DownloadUtility along with the
        // server's headers.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (url != null) {
                // URLs carrying login credentials are not logged
                Log.d(TAG, "setDownloadListener: " + (url.contains("usermail") ? "[redacted]" : url));
                if ((url.contains("usermail") && url.contains("passwd"))
                        || (url.contains("usermail") && url.contains("fbid"))) {
                    if (!prefManager.isAppPerformancePopupShown()) showAppPerformancePopup();
                    selectDefaultDrawerItem();
                } else {
                    DownloadUtility.downloadFile(this, url, userAgent, contentDisposition, mimetype);
                }
            }
        });
    }


    /**
     * The toolbar becomes the action bar with the home button shown; the drawer toggle uses that
     * button to open and close the drawer.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

        }
    }

    /**
     * Builds the drawer from the city's CustomMenuConfig and the navigation_icon_list resource
     * array, storing -1 for entries without a drawable. The toggle's callbacks are empty, so it
     * only animates the home icon and handles the button.
     */
    @SuppressLint("ResourceType")
    private void setupDrawer() {
        customMenuConfig = PrefsUtil.getCustomMenuConfig().get(PrefsUtil.getCity());
        TypedArray navigationIcons = getResources().obtainTypedArray(R.array.navigation_icon_list);
        ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < navigationIcons.length(); i++) {
            icons.add(navigationIcons.getResourceId(i, -1));
        }
        // A TypedArray must be recycled once it has been read.
        navigationIcons.recycle();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerAdapter = new DrawerAdapter(this, customMenuConfig, icons);
        rvDrawerItems.setAdapter(drawerAdapter);

        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View view) {
            }

            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Bottom bar items map one to one onto drawer positions 0–4 and pass fromBottomNav=true, so
     * selectDrawerItem loads the row directly instead of selecting the bar again.
     */
    private void setupBottomNavView() {
        bottomNavView.inflateMenu(R.menu.menu_bottom_navigation);
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavView.getChildAt(0);
        // Enlarges the third item: its icon is scaled 1.25× and its labels set to 14sp and 16sp.
        // The menu needs at least three items for this lookup.
        View v = bottomNavigationMenuView.getChildAt(2);

        View smallIcon = v.findViewById(R.id.icon);
        smallIcon.setScaleX(1.25f);
        smallIcon.setScaleY(1.25f);
        TextView smallLabel = v.findViewById(R.id.smallLabel);
        smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView largeLabel = v.findViewById(R.id.largeLabel);
        largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Called before the listener is attached, so this first selection loads nothing.
        bottomNavView.setSelectedItemId(R.id.menu_home);
        bottomNavView.setOnNavigationItemSelectedListener(item -> {
            // Handle navigation view item clicks here.
            switch (item.getItemId()) {
                case R.id.menu_home: {
                    selectDrawerItem(0, false, true);
                    return true;
                }

                case R.id.menu_events: {
                    selectDrawerItem(1, false, true);
                    return true;
                }

                case R.id.menu_groups: {
                    selectDrawerItem(2, false, true);
                    return true;
                }

                case R.id.menu_useful: {
                    selectDrawerItem(3, false, true);
                    return true;
                }

                case R.id.menu_guide: {
                    // Position 4 becomes uncheckable when a drawer row beyond the bar is chosen;
                    // choosing it from the bar makes it checkable again.
                    bottomNavView.getMenu().getItem(4).setCheckable(true);
                    selectDrawerItem(4, false, true);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * A non-empty url extra marks a tapped notification: its title, message and url are sent to
     * Analytics as notification_tap before the page loads. Otherwise a non-empty data URI, as from
     * an app link, is loaded as is. Intents with neither are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
                String title = intent.hasExtra("title") ? intent.getStringExtra("title") : "";
                String message = intent.hasExtra("message") ? intent.getStringExtra("message") : "";
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("message", message);
                bundle.putString("url", intent.getStringExtra("url"));
                firebaseAnalytics.logEvent("notification_tap", bundle);
                textToWrite = "4. loadUrl: " + intent.getStringExtra("url");
                loadUrl(intent.getStringExtra("url"));
            } else if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
                textToWrite = "5. loadUrl: " + intent.getDataString();
                loadUrl(intent.getDataString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh is enabled only while the WebView is scrolled to the very top, so a
        // downward swipe inside a scrolled page scrolls it instead of refreshing.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    if (swipeRefreshLayout != null && webView != null) {
                        swipeRefreshLayout.setEnabled(webView.getScrollY() == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // onStop removes this listener again, so each start adds exactly one.
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arms the one-time BRING_BACK_LOGIN logout checked in shouldOverrideUrlLoading and
        // onPageFinished. Background cache work queued by onStop is cancelled here, at the end of
        // this method.
        PrefsUtil.setBringBack(true);
        // checkCase controls whether the next external portal link also opens in a browser. It
        // becomes false when url matches an internal link, true when it matches EXTERNAL_LINKS,
        // and stays as it was otherwise.
        if (isLinkInternal(url)) {
            PrefsUtil.setCheckCase(false);
        } else if (isLinkExternal(url)) {
            PrefsUtil.setCheckCase(true);
        }
        // cancel background cache work
        BackgroundCacheUtilKt.cancelBackgroundCacheWork(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only logged-in users get an options menu and the first-run tour.
        SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
        if (myPrefs.getString(Constant.LOGIN_KEY, "").equals(Constant.LOGGED_IN)) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            this.menu = menu;
            MenuItem item = menu.findItem(R.id.menu_logout);
            // The logout title includes the name of the city's enum constant.
            item.setTitle(getString(R.string.menu_logout, PrefsUtil.getCity().name()));
            // the tour reads the drawer rows, which are bound on the next layout
            rvDrawerItems.post(() -> {
                // The null check keeps a rebuilt menu from starting a second tour while one is
                // running; the shown flag keeps it from running again after it completes.
                if (showCaseQueue == null && !prefManager.isShowCaseShown()) startShowCaseQueue();
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button, opening or closing the drawer, before the menu
        // ids are checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_search: {
                String searchUrl = UrlUtil.getIfmSearchUrl();
                textToWrite = "6. loadUrl: " + searchUrl;
                loadUrl(searchUrl);
                return true;
            }

            case R.id.menu_notifications: {
                showNotificationPopup();
                return true;
            }

            case R.id.menu_my_tasks: {
                showMyTasks();
                return true;
            }

            case R.id.menu_share: {
                // Shares the logical url field, not the WebView's current address.
                startShareActivity(getString(R.string.app_name), url);
                return true;
            }

            case R.id.menu_settings: {
                showSettingsPopup(null);
                return true;
            }

            case R.id.menu_donate: {
                startWebActivity(BuildConfig.DONATE_URL);
                return true;
            }

            case R.id.menu_logout: {
                logout(null);
                return true;
            }

            case R.id.menu_news: {
                textToWrite = "7. loadUrl: " + BuildConfig.NEWS_URL;
                loadUrl(BuildConfig.NEWS_URL);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the drawer toggle state with the drawer
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Null titles are ignored so the action bar keeps its previous title.
     */
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && title != null)
            actionBar.setTitle(title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQ_FILE_PICKER) {
            if (resultCode == RESULT_OK && this.filePathCallback != null) {
                Uri[] results = null;

                // Several picked files arrive as ClipData and a single pick as the data string; an
                // empty result falls back to the camera file. If none of these applies, results
                // stays null, which the page receives like a cancel.
                if (intent != null && intent.getClipData() != null) {
                    ClipData dataClip = intent.getClipData();
                    results = new Uri[dataClip.getItemCount()];
                    for (int i = 0; i < dataClip.getItemCount(); i++) {
                        results[i] = dataClip.getItemAt(i).getUri();
                    }
                } else if (intent != null && intent.getDataString() != null) {
                    results = new Uri[]{Uri.parse(intent.getDataString())};
                } else {
                    if (cameraFileData != null)
                        results = new Uri[]{Uri.parse(cameraFileData)};
                }

                // The callback is answered exactly once and then cleared, on success and on cancel
                // alike, which ends the page's pending file request.
                this.filePathCallback.onReceiveValue(results);
                this.filePathCallback = null;
            } else {
                if (this.filePathCallback != null) {
                    this.filePathCallback.onReceiveValue(null);
                    this.filePathCallback = null;
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions so that appendWithPermission runs again through
        // @AfterPermissionGranted(101) once storage is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // If storage write or camera permission is still missing after the dialog, a toast
        // explains why and the app's system settings page opens so the user can grant them by
        // hand.
        if (requestCode == REQ_FILE_PICKER_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Toast Permission required Text
                Toast.makeText(this, getString(R.string.req_file_picker_permissions), Toast.LENGTH_LONG).show();

                // Open Application Settings for Permissions
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri appPackage = Uri.fromParts("package", getPackageName(), null);
                settingsIntent.setData(appPackage);
                startActivity(settingsIntent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && requestCode == REQ_VIDEO_CAPTURE_PERMISSIONS) {
            // Grants only the media resources whose OS permission is now held. For example, camera
            // granted but microphone refused grants only video capture. The page is reloaded after
            // a grant and the request is denied when nothing was granted.
            List<String> granted = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)
                granted.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED)
                granted.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            if (permissionRequest != null) {
                if (!granted.isEmpty()) {
                    String[] grantedArray = new String[granted.size()];
                    granted.toArray(grantedArray);
                    permissionRequest.grant(grantedArray);
                    reloadPage();
                } else permissionRequest.deny();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first cancels a running tour and closes the drawer it opened, then closes an open
        // drawer, then steps back in WebView history. Only when none of these applies does the
        // activity handle back itself.
        if (showCaseQueue != null && showCaseQueue.getCurrent() != null) {
            showCaseHandler.removeCallbacks(showCaseRunnable);
            showCaseQueue.cancel(true);
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (!controlBack())
            super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running tour is cancelled when the activity leaves the foreground, so its 5-second
        // timer does not act on a hidden window.
        if (showCaseQueue != null && showCaseQueue.getCurrent() != null) {
            showCaseHandler.removeCallbacks(showCaseRunnable);
            showCaseQueue.cancel(true);
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void onStop() {
        // Undoes the scroll listener added in onStart.
        swipeRefreshLayout.getViewTreeObserver()
                .removeOnScrollChangedListener(mOnScrollChangedListener);
        SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
        // Logged-in users get background cache work queued with the argument 1 while the app is
        // away; onResume cancels it.
        if (myPrefs.getString(Constant.LOGIN_KEY, "").equals(Constant.LOGGED_IN)) {
            BackgroundCacheUtilKt.enqueueBackgroundCacheWork(
                    getApplicationContext(),
                    1
            );
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver was registered in onCreate; a failed unregister is only logged.
        try {
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for 4 seconds, then stops it and reloads through reloadPage, which
        // only shows a toast when offline.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
            reloadPage();
        }, 4000);
    }

    /**
     * Hides the content, offline and empty layouts alike; the WebView keeps its page underneath.
     */
    private void showProgress() {
        View container_content = findViewById(R.id.container_content);
        View layout_offline = findViewById(R.id.layout_offline);
        View layout_empty = findViewById(R.id.layout_empty);

        container_content.setVisibility(View.GONE);
        layout_offline.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);

        mViewState = ViewState.PROGRESS;
    }

    /**
     * While loading, the refresh spinner shows and the pull gesture is disabled; passing false
     * stops the spinner and enables the gesture again. Passing true also switches to the PROGRESS
     * state.
     */
    private void showActionBarProgress(boolean enabled) {
        if (enabled)
            showProgress();
        swipeRefreshLayout.setRefreshing(enabled);
        swipeRefreshLayout.setEnabled(!enabled);
        progressBarVisible = enabled;
    }

    /**
     * Leaves layout_empty as it is.
     */
    private void showContent() {
        View container_content = findViewById(R.id.container_content);
        View layout_offline = findViewById(R.id.layout_offline);

        container_content.setVisibility(View.VISIBLE);
        layout_offline.setVisibility(View.GONE);

        mViewState = ViewState.CONTENT;
    }

    /**
     * onPageFinished calls this, so content is shown again 3 seconds after a page finishes, on top
     * of the immediate showContent in loadUrl.
     */
    private void showContentOnDelay() {
        new Handler().postDelayed(this::showContent, 3000L);
    }

    private void showOffline() {
        View container_content = findViewById(R.id.container_content);
        View layout_offline = findViewById(R.id.layout_offline);

        container_content.setVisibility(View.GONE);
        layout_offline.setVisibility(View.VISIBLE);

        mViewState = ViewState.OFFLINE;
    }

    /**
     * Reloads only when coming back from the offline layout and the activity is not finishing.
     * Losing the connection switches to offline once, not again on every repeated notice.
     */
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            if (mViewState == ViewState.OFFLINE && !this.isFinishing()) //MainActivity close check
                reloadPage();
        } else {
            if (mViewState != ViewState.OFFLINE)
                showOffline();
        }
    }

    /**
     * Chooses drawerPosition again without changing the page title.
     */
    public void selectDefaultDrawerItem() {
        selectDrawerItem(drawerPosition, true, false);
    }

    /**
     * Chooses a drawer row. Rows 0–4 are passed to the bottom bar and return at once; the bar's
     * listener then calls back with fromBottomNav=true. Other rows clear the bar's selection. The
     * row's URL loads only when it is non-empty and differs from the stored previous URL, so
     * tapping the row already loaded only refreshes the drawer highlight and title.
     */
    public void selectDrawerItem(int position, boolean showTitle, boolean fromBottomNav) {
        if (!fromBottomNav) {
            // selecting a bottom nav item calls back into this method with fromBottomNav set
            if (position == 0) {
                bottomNavView.setSelectedItemId(R.id.menu_home);
                return;
            } else if (position == 1) {
                bottomNavView.setSelectedItemId(R.id.menu_events);
                return;
            } else if (position == 2) {
                bottomNavView.setSelectedItemId(R.id.menu_groups);
                return;
            } else if (position == 3) {
                bottomNavView.setSelectedItemId(R.id.menu_useful);
                return;
            } else if (position == 4) {
                bottomNavView.setSelectedItemId(R.id.menu_guide);
                return;
            } else {
                bottomNavView.getMenu().getItem(0).setChecked(false);
                bottomNavView.getMenu().getItem(1).setChecked(false);
                bottomNavView.getMenu().getItem(2).setChecked(false);
                bottomNavView.getMenu().getItem(3).setChecked(false);
                bottomNavView.getMenu().getItem(4).setCheckable(false);
                bottomNavView.getMenu().getItem(4).setChecked(false);
            }
        }

        drawerPosition = position;
        // position must be a valid index into the city's menuItems list, otherwise get throws.
        url = getCitySpecificUrls().menuItems.get(position).url;
        if (!url.equals(prefManager.getPreviousUrl()) && !url.isEmpty()) {
            textToWrite = "8. loadUrl: " + url;
            loadUrl(url);
        }
        if (rvDrawerItems != null && rvDrawerItems.getAdapter() != null) {
            rvDrawerItems.getAdapter().notifyDataSetChanged();
        }
        // showTitle=true skips this, so the title set from onReceivedTitle stays.
        if (!showTitle) setTitle(customMenuConfig.getMenuTitleAtPosition(this, position));
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Upper-cases the stored city's name to look up the CustomCity constant; Enum.valueOf throws
     * IllegalArgumentException when no constant has that name.
     */
    public CustomMenuConfig getCitySpecificUrls() {
        String cityName = PrefsUtil.getCity().name().toUpperCase();
        return PrefsUtil.getCustomMenuConfig().get(CustomCity.valueOf(cityName));
    }

    /**
     * Returns the config for the stored sub-domain and language rather than the city.
     */
    public CustomMenuConfig getDomainSpecificUrls() {
        return PrefsUtil.getCustomMenuConfig(prefManager.getSubDomain(), prefManager.getLanguage());
    }

    public void loadUrl(String url) {
        this.url = url;
        if (!url.startsWith("https://"))
            url = "https://" + url.replaceFirst("^http://", "");
        if (NetworkManager.isOnline(this)) {
            String finalUrl = url;
            if (url.contains("option=com_jbackend")) {
                if (!prefManager.getPreviousUrl().isEmpty())
                    url = "https://" + PrefsUtil.getCity().name().toLowerCase() + BuildConfig.DEFAULT_URL;
                showContent();
                prefManager.setPreviousUrl(url);
                loadUrlDirect(url);
            } else if (url.contains("app-registration-only") ||
                    url.contains("cb-forgot-login")) {
                // Registration and forgot-login pages clear the previous URL, so onCreate on the
                // next start uses url instead of returning to them.
                showContent();
                prefManager.setPreviousUrl("");
                loadUrlDirect(url);
            } else {
                // Ordinary loads that follow a jbackend page wait 5 seconds. finalUrl holds the
                // https address for the delayed lambda, since url is not effectively final.
                if (prefManager.getPreviousUrl().contains("option=com_jbackend")) {
                    new Handler().postDelayed(() -> {
                        showContent();
                        prefManager.setPreviousUrl(finalUrl);
                        loadUrlDirect(finalUrl);
                    }, 5000);
                } else {
                    showContent();
                    prefManager.setPreviousUrl(url);
                    loadUrlDirect(url);
                }
            }
        } else {
            showOffline();
        }
    }

    /**
     * Null-checked last step of every load; the cookie lookup only fills the trace message.
     */
    private void loadUrlDirect(String url) {
        if (webView != null && url != null) {
            textToWrite = "loadUrlDirect: " + url;
            String preLoadCookies = CookieManager.getInstance().getCookie(url);
            textToWrite = "Preload cookies (" + url + "): \n" + preLoadCookies;
            webView.loadUrl(url);
        }
    }

    public void loadPushSettingsUrl(View v) {
        if (mDrawerLayout != null) mDrawerLayout.closeDrawers();
        String myNotificationsUrl = PrefsUtil.getCity().name().toLowerCase() + BuildConfig.PUSH_SETTINGS_URL;
        textToWrite = "9. loadUrl: " + myNotificationsUrl;
        loadUrl(myNotificationsUrl);
    }

    /**
     * Prefers the WebView's current address over the url field, so a page reached by navigation
     * inside the page is the one reloaded. When offline it only shows a toast and leaves the view
     * state alone.
     */
    private void reloadPage() {
        if (NetworkManager.isOnline(this)) {
            if (webView != null && webView.getUrl() != null) {
                textToWrite = "10. loadUrl: " + webView.getUrl();
                loadUrl(webView.getUrl());
            } else loadUrl(url);
        } else {
            Toast.makeText(this, R.string.offline_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the app has handled the link itself and the WebView must not load it, and
     * false to let the WebView load it. Login, registration and forgot-login pages always load in
     * the WebView.
     */
    private boolean shouldOverrideUrlLoading(String url) {
        if (url.contains("option=com_jbackend") ||
                url.contains("app-registration-only") ||
                url.contains("cb-forgot-login")) {
            return false;
        } else if (url.contains(Constant.WEBVIEW_FACEBOOK_URL)) {
            // The Facebook marker URL is replaced by a background cookie login built from the
            // stored FacebookProfile; without a stored profile or a network the user is logged out
            // instead.
            if (PrefsUtil.get(FacebookProfile.class) != null && NetworkManager.isOnline(this)) {
                FacebookProfile facebookProfile = PrefsUtil.get(FacebookProfile.class);
                String ifmUrl = AppConfig.getIfmFbCookieUrl(facebookProfile, PrefsUtil.getDeviceId(), PrefsUtil.getCity().name().toLowerCase());
                doFbLoginInBackground(facebookProfile.getEmail(), ifmUrl);
            } else {
                Toast.makeText(this, getString(R.string.fb_register_success), Toast.LENGTH_SHORT).show();
                logout(null);
            }
            return true;
        } else if (url.contains(Constant.NOTIFICATION_MENU_URL)) {
            showNotificationPopup();
            return true;
        } else if (DownloadUtility.isDownloadableFile(url)) {
            // A downloadable file needs storage permission first. Without it the load is blocked
            // and the permission is requested; with it the WebView loads the link, which reaches
            // the DownloadListener.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 1);
                return true;
            } else return false;
        } else if (UrlUtil.isFBEvent(url)) {
            // getPackageInfo throws NameNotFoundException when that package is not installed, and
            // the catch then opens the original URL in a browser.
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtil.getFBUrl(url))));
            } catch (Exception e) {
                // open url in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // External portal URLs: while checkCase is false the link also opens outside and
            // checkCase becomes true. SOFORT links stop there; others still load in the WebView,
            // where onPageFinished steps back or reloads url. Once checkCase is true they simply
            // load in the WebView.
            if (UrlUtil.isIfmExternalUrl(url)) {
                if (!PrefsUtil.getCheckCase()) {
                    startWebActivity(url);
                    if (url.contains(Constant.SOFORT_URL)) return true;
                    else PrefsUtil.setCheckCase(true);
                }
                return false;
            }

            // Other web links go through loadUrl instead of the WebView's own load, so they get
            // the https rewrite and previous-URL tracking.
            this.url = url;
            if (url.contains(Constant.SOFORT_URL)) {
                startWebActivity(this.url);
                PrefsUtil.setCheckCase(true);
            } else if (this.url.contains(Constant.BRING_BACK_LOGIN) && PrefsUtil.getBringBack()) {
                // bringBack is reset before logging out, so this happens at most once per
                // onResume.
                PrefsUtil.setBringBack(false);
                logout(null);
            } else {
                PrefsUtil.setCheckCase(false);
                showActionBarProgress(true);
                textToWrite = "12. loadUrl: " + this.url;
                loadUrl(this.url);
            }
            return true;
        } else if (url.startsWith("mailto:")) {
            // Opens the mail composer with the address, subject and body from the mailto link.
            MailTo mailTo = MailTo.parse(url);
            startEmailActivity(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody());
            return true;
        } else if (url.startsWith("tel:")) {
            // Opens the dialer with the number filled in; no call is placed directly.
            startCallActivity(url);
            return true;
        } else if (url.startsWith("sms:")) {
            startSmsActivity(url);
            return true;
        } else if (url.startsWith("geo:")) {
            startMapSearchActivity(url);
            return true;
        } else if (url.startsWith("intent:")) {
            textToWrite = "Requested url: " + url;
            // Intent-scheme links: the component and selector are cleared and BROWSABLE is added,
            // so only the action, data and package pick the target. When a package is named, the
            // app opens if it is installed, otherwise its Play Store page opens, and the current
            // page is reloaded. Without a package, or on a parse error, the WebView gets the link.
            try {
                Intent intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.getPackage() != null) {
                    if (Utils.INSTANCE.isAppInstalled(this, intent.getPackage())) {
                        startActivity(intent);
                    } else {
                        startWebActivity("https://play.google.com/store/apps/details?id=" + intent.getPackage());
                    }
                    reloadPage();
                    return true;
                } else
                    return false;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Any other scheme is left to the WebView.
        return false;
    }

    /**
     * jbackend links are shared without their query string, so "host/x?option=com_jbackend&..."
     * becomes "host/x". A null or empty url shares nothing, and a missing share target is only
     * logged.
     */
    private void startShareActivity(String subject, String url) {
        try {
            if (url != null && !url.isEmpty()) {
                if (url.contains("com_jbackend"))
                    url = url.split("\\?")[0];
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, ""));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start*Activity helper catches ActivityNotFoundException, so a missing handler app
     * leaves the user on the current page.
     */
    private void startEmailActivity(String email, String subject, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startCallActivity(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startSmsActivity(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startMapSearchActivity(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startWebActivity(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring match against AppConfig.IFM_INTERNAL_LINKS that stops at the first hit;
     * linkClicked must be non-null.
     */
    private boolean isLinkInternal(String linkClicked) {
        for (String allowedURL : AppConfig.IFM_INTERNAL_LINKS) {
            if (linkClicked.contains(allowedURL))
                return true;
        }
        return false;
    }

    /**
     * Same substring test against AppConfig.EXTERNAL_LINKS; url must be non-null.
     */
    private boolean isLinkExternal(String url) {
        for (String allowedURL : AppConfig.EXTERNAL_LINKS) {
            if (url.contains(allowedURL))
                return true;
        }
        return false;
    }

    /**
     * Returns false when there is no history, letting onBackPressed fall through to the default
     * back handling.
     */
    public boolean controlBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * POSTs to the cookie URL with a new Volley queue for this single request; Volley delivers
     * both callbacks on the main thread.
     */
    private void doFbLoginInBackground(String email, String url) {
        // one-time action
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d(TAG, "login response: " + response);
                    // A response containing LOGGED_IN starts a session: the reminder count is set
                    // to -1, the login flag and email are saved, the URL is stored under
                    // LOGIN_OR_REGISTER_URL for onCreate, and a login event goes to Analytics. Any
                    // other response, or a network error, logs the user out.
                    if (response.contains(Constant.LOGGED_IN)) {
                        PrefManager prefManager = new PrefManager(this);
                        prefManager.setLoginReminderCount(-1);
                        SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
                        SharedPreferences.Editor editor = myPrefs.edit();
                        editor.putString(Constant.LOGIN_KEY, Constant.LOGGED_IN);
                        editor.putString(Constant.USER_EMAIL, email);
                        editor.apply();
                        Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, url);
                        Bundle bundle = new Bundle();
                        bundle.putString("platform", "android");
                        bundle.putString("city", PrefsUtil.getCity().name().toLowerCase());
                        bundle.putString("type", "facebook");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

                        FCMPrefs fcmPrefs = PrefsUtil.getFcmPrefs();
                        // Marked as unsent; the restarted activity's onCreate starts
                        // SendFCMPrefsToServer once the login flag, registration id and network
                        // are present.
                        fcmPrefs.setPrefSent(false);
                        PrefsUtil.save(fcmPrefs);

                        Intent intent = new Intent(this, MainActivity.class);
                        // CLEAR_TASK drops this instance so the new activity reads the new login
                        // state from scratch; the zero transition hides the switch.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(this, getString(R.string.fb_register_success), Toast.LENGTH_SHORT).show();
                        logout(null);
                    }
                }, error -> {
            error.printStackTrace();
            Toast.makeText(this, getString(R.string.fb_register_success), Toast.LENGTH_SHORT).show();
            logout(null);
        });
        Log.d(TAG, "login request: " + stringRequest);
        requestQueue.add(stringRequest);
    }

    /**
     * Builds and starts the first-run tour: a centred welcome, drawer rows 0–4 and 8, the
     * notification icon, the overflow button and a closing step. Steps whose view is missing are
     * skipped. Drawer-row messages sit below their row; with a 48px item height, for example, row
     * 0's text is placed 3 × 48 = 144px from the top.
     */
    public void startShowCaseQueue() {
        showCaseHandler = new Handler();
        // The 5-second auto-advance does what Next does: it hides the current step, opens the
        // drawer after the welcome step and closes it after the notification step.
        showCaseRunnable = () -> {
            if (showCaseQueue != null && showCaseQueue.getCurrent() != null)
                showCaseQueue.getCurrent().hide();
            if (showCaseFocusView == null && !isLastShowCase)
                mDrawerLayout.openDrawer(GravityCompat.START);
            else if (showCaseFocusView == findViewById(R.id.ivNotification)) {
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        };
        showCaseQueue = new FancyShowCaseQueue();
        int drawerItemHeight = getResources().getDimensionPixelSize(R.dimen.drawer_item_height);

        FancyShowCaseView showCaseView = getFancyShowCaseView(null, getString(R.string.show_case_welcome, PrefsUtil.getCity().name()), true, 0, 300);
        showCaseQueue.add(showCaseView);

        // getDrawerViews() must hold at least nine entries, since index 8 is read below; null
        // entries are skipped.
        if (drawerAdapter.getDrawerViews()[0] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[0],
                    getString(R.string.show_case_main_forum),
                    false,
                    drawerItemHeight * 3,
                    300
            );
            showCaseQueue.add(showCaseView);
        }

        if (drawerAdapter.getDrawerViews()[1] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[1],
                    getString(R.string.show_case_events),
                    false,
                    drawerItemHeight * 4,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        if (drawerAdapter.getDrawerViews()[2] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[2],
                    getString(R.string.show_case_groups),
                    false,
                    drawerItemHeight * 5,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        if (drawerAdapter.getDrawerViews()[3] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[3],
                    getString(R.string.show_case_market),
                    false,
                    drawerItemHeight * 6,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        if (drawerAdapter.getDrawerViews()[4] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[4],
                    getString(R.string.show_case_guide_to_city),
                    false,
                    drawerItemHeight * 7,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        // Row 8 reuses the 5-row margin.
        if (drawerAdapter.getDrawerViews()[8] != null) {
            showCaseView = getFancyShowCaseView(
                    drawerAdapter.getDrawerViews()[8],
                    getString(R.string.show_case_help_center),
                    false,
                    drawerItemHeight * 5,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        if (findViewById(R.id.ivNotification) != null) {
            showCaseView = getFancyShowCaseView(
                    findViewById(R.id.ivNotification),
                    getString(R.string.show_case_push_notifications),
                    true,
                    0,
                    0
            );
            showCaseQueue.add(showCaseView);
        }

        // The overflow item's id is used as a view id to find its button on screen.
        if (menu != null && this.findViewById(menu.findItem(R.id.menu).getItemId()) != null) {
            showCaseView = getFancyShowCaseView(
                    findViewById(this.menu.findItem(R.id.menu).getItemId()),
                    getString(R.string.show_case_options_menu),
                    true,
                    0,
                    100
            );
            showCaseQueue.add(showCaseView);
        }

        showCaseView = getFancyShowCaseView(null, getString(R.string.show_case_explore_app), true, 0, 0);
        showCaseQueue.add(showCaseView);

        // Completion saves the shown flag and drops the queue, so the tour does not start again by
        // itself.
        showCaseQueue.setCompleteListener(() -> {
            prefManager.setShowCaseShown(true);
            showCaseQueue = null;
        });

        // The tour starts with the drawer closed; the enter animations open it when a step needs
        // it.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        showCaseQueue.show();
    }

    /**
     * Builds one step. A null focusView means nothing is highlighted; centerInParent and marginTop
     * place the message; delay is the wait in milliseconds before the step appears (300 for the
     * welcome step and the first row, 100 for the overflow button).
     */
    private FancyShowCaseView getFancyShowCaseView(View focusView, String message, boolean centerInParent, int marginTop, int delay) {
        Animation showCaseEnterAnim = AnimationUtils.loadAnimation(this, R.anim.show_case_enter);
        Animation showCaseExitAnim = AnimationUtils.loadAnimation(this, R.anim.show_case_exit);
        showCaseEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Entering any step that highlights a view other than the overflow button opens
                // the drawer; the closing explore-app step closes it.
                if (focusView != null
                        && menu != null
                        && focusView != findViewById(menu.findItem(R.id.menu).getItemId())
                        && mDrawerLayout != null
                        && !mDrawerLayout.isDrawerOpen(GravityCompat.START))
                    mDrawerLayout.openDrawer(GravityCompat.START);
                else if (message.equals(getString(R.string.show_case_explore_app))) {
                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showCaseExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the exit animation the step's view is removed by hand.
                if (showCaseQueue != null && showCaseQueue.getCurrent() != null)
                    showCaseQueue.getCurrent().removeView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(this);
        if (focusView != null) {
            builder.focusOn(focusView);
        }
        // The overflow button gets a circle at a 0.6 radius factor; other steps get a rounded
        // rectangle with 4dp corners for the notification icon and 1px elsewhere.
        if (menu != null
                && focusView == findViewById(menu.findItem(R.id.menu).getItemId())) {
            builder.focusShape(FocusShape.CIRCLE).focusCircleRadiusFactor(0.6);
        } else {
            builder.focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .roundRectRadius(
                            focusView == findViewById(R.id.ivNotification)
                                    ? convertDpToPx(4)
                                    : 1
                    );
        }
        // Touches on the highlight and outside it do nothing, so only Next, Skip, back or the
        // timer move the tour on.
        builder
                .customView(R.layout.layout_showcase_view, new ViewInflateListener(
                        focusView,
                        message,
                        centerInParent,
                        marginTop,
                        message.equals(getString(R.string.show_case_explore_app))
                ))
                .enterAnimation(showCaseEnterAnim)
                .exitAnimation(showCaseExitAnim)
                .disableFocusAnimation()
                .enableTouchOnFocusedView(false)
                .closeOnTouch(false)
                .delay(delay);
        return builder.build();
    }

    /**
     * Fills the custom step layout and wires its buttons. It also copies its step's focus view and
     * last-step flag into the activity fields that showCaseRunnable reads.
     */
    class ViewInflateListener implements OnViewInflateListener {

        private View focusView;
        private String message;
        private boolean centerInParent;
        private int marginTop;
        private boolean isLastShowCase;

        ViewInflateListener(View focusView,
                            String message,
                            boolean centerInParent,
                            int marginTop,
                            boolean isLastShowCase) {
            this.focusView = focusView;
            this.message = message;
            this.centerInParent = centerInParent;
            this.marginTop = marginTop;
            this.isLastShowCase = isLastShowCase;
        }

        @Override
        public void onViewInflated(View view) {
            showCaseFocusView = focusView;
            MainActivity.this.isLastShowCase = isLastShowCase;
            // Each step starts its own 5-second auto-advance.
            showCaseHandler.postDelayed(showCaseRunnable, 5000);
            TextView tvMessage = MainActivity.this.findViewById(R.id.tvMessage);
            TextView tvSkip = MainActivity.this.findViewById(R.id.tvSkip);
            TextView tvNext = MainActivity.this.findViewById(R.id.tvNext);
            // Centred steps put the message in the middle of the screen; others pin it to the top,
            // marginTop pixels down.
            if (centerInParent) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        tvMessage.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tvMessage.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        tvMessage.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0, marginTop, 0, 0);
                tvMessage.setLayoutParams(layoutParams);
            }
            tvMessage.setText(message);
            // The last step shows the got-it label and hides Skip.
            if (isLastShowCase) {
                tvNext.setText(getString(R.string.got_it));
                tvSkip.setVisibility(View.GONE);
            }

            // Skip cancels the whole queue and its timer and closes the drawer.
            tvSkip.setOnClickListener(v -> {
                showCaseHandler.removeCallbacks(showCaseRunnable);
                if (showCaseQueue != null)
                    showCaseQueue.cancel(true);
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
            });

            // Next cancels the timer and then does what showCaseRunnable would have done.
            tvNext.setOnClickListener(v -> {
                showCaseHandler.removeCallbacks(showCaseRunnable);
                if (showCaseQueue != null && showCaseQueue.getCurrent() != null)
                    showCaseQueue.getCurrent().hide();
                if (focusView == null && !isLastShowCase)
                    mDrawerLayout.openDrawer(GravityCompat.START);
                else if (focusView == findViewById(R.id.ivNotification)) {
                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }


    /**
     * Info dialog that only its button can close. The shown flag is saved as soon as it appears,
     * so the download listener shows it only once.
     */
    public void showAppPerformancePopup() {
        Dialog dialog = new Dialog(this, R.style.PopupTheme);
        dialog.setContentView(R.layout.popup_info);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        Button btnDone = dialog.findViewById(R.id.btnDone);
        tvMessage.setText(getString(R.string.app_performance_message));
        btnDone.setText(getString(R.string.got_it));
        btnDone.setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        prefManager.setAppPerformancePopupShown(true);
    }

    /**
     * Shows and edits the global push switch. Each toggle saves FCMPrefs as unsent and, when there
     * is a registration id, a login and a network, starts SendFCMPrefsToServer at once. The logout
     * button is made visible only for logged-in users; the change-settings link closes the dialog
     * and opens the push settings page.
     */
    public void showSettingsPopup(View v) {
        Dialog dialog = new Dialog(this, R.style.PopupTheme);
        dialog.setContentView(R.layout.popup_settings);
        FCMPrefs fcmPrefs = PrefsUtil.getFcmPrefs();
        TextView tvVersion = dialog.findViewById(R.id.tvVersion);
        ImageView ivStatus = dialog.findViewById(R.id.ivStatus);
        TextView tvStatus = dialog.findViewById(R.id.tvStatus);
        SwitchCompat switchStatus = dialog.findViewById(R.id.switchStatus);
        TextView tvChangeSettings = dialog.findViewById(R.id.tvChangeSettings);
        Button btnLogout = dialog.findViewById(R.id.btnLogout);
        tvVersion.setText(getString(R.string.current_version_, BuildConfig.VERSION_NAME));
        tvChangeSettings.setText(Html.fromHtml(getString(R.string.change_settings)));

        if (fcmPrefs.getGlobalPushEnabled()) {
            ivStatus.setImageResource(R.drawable.ic_enabled);
            tvStatus.setText(getString(R.string.enabled));
            switchStatus.setChecked(true);
        } else {
            ivStatus.setImageResource(R.drawable.ic_disabled);
            tvStatus.setText(getString(R.string.disabled));
            switchStatus.setChecked(false);
        }

        if (PrefsUtil.isLoggedIn(this)) btnLogout.setVisibility(View.VISIBLE);

        switchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
            fcmPrefs.setGlobalPushEnabled(isChecked);
            fcmPrefs.setPrefSent(false);
            if (isChecked) {
                ivStatus.setImageResource(R.drawable.ic_enabled);
                tvStatus.setText(getString(R.string.enabled));
            } else {
                ivStatus.setImageResource(R.drawable.ic_disabled);
                tvStatus.setText(getString(R.string.disabled));
            }
            PrefsUtil.save(fcmPrefs);

            SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
            if (!PrefsUtil.getFcmPrefs().getRegid().isEmpty()
                    && myPrefs.getString(Constant.LOGIN_KEY, "").equals(Constant.LOGGED_IN)
                    && NetworkManager.isOnline(MainActivity.this))
                new SendFCMPrefsToServer(MainActivity.this);
        });

        tvChangeSettings.setOnClickListener(v1 -> {
            dialog.dismiss();
            loadPushSettingsUrl(null);
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The three cards act as a radio group: the saved profile is highlighted on open, each tap
     * selects one card and clears the other two, and only Save stores the choice. Closing the
     * dialog discards it.
     */
    public void showNotificationPopup() {
        Dialog dialog = new Dialog(this, R.style.PopupTheme);
        dialog.setContentView(R.layout.popup_notification);

        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        CardView cvTone = dialog.findViewById(R.id.cvTone);
        TextView tvTone = dialog.findViewById(R.id.tvTone);
        ImageView ivToneActive = dialog.findViewById(R.id.ivToneActive);
        CardView cvVibrate = dialog.findViewById(R.id.cvVibrate);
        TextView tvVibrate = dialog.findViewById(R.id.tvVibrate);
        ImageView ivVibrateActive = dialog.findViewById(R.id.ivVibrateActive);
        CardView cvSilent = dialog.findViewById(R.id.cvSilent);
        TextView tvSilent = dialog.findViewById(R.id.tvSilent);
        ImageView ivSilentActive = dialog.findViewById(R.id.ivSilentActive);
        Button btnSave = dialog.findViewById(R.id.btnSave);

        // This local instance shadows the prefManager field.
        PrefManager prefManager = new PrefManager(this);
        switch (prefManager.getNotificationProfile()) {
            case Constant.NOTIFICATION_TONE: {
                cvTone.setSelected(true);
                tvTone.setTypeface(tvTone.getTypeface(), Typeface.BOLD);
                ivToneActive.setVisibility(View.VISIBLE);
                break;
            }

            case Constant.NOTIFICATION_VIBRATE: {
                cvVibrate.setSelected(true);
                tvVibrate.setTypeface(tvVibrate.getTypeface(), Typeface.BOLD);
                ivVibrateActive.setVisibility(View.VISIBLE);
                break;
            }

            case Constant.NOTIFICATION_SILENT: {
                cvSilent.setSelected(true);
                tvSilent.setTypeface(tvSilent.getTypeface(), Typeface.BOLD);
                ivSilentActive.setVisibility(View.VISIBLE);
                break;
            }
        }

        ivClose.setOnClickListener(v -> dialog.dismiss());

        cvTone.setOnClickListener(v -> {
            cvTone.setSelected(true);
            tvTone.setTypeface(tvTone.getTypeface(), Typeface.BOLD);
            ivToneActive.setVisibility(View.VISIBLE);

            cvVibrate.setSelected(false);
            tvVibrate.setTypeface(Typeface.create(tvVibrate.getTypeface(), Typeface.NORMAL));
            ivVibrateActive.setVisibility(View.INVISIBLE);

            cvSilent.setSelected(false);
            tvSilent.setTypeface(Typeface.create(tvSilent.getTypeface(), Typeface.NORMAL));
            ivSilentActive.setVisibility(View.INVISIBLE);
        });

        cvVibrate.setOnClickListener(v -> {
            cvTone.setSelected(false);
            tvTone.setTypeface(Typeface.create(tvTone.getTypeface(), Typeface.NORMAL));
            ivToneActive.setVisibility(View.INVISIBLE);

            cvVibrate.setSelected(true);
            tvVibrate.setTypeface(tvVibrate.getTypeface(), Typeface.BOLD);
            ivVibrateActive.setVisibility(View.VISIBLE);

            cvSilent.setSelected(false);
            tvSilent.setTypeface(Typeface.create(tvSilent.getTypeface(), Typeface.NORMAL));
            ivSilentActive.setVisibility(View.INVISIBLE);
        });

        cvSilent.setOnClickListener(v -> {
            cvTone.setSelected(false);
            tvTone.setTypeface(Typeface.create(tvTone.getTypeface(), Typeface.NORMAL));
            ivToneActive.setVisibility(View.INVISIBLE);

            cvVibrate.setSelected(false);
            tvVibrate.setTypeface(Typeface.create(tvVibrate.getTypeface(), Typeface.NORMAL));
            ivVibrateActive.setVisibility(View.INVISIBLE);

            cvSilent.setSelected(true);
            tvSilent.setTypeface(tvSilent.getTypeface(), Typeface.BOLD);
            ivSilentActive.setVisibility(View.VISIBLE);
        });

        btnSave.setOnClickListener(v -> {
            dialog.dismiss();
            // If no card is selected because the stored profile matched none, nothing is saved.
            if (cvTone.isSelected())
                prefManager.setNotificationProfile(Constant.NOTIFICATION_TONE);
            else if (cvVibrate.isSelected())
                prefManager.setNotificationProfile(Constant.NOTIFICATION_VIBRATE);
            else if (cvSilent.isSelected())
                prefManager.setNotificationProfile(Constant.NOTIFICATION_SILENT);
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Ends the session completely before leaving: the Facebook profile and session, the WebView
     * cache, cookies, the last and previous URLs, and then every key in MY_PREFS, not only the
     * login flag. The View parameter is ignored; callers in this class pass null.
     */
    public void logout(View v) {
        // clean FacebookProfile from Repository
        PrefsUtil.remove(FacebookProfile.class);

        // logout Facebook
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);

        // Clear WebView Cache
        webView.clearCache(true);

        // Clear Cookies
        removeAllCookies();

        PrefsUtil.setLastUrl(null);
        prefManager.setPreviousUrl("");

        // clean "logged in" status
        SharedPreferences myPrefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
        myPrefs.edit().clear().apply();

        // CLEAR_TASK finishes this activity along with the rest of its task.
        redirectToCitySelection();
    }

    private void removeAllCookies() {
        // From Lollipop on, cookies are removed asynchronously and flushed to storage; older
        // versions use CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(this);
            cookieSyncMgr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMgr.stopSync();
            cookieSyncMgr.sync();
        }
    }

    private void redirectToCitySelection() {
        Intent intent = new Intent(this, CitySelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void redirectToSubDomain() {
        Intent intent = new Intent(this, SubDomainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showMyTasks() {
        redirectToTimeTracker();
    }

    private void redirectToTimeTracker() {
        // The launcher is null until onCreate registers it, and nothing is launched before then.
        if (startForResult != null)
            startForResult.launch(new Intent(this, TimeTrackerActivity.class));
    }

    /**
     * Scales dp by densityDpi / 160: 4dp at 420dpi gives round(4 × 2.625) = round(10.5) = 11 px,
     * and 164dp at 480dpi gives 492 px.
     */
    private int convertDpToPx(int dp) {
        return Math.round(dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Last trace message; each load path overwrites it with a numbered tag, and writeLog and
     * appendWithPermission read it.
     */
    String textToWrite = "";

    private void writeLog() {
        Log.d(TAG, textToWrite);
    }

    /**
     * Appends the trace to external storage, asking for write permission with code 101 when it is
     * missing; EasyPermissions runs this method again after the grant.
     */
    @AfterPermissionGranted(101)
    private void appendWithPermission() {
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perm)) {
            appendToFile(textToWrite);
        } else {
            EasyPermissions.requestPermissions(this, "please grant storage permission.", 101, perm);
        }
    }


    /**
     * Appends a timestamp, the text and a blank line to CityNet/log.txt in external storage,
     * creating the folder and file on first use; I/O errors are only logged.
     */
    private void appendToFile(String textToWrite) {
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "CityNet");
        directory.mkdirs();

        File logFile = new File(directory, "log.txt");

        FileWriter writer = null;
        try {

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            writer = new FileWriter(logFile, true);

            BufferedWriter wr = new BufferedWriter(writer, 1024);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            wr.write(sdf.format(Calendar.getInstance().getTime()));
            wr.write("\n");
            wr.write(textToWrite);
            wr.write("\n");
            wr.write("\n");
            wr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties page loading into the activity's progress bar, view state and link routing.
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The thin progress bar shows at every page start, and the pull spinner is stopped.
            progress_view.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reaching the BRING_BACK_LOGIN page after a resume logs the user out once.
            if (url.contains(Constant.BRING_BACK_LOGIN)
                    && PrefsUtil.getBringBack()) {
                PrefsUtil.setBringBack(false);
                logout(null);
            }
            // Logged-in visits to LOGIN_URL pages are remembered as the last URL.
            if (PrefsUtil.isLoggedIn(MainActivity.this)
                    && url.contains(BuildConfig.LOGIN_URL))
                PrefsUtil.setLastUrl(url);

            // After an external portal page loads, a SOFORT page reloads the stored url and any
            // other steps back in WebView history.
            if (UrlUtil.isIfmExternalUrl(url)) {
                if (url.contains(Constant.SOFORT_URL)) {
                    textToWrite = "11. loadUrl: " + MainActivity.this.url;
                    MainActivity.this.loadUrl(MainActivity.this.url);
                } else MainActivity.this.controlBack();
            }
            showContentOnDelay();
            showActionBarProgress(false);
            // The progress bar is hidden unless the URL holds usermail together with passwd or
            // fbid, the same credential test the download listener uses, so it stays visible
            // through that step.
            if ((!url.contains("usermail") || !url.contains("passwd"))
                    && (!url.contains("usermail") || !url.contains("fbid")))
                progress_view.setVisibility(View.GONE);

            //AppRater
            SharedPreferences prefs = getSharedPreferences(Constant.MY_PREFS, MODE_PRIVATE);
            String loginKey = prefs.getString(Constant.LOGIN_KEY, "");
            if (loginKey.equals(Constant.LOGGED_IN) && !isFinishing()) {
                // Rating prompt for logged-in users only, once the app has been installed at least
                // 7 days and launched 5 times, with 3 days between reminders.
                AppRate.with(MainActivity.this)
                        .setInstallDays(7)
                        .setLaunchTimes(5)
                        .setRemindInterval(3)
                        .monitor();
                AppRate.showRateDialogIfMeetsConditions(MainActivity.this);
            }

            //Cookie Manager
            CookieManager cookieManager = CookieManager.getInstance();
            String postLoadCookies = cookieManager.getCookie(url);
            textToWrite = "Postload cookies (" + url + "): \n" + postLoadCookies;
        }

        /**
         * Errors only stop the spinner; the view state is not switched to offline.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showActionBarProgress(false);
        }

        /**
         * Both overloads lead to the activity's shouldOverrideUrlLoading; this one serves WebViews
         * before Lollipop.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MainActivity.this.shouldOverrideUrlLoading(url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return MainActivity.this.shouldOverrideUrlLoading(request.getUrl().toString());
        }

    }

    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * With storage read and camera permission, offers a chooser for any file type, several
         * files allowed, plus a camera capture written to a new file in the public Pictures
         * folder; the callback is held until onActivityResult. Without permission it asks for
         * storage write and camera and returns false, so the page's request ends and the chooser
         * has to be opened again.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                MainActivity.this.filePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", cameraFileData);
                    } catch (IOException ex) {
                        // Error occurred while creating the File

                        ex.printStackTrace();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The file: URI is kept so onActivityResult can return it when the camera
                        // writes the photo there.
                        cameraFileData = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Without an output file the camera option is left out of the chooser.
                        cameraFileData = null;
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, REQ_FILE_PICKER);
                return true;
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        REQ_FILE_PICKER_PERMISSIONS);
                return false;
            }
        }

        /**
         * New temp file in the public Pictures folder; createTempFile adds a random part between
         * the prefix and .jpg.
         */
        private File createImageFile() throws IOException {

            // Create an image file name

            String imageFileName = "img_" + new SimpleDateFormat("yyyy_mm_ss", Locale.ENGLISH)
                    .format(new Date()) + "_";

            return File.createTempFile(imageFileName, ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }

        private File createVideoFile() throws IOException {

            // Create a video file name

            String videoFileName = "file_" + new SimpleDateFormat("yyyy_mm_ss", Locale.ENGLISH)
                    .format(new Date()) + "_";

            return File.createTempFile(videoFileName, ".mp4",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored, keeping the drawer-row title.
            if (!TextUtils.isEmpty(title))
                setTitle(title);
        }

        /**
         * Answers a page's camera or microphone request. An origin whose host does not end in the
         * portal's own suffix is denied at once; a null host becomes the string "null" through
         * String.valueOf and is denied too.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the portal's own pages get the camera and microphone.
            if (request != null && !String.valueOf(request.getOrigin().getHost()).endsWith(".expatlounge.example")) {
                request.deny();
                return;
            }
            // Kept for onRequestPermissionsResult in case an OS dialog is needed.
            permissionRequest = request;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null && request.getResources() != null) {
                String[] requestedResources = request.getResources();
                List<String> resourceList = Arrays.asList(requestedResources);
                List<String> pendingPermissions = new ArrayList<>();
                // Maps each requested media resource to its OS permission and collects only those
                // not yet granted: video needs CAMERA and audio needs RECORD_AUDIO.
                if (resourceList.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        && resourceList.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        pendingPermissions.add(Manifest.permission.CAMERA);
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        pendingPermissions.add(Manifest.permission.RECORD_AUDIO);
                } else if (resourceList.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        pendingPermissions.add(Manifest.permission.CAMERA);
                } else if (resourceList.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        pendingPermissions.add(Manifest.permission.RECORD_AUDIO);
                }

                // Missing permissions go through the OS dialog under code 112; when all are
                // already held, every requested resource is granted at once.
                if (!pendingPermissions.isEmpty()) {
                    String[] pendingArray = new String[pendingPermissions.size()];
                    pendingPermissions.toArray(pendingArray);
                    ActivityCompat.requestPermissions(MainActivity.this,
                            pendingArray,
                            REQ_VIDEO_CAPTURE_PERMISSIONS
                    );
                } else request.grant(request.getResources());
            }
        }
    }
}
