package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.utility.CustomCity;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void knownAccountSignsInAndOpensPortal() throws Exception {
        PrefsUtil.getFcmPrefs().setPrefSent(true);
        signIn("anna@example.org", "secret1");
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsUtil.isLoggedIn(context));
        assertEquals("anna@example.org", context.getSharedPreferences("MyPrefs", 0).getString("user_email", null));
        String cookie = new PrefManager(context).getUserCookies().iterator().next();
        assertTrue(cookie, StandIns.portal().sessions().containsKey(cookie.substring(8, cookie.indexOf(';'))));
        assertEquals(false, PrefsUtil.getFcmPrefs().isPrefSent());
    }

    @Test
    public void wrongPasswordShowsAlert() throws Exception {
        signIn("anna@example.org", "wrong-one");
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_invalid_email_password),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!PrefsUtil.isLoggedIn(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() {
        signIn("", "secret1");
        assertEquals(context.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.edtEmail)).getError().toString());
        signIn("anna.example.org", "abc");
        assertEquals(context.getString(R.string.error_invalid_email),
                ((EditText) activity.findViewById(R.id.edtEmail)).getError().toString());
        assertEquals(context.getString(R.string.error_invalid_password),
                ((EditText) activity.findViewById(R.id.edtPassword)).getError().toString());
        assertNull(activity.queue);
    }

    @Test
    public void forgotAndRegisterLinksOpenPortalPages() {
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

    @Test
    public void facebookButtonStartsFacebookLogin() {
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void offlineShowsToast() {
        TestSupport.setOnline(context, false);
        signIn("anna@example.org", "secret1");
        assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());
        assertNull(activity.queue);
    }
}
