/*
 * Covers the Facebook first-login path and push-token registration for a user who starts signed
 * out with Munich chosen. Links and tokens are fed in directly, and the app's background work is
 * awaited with TestSupport.await. Results are checked in the records of StandIns.portal() and
 * StandIns.push() and in the MyPrefs file. The outcome of sign-in is read from the activity the
 * screen starts next.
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
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import app.dto.FacebookProfile;

import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.service.PushMessagingService;
import com.network.app.utility.CustomCity;
import com.network.app.utility.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIns;

/** The portal's background Facebook sign-in and the push registration, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {
    /**
     * The first-login link the WebView client intercepts to start the background sign-in.
     */
    private static final String FIRST_LOGIN = "https://munich.expatlounge.example/app-first-login-95658956976455-9786967078";
    private Context context;

    @Before
    public void setUp() throws Exception {
        // fresh() gives a signed-out context, and the city is set so sign-in and push records
        // carry Munich.
        context = TestSupport.fresh();
        PrefsUtil.setCity(CustomCity.MUNICH);
    }

    /**
     * Returns what the WebView client returns for the URL; true means the app handles the link
     * instead of the WebView.
     */
    private boolean clickLink(MainActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.fragment_main_webview);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void firstLoginLinkSignsInWithSavedFacebookProfile() throws Exception {
        // The munich account matches the saved profile's email and id, so sign-in succeeds.
        StandIns.portal().addFacebookAccount("munich", "ben@example.org", "fb-42");
        PrefsUtil.save(new FacebookProfile("fb-42", "Ben", "ben@example.org", "custom"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(clickLink(activity, FIRST_LOGIN));
        // Sign-in finishes off the main thread; peeking waits without consuming the intent, so the
        // next line can still pop it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefsUtil.isLoggedIn(context));
        assertEquals("ben@example.org", context.getSharedPreferences("MyPrefs", 0).getString("user_email", null));
    }

    @Test
    public void unknownFacebookProfileShowsToastAndLogsOut() throws Exception {
        // No matching account exists, so the app shows the fb_register_success toast, drops the
        // profile, stays signed out and opens city selection.
        PrefsUtil.save(new FacebookProfile("fb-7", "Eve", "eve@example.org", "custom"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(clickLink(activity, FIRST_LOGIN));
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(context.getString(R.string.fb_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(CitySelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(PrefsUtil.get(FacebookProfile.class));
        assertFalse(PrefsUtil.isLoggedIn(context));
    }

    @Test
    public void newTokenIsKeptAndRegisteredWhenSignedIn() throws Exception {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // The token is stored at once, but while signed out nothing is sent; the 300 ms sleep
        // gives a stray send time to appear before the null check.
        service.onNewToken("token-0");
        assertEquals("token-0", PrefsUtil.getFcmPrefs().getRegid());
        Thread.sleep(300);
        assertNull(StandIns.push().device(TestSupport.DEVICE_ID));

        // After sign-in a new token is stored and sent as well, and isPrefSent turns true once the
        // push record holds it.
        TestSupport.signIn(context, "anna@example.org");
        service.onNewToken("token-2");
        TestSupport.await(() -> PrefsUtil.getFcmPrefs().isPrefSent());
        assertEquals("token-2", StandIns.push().device(TestSupport.DEVICE_ID).get("regid"));
    }

    @Test
    public void startAndSettingsSwitchRegisterPushPrefs() throws Exception {
        TestSupport.signIn(context, "anna@example.org");
        PrefsUtil.getFcmPrefs().setRegid("token-1");
        // With a token stored, starting the screen registers the device with that token, the
        // upper-case city, the email and push enabled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> PrefsUtil.getFcmPrefs().isPrefSent());
        Map<String, String> device = StandIns.push().device(TestSupport.DEVICE_ID);
        assertEquals("token-1", device.get("regid"));
        assertEquals("MUNICH", device.get("city"));
        assertEquals("anna@example.org", device.get("email"));
        assertEquals("true", device.get("globalPushEnabled"));

        activity.showSettingsPopup(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((SwitchCompat) popup.findViewById(R.id.switchStatus)).setChecked(false);
        assertFalse(PrefsUtil.getFcmPrefs().isPrefSent());
        TestSupport.await(() -> PrefsUtil.getFcmPrefs().isPrefSent());
        assertEquals("false", StandIns.push().device(TestSupport.DEVICE_ID).get("globalPushEnabled"));
    }
}
