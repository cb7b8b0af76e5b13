/*
 * Exercises MainActivity for a signed-in user whose tour is already marked shown: the choice of
 * start URL, drawer and bottom-bar navigation, the options menu, the settings and notification
 * popups, logout, offline handling, the rating prompt and app links. setUp builds a login URL with
 * AppConfig.getIfmCookieUrl and stores it under the LOGIN_OR_REGISTER_URL preference key, which
 * the screen loads first. Page loads are posted with a delay, so the tests read the WebView's last
 * loaded URL through loaded(), which advances the main looper past that delay. Each popup is read
 * back through ShadowDialog.getLatestDialog.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.dto.FacebookProfile;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.network.app.AppConfig;
import com.network.app.BuildConfig;
import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.utility.NotificationHelper;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The portal screen (MainActivity) of a signed-in user: its menus and popups, logout, offline, outside links. */
@RunWith(RobolectricTestRunner.class)
public class PortalScreenTest {
    /**
     * Home page of the munich portal; the logout test also uses it as the cookie URL.
     */
    private static final String HOME = "https://munich.expatlounge.example/";
    private Context context;
    private String loginUrl;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.signedIn();
        new PrefManager(context).setShowCaseShown(true);
        // Built from the test account, TestSupport.DEVICE_ID and the city key; it is the URL every
        // start loads first.
        loginUrl = AppConfig.getIfmCookieUrl("anna@example.org", "secret1", TestSupport.DEVICE_ID, "munich");
        Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, loginUrl);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives start-up tasks that are posted with a short delay 100 ms to run before the test
        // touches the screen.
        idle(100);
        return activity;
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.fragment_main_webview);
    }

    /** A page after the login URL loads 5 s later. */
    private static String loaded(MainActivity activity) {
        // 5100 ms is just past the 5 s delay, so the delayed load has run by the time the URL is
        // read.
        idle(5100);
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startLoadsLoginUrlThenHomeOrLastPage() {
        // With a login URL stored, the screen loads it, and when a previous URL is saved the
        // follow-up load is HOME rather than that page; the saved page is loaded only once the
        // login URL is blank.
        assertEquals(loginUrl, loaded(start()));
        new PrefManager(context).setPreviousUrl("https://munich.expatlounge.example/events/");
        assertEquals(HOME, loaded(start()));

        Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, "");
        new PrefManager(context).setPreviousUrl("https://munich.expatlounge.example/groups2/");
        assertEquals("https://munich.expatlounge.example/groups2/", loaded(start()));
    }

    @Test
    public void drawerAndBottomBarLoadMenuPagesWithTitles() {
        MainActivity activity = start();
        RecyclerView drawer = activity.findViewById(R.id.rvDrawerItems);
        // The drawer holds ten rows and the bottom bar five items; row 0 is Main Forum and carries
        // an icon.
        assertEquals(10, drawer.getAdapter().getItemCount());
        View firstRow = drawer.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Main Forum", ((TextView) firstRow.findViewById(R.id.tvMenu)).getText().toString());
        assertTrue(((ImageView) firstRow.findViewById(R.id.ivMenu)).getDrawable() != null);
        BottomNavigationView bottom = activity.findViewById(R.id.bottomNavView);
        assertEquals(5, bottom.getMenu().size());

        // Drawer row 1 loads the events page, sets the toolbar title and selects the matching
        // bottom-bar item, so the two menus stay in step.
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://munich.expatlounge.example/events/", loaded(activity));
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
        assertEquals(R.id.menu_events, bottom.getSelectedItemId());

        // Selecting an item in the bottom bar works the other way and loads the guide page with
        // its title.
        bottom.setSelectedItemId(R.id.menu_guide);
        assertEquals("https://munich.expatlounge.example/guide-to-city/", loaded(activity));
        assertEquals("Guide to City", activity.getSupportActionBar().getTitle().toString());

        // Row 6 loads the profile page, and the test expects the fifth bottom-bar item to be left
        // unchecked.
        drawer.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("https://munich.expatlounge.example/network/profile/userprofile/", loaded(activity));
        assertFalse(bottom.getMenu().getItem(4).isChecked());
    }

    @Test
    public void recreatedScreenKeepsDrawerAndBottomBar() {
        // recreate() replaces the activity with a new instance, so the bottom bar must be wired
        // again for a selection to load a page and set the title.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        BottomNavigationView bottom = activity.findViewById(R.id.bottomNavView);
        bottom.setSelectedItemId(R.id.menu_events);
        assertEquals("https://munich.expatlounge.example/events/", loaded(activity));
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pullToRefreshReloadsAndBackGoesBackInWebView() {
        MainActivity activity = start();
        shadowOf(webView(activity)).pushEntryToHistory("https://munich.expatlounge.example/groups2/");
        // onRefresh reloads the entry pushed into the WebView history, not the start URL.
        activity.onRefresh();
        idle(4100);
        assertEquals("https://munich.expatlounge.example/groups2/", loaded(activity));

        // Once the WebView reports it can go back, the back key steps back exactly once inside it
        // and the activity stays open.
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsMenuItems() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The logout item's title carries the city name in upper case.
        assertEquals("Logout from MUNICH", toolbar.getMenu().findItem(R.id.menu_logout).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // Search puts the upper-case city name into the URL, while the news item loads the
        // configured NEWS_URL.
        assertEquals("https://MUNICH.expatlounge.example/network/search-people-or-groups", loaded(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_news);
        assertEquals(BuildConfig.NEWS_URL, loaded(activity));

        // Donate is not loaded in the WebView; it starts an intent whose data is DONATE_URL.
        shadowOf(activity).clickMenuItem(R.id.menu_donate);
        assertEquals(BuildConfig.DONATE_URL, shadowOf(activity).getNextStartedActivity().getDataString());

        activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Share starts a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT: the portal address with no trailing slash.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://munich.expatlounge.example", shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_notifications);
        // The notifications and settings items each open a dialog, told apart by a view that only
        // one of the two layouts has.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cvTone) != null);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.switchStatus) != null);
    }

    @Test
    public void signedOutUserGetsNoOptionsMenu() {
        // Clearing the MyPrefs file removes the signed-in state, and the toolbar then has no
        // logout item.
        context.getSharedPreferences("MyPrefs", 0).edit().clear().commit();
        Toolbar toolbar = start().findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.menu_logout));
    }

    @Test
    public void settingsPopupShowsVersionPushStatusAndLinks() {
        MainActivity activity = start();
        // Called with null; the popup shows the version, the push status as enabled and a visible
        // logout button.
        activity.showSettingsPopup(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Current version: 3.1.6", ((TextView) popup.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals(context.getString(R.string.enabled), ((TextView) popup.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btnLogout).getVisibility());

        // The change-settings link closes the popup and loads the push settings page.
        popup.findViewById(R.id.tvChangeSettings).performClick();
        assertFalse(popup.isShowing());
        assertEquals("https://munich.expatlounge.example/push-notifications-settings", loaded(activity));

        activity.showSettingsPopup(null);
        // The popup's logout button signs the user out just as the menu item does.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogout).performClick();
        assertFalse(PrefsUtil.isLoggedIn(context));
    }

    @Test
    public void notificationProfileIsSavedAndUsed() {
        MainActivity activity = start();
        activity.showNotificationPopup();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Tone starts as the active profile; choosing Silent hides its check mark, and Save stores
        // the choice.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ivToneActive).getVisibility());
        popup.findViewById(R.id.cvSilent).performClick();
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.ivToneActive).getVisibility());
        popup.findViewById(R.id.btnSave).performClick();
        assertEquals("silent", new PrefManager(context).getNotificationProfile());

        // A notification posted after saving goes to the silent channel, so NotificationHelper
        // reads the saved profile.
        new NotificationHelper(context).showNotification("Hi", "There", HOME);
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("silent_notification", shadowOf(manager).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void logoutForgetsProfileSessionCookiesCacheAndLogin() {
        // Saves a Facebook profile and sets a session cookie so that logout has state to clear.
        PrefsUtil.save(new FacebookProfile("fb-1", "Anna", "anna@example.org", "custom"));
        CookieManager.getInstance().setCookie(HOME, "session=abc");
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_logout);

        // Logout drops the profile, the cookies and the WebView cache, clears the signed-in flag,
        // resets the previous URL to an empty string and opens city selection.
        assertNull(PrefsUtil.get(FacebookProfile.class));
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertTrue(shadowOf(webView(activity)).wasClearCacheCalled());
        assertFalse(PrefsUtil.isLoggedIn(context));
        assertEquals("", new PrefManager(context).getPreviousUrl());
        assertEquals(CitySelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Android hands a receiver the context that registered it; Robolectric hands it its base context. */
    private static void connectivityChanged(MainActivity activity) {
        // Finds every registered receiver whose filter has CONNECTIVITY_ACTION and calls its
        // onReceive directly with the activity.
        for (ShadowApplication.Wrapper registered : shadowOf(activity.getApplication()).getRegisteredReceivers())
            if (registered.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION))
                registered.broadcastReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineStartShowsOfflineViewAndLoadsWhenBack() {
        // Started offline, the screen shows the offline layout, hides the content and loads
        // nothing; a refresh then only shows the offline toast.
        TestSupport.setOnline(context, false);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_offline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_content).getVisibility());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        activity.onRefresh();
        idle(4100);
        assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());

        // Back online, the connectivity receiver loads the login URL and shows the content again.
        TestSupport.setOnline(context, true);
        connectivityChanged(activity);
        assertEquals(loginUrl, loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_content).getVisibility());
    }

    @Test
    public void ratingPromptAfterFifthSignedInPageLoad() throws Exception {
        java.lang.reflect.Field singleton = hotchemi.android.rate.AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null); // the library keeps the first test's context
        // Backdates the install date in the library's own prefs file by eight days, so in this
        // test the prompt depends on page loads.
        context.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - Duration.ofDays(8).toMillis()).commit();
        MainActivity activity = start();
        // Before each of the five page-finished calls no dialog may exist; after the fifth call
        // the rating prompt is showing.
        for (int i = 0; i < 5; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), HOME);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appLinkOpensItsUrl() {
        // A VIEW intent for a portal page, limited to this package, must resolve to MainActivity,
        // and launching with it loads that page.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://munich.expatlounge.example/groups2/"));
        link.setPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("https://munich.expatlounge.example/groups2/", loaded(activity));
    }
}
