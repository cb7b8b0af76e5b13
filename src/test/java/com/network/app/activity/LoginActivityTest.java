/*
 * Robolectric tests of LoginActivity against the StandIns portal and Graph servers. They cover
 * email sign-in success and failure, field validation, the forgot and register links, Facebook
 * sign-in for known and unknown accounts, and the offline case. setUp starts fresh, adds one
 * portal account for munich and selects Munich before building the activity. Tests that reach the
 * network wait through TestSupport.await.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import app.dto.FacebookProfile;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResults;
import com.network.app.BuildConfig;
import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.utility.CustomCity;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Context context;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.fresh();
        StandIns.portal().addAccount("munich", "anna@example.org", "secret1");
        PrefsUtil.setCity(CustomCity.MUNICH);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // Validation runs synchronously in the click handler, so field errors can be asserted
        // right after this call.
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void knownAccountSignsInAndOpensPortal() throws Exception {
        // prefSent is set to true first, so the final assertion shows that signing in cleared it.
        PrefsUtil.getFcmPrefs().setPrefSent(true);
        signIn("anna@example.org", "secret1");
        // peek leaves the intent queued, so the next line can still take it once MainActivity has
        // been started after the portal's reply.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsUtil.isLoggedIn(context));
        assertEquals("anna@example.org", context.getSharedPreferences("MyPrefs", 0).getString("user_email", null));
        String cookie = new PrefManager(context).getUserCookies().iterator().next();
        // The text from index 8 up to the first semicolon of the stored cookie must be a key in
        // the portal's sessions.
        assertTrue(cookie, StandIns.portal().sessions().containsKey(cookie.substring(8, cookie.indexOf(';'))));
        assertEquals(false, PrefsUtil.getFcmPrefs().isPrefSent());
    }

    @Test
    public void wrongPasswordShowsAlert() throws Exception {
        signIn("anna@example.org", "wrong-one");
        // A rejected sign-in shows an alert whose message view holds the invalid email or password
        // text, and no activity is started.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_invalid_email_password),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!PrefsUtil.isLoggedIn(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() {
        // An empty email is reported as required; then a malformed email and a rejected password
        // each get an error on their own field.
        signIn("", "secret1");
        assertEquals(context.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.edtEmail)).getError().toString());
        signIn("anna.example.org", "abc");
        assertEquals(context.getString(R.string.error_invalid_email),
                ((EditText) activity.findViewById(R.id.edtEmail)).getError().toString());
        assertEquals(context.getString(R.string.error_invalid_password),
                ((EditText) activity.findViewById(R.id.edtPassword)).getError().toString());
        // A null queue means the activity never created a Volley queue, so nothing was sent.
        assertNull(activity.queue);
    }

    @Test
    public void forgotAndRegisterLinksOpenPortalPages() {
        // The forgot link starts MainActivity with an intent, and building MainActivity from that
        // intent shows which portal page it loads.
        activity.findViewById(R.id.tvForgot).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forgot).setup().get();
        WebView webView = main.findViewById(R.id.fragment_main_webview);
        assertEquals("https://munich.expatlounge.example/cb-forgot-login", shadowOf(webView).getLastLoadedUrl());

        TextView register = activity.findViewById(R.id.tvRegister);
        ((Spanned) register.getText()).getSpans(0, register.length(), ClickableSpan.class)[0].onClick(register);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        webView = main.findViewById(R.id.fragment_main_webview);
        assertEquals("https://munich.expatlounge.example/app-registration-only", shadowOf(webView).getLastLoadedUrl());
    }

    /** Signs in through the SDK's LoginButton; FacebookActivity answers with a token of the Graph stand-in. */
    private void facebookSignIn(String token, String id, String email) throws Exception {
        // Registers the profile under the token, so a Graph lookup with that token finds the id,
        // name and email.
        StandIns.graph().addProfile(token, id, "Ben", email);
        activity.findViewById(R.id.btnFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // Drops the plain started-activity entry that the same launch also leaves, so later
        // getNextStartedActivity calls see only what follows the sign-in.
        shadowOf(activity).getNextStartedActivity();
        // The token carries only the email permission and the SDK's own application id.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), id, Set.of("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Delivering RESULT_OK with the SDK-format result completes the LoginButton flow as though
        // FacebookActivity had answered.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, LoginResults.success(accessToken));
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void facebookSignInSavesProfileAndSignsInToPortal() throws Exception {
        // The portal knows this Facebook id, so the profile is saved with the Graph email and the
        // portal sign-in succeeds.
        StandIns.portal().addFacebookAccount("munich", "ben@example.org", "fb-42");
        facebookSignIn("fb-token-42", "fb-42", "ben@example.org");
        assertEquals("ben@example.org", PrefsUtil.get(FacebookProfile.class).getEmail());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefsUtil.isLoggedIn(context));
    }

    @Test
    public void unknownFacebookAccountGoesToRegistration() throws Exception {
        // The portal has no account for this id, so the activity shows a toast, starts another
        // screen and stores the registration page under LOGIN_OR_REGISTER_URL, all without signing
        // in.
        facebookSignIn("fb-token-9", "fb-9", "new@example.org");
        assertEquals(context.getString(R.string.error_register_your_email), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).getNextStartedActivity();
        assertEquals("https://munich.expatlounge.example/app-registration-only", Prefs.getString(BuildConfig.LOGIN_OR_REGISTER_URL, ""));
        assertFalse(PrefsUtil.isLoggedIn(context));
    }

    @Test
    public void offlineShowsToast() {
        // The offline check happens before any request: the toast appears and no queue is ever
        // created.
        TestSupport.setOnline(context, false);
        signIn("anna@example.org", "secret1");
        assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());
        assertNull(activity.queue);
    }
}
