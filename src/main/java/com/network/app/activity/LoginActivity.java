/*
 * Runs the login screen, either validating email and password input or running the Facebook SDK
 * login, then builds a login URL through AppConfig and sends it as a Volley POST. When the
 * response contains the logged-in marker, it stores the login state, email, login URL and the
 * session cookies taken from the response headers. It then logs an analytics event, marks push
 * preferences as unsent and restarts into MainActivity on a fresh task. A failed Facebook login
 * leads to registration, and a failed email login shows a dialog. The registration and
 * forgot-password links store a city-specific URL in Prefs and open MainActivity.
 */
package com.network.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import app.dto.FacebookProfile;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.network.app.AppConfig;
import com.network.app.BuildConfig;
import com.network.app.R;
import com.network.app.model.FCMPrefs;
import com.network.app.utility.Constant;
import com.network.app.utility.NetworkManager;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;
import com.pixplicity.easyprefs.library.Prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnClickListener {
    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static flag set to true after a successful login; nothing in this class resets it, so it
     * stays true for the rest of the process.
     */
    public static boolean isPassedLogin = false;
    ScrollView scrollView;
    EditText edtEmail;
    TextInputLayout tilPassword;
    EditText edtPassword;
    Button btnSignIn;
    TextView tvForgot;
    Button btnFacebook;
    LoginButton loginButton;
    TextView tvRegister;
    ProgressBar loading;
    Group ifmGroup;

    SharedPreferences sharedpreferences;
    private CallbackManager fbCallbackManager;
    RequestQueue queue;
    StringRequest stringRequest;
    RequestQueue.RequestFinishedListener<String> requestFinishedListener;
    /**
     * The finished listener sets this when the current login request completes; onDestroy cancels
     * the request only while it is still false.
     */
    boolean isRequestFinished = false;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    private String savedUrl;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefManager = new PrefManager(this);

        // Use the taller background image on elongated screens
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Switches when height is at least 1.85 times width, e.g. 1080x2160 (2160 >= 1998)
        // qualifies while 1080x1920 (1920 < 1998) does not.
        if (displayMetrics.heightPixels >= displayMetrics.widthPixels * 1.85) {
            ImageView ivBackground = findViewById(R.id.ivBackground);
            ivBackground.setImageResource(R.drawable.img_back_login_large);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sharedpreferences = getSharedPreferences(Constant.MY_PREFS, Context.MODE_PRIVATE);

        scrollView = findViewById(R.id.scrollView);
        edtEmail = findViewById(R.id.edtEmail);
        tilPassword = findViewById(R.id.tilPassword);
        edtPassword = findViewById(R.id.edtPassword);
        btnSignIn = findViewById(R.id.btnSignIn);
        tvForgot = findViewById(R.id.tvForgot);
        // Html.fromHtml renders any markup inside the string resource into styled text.
        Spanned spannedText = Html.fromHtml(getString(R.string.forgot_your_password));
        tvForgot.setText(spannedText);
        btnSignIn.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        btnFacebook = findViewById(R.id.btnFacebook);
        loginButton = findViewById(R.id.loginButton);
        tvRegister = findViewById(R.id.tvRegister);
        loading = findViewById(R.id.loading);
        ifmGroup = findViewById(R.id.ifmGroup);
        ifmGroup.setVisibility(View.VISIBLE);

        fbCallbackManager = CallbackManager.Factory.create();
        String line1 = getString(R.string.register_message_1);
        String line2 = getString(R.string.register_message_2);
        // Joins the two lines with one space. The spans start at line1.length() + 1, just after
        // that space, so only line2 becomes the bold clickable part. E.g. lines of 10 and 8
        // characters give a 19-character string with spans covering 11 to 19.
        SpannableString spannableString = new SpannableString(line1 + ' ' + line2);
        ClickableSpan registerClickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colors the link and turns off the underline that ClickableSpan would otherwise
                // draw.
                ds.setColor(ContextCompat.getColor(LoginActivity.this, R.color.text_primary_dark));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                redirectToRegistration();
            }
        };
        spannableString.setSpan(registerClickSpan, line1.length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), line1.length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRegister.setText(spannableString);
        // Without a LinkMovementMethod the ClickableSpan never receives taps.
        tvRegister.setMovementMethod(new LinkMovementMethod());

        btnFacebook.setOnClickListener(this);
        // Logging out any existing Facebook session first means each login here runs a fresh SDK
        // login instead of reusing a cached token.
        LoginManager.getInstance().logOut();
        // The email permission is needed because readFacebookData reads the email field and throws
        // JSONException without it.
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog covers the asynchronous Graph me request, and the request's callback
                // dismisses it before doing anything else.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Retrieving data...");
                progressDialog.show();
                Log.d(TAG, "access token received");
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            progressDialog.dismiss();
                            Log.d(TAG, "facebook response: " + response.toString());
                            // Only a non-null profile with no Graph error goes on to login.
                            // Otherwise the Facebook session is dropped and the toast tells
                            // offline apart from other failures.
                            if (object != null && response.getError() == null) {
                                Log.d(TAG, "facebook json object: " + object.toString());
                                readFacebookData(object);
                            } else {
                                LoginManager.getInstance().logOut();
                                if (!NetworkManager.isOnline(LoginActivity.this)) {
                                    Toast.makeText(LoginActivity.this, getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Gender is requested here, but readFacebookData never reads it.
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "facebook error: " + exception);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login screen's result to the callback manager, which is what
        // triggers onSuccess, onCancel or onError above.
        if (fbCallbackManager != null)
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a FacebookProfile from the Graph response, saves it, then builds the Facebook login
     * URL from the stored city and device id. getString throws when a field is missing, e.g. when
     * email was not granted. In that case the stack trace is printed and no login request is sent.
     */
    private void readFacebookData(JSONObject object) {
        try {
            String id = object.getString("id");
            String email = object.getString("email");
            String username = object.getString("name");
            Log.d(TAG, "facebook id: " + id);
            FacebookProfile facebookProfile = new FacebookProfile(id, username, email, "custom");
            PrefsUtil.save(facebookProfile);
            savedUrl = AppConfig.getIfmFbCookieUrl(facebookProfile, PrefsUtil.getDeviceId(), PrefsUtil.getCity().name().toLowerCase());
            if (NetworkManager.isOnline(this)) {
                loginRequest(email, savedUrl);
            } else {
                Toast.makeText(this, getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        boolean cancel = false;
        View focusView = null;
        switch (v.getId()) {
            case R.id.btnFacebook:
                loginButton.performClick();
                break;
            case R.id.btnSignIn:
                String email = edtEmail.getText().toString();
                String password = edtPassword.getText().toString();

                // Password is checked before email, so when both fail both errors are shown but
                // the email field gets focus, since it is assigned last.
                if (TextUtils.isEmpty(password)) {
                    edtPassword.setError(getString(R.string.error_field_required));
                    focusView = edtPassword;
                    cancel = true;
                } else if (!isPasswordValid(password)) {
                    edtPassword.setError(getString(R.string.error_invalid_password));
                    focusView = edtPassword;
                    cancel = true;
                }
                if (TextUtils.isEmpty(email)) {
                    edtEmail.setError(getString(R.string.error_field_required));
                    focusView = edtEmail;
                    cancel = true;
                } else if (!isEmailValid(email)) {
                    edtEmail.setError(getString(R.string.error_invalid_email));
                    focusView = edtEmail;
                    cancel = true;
                }

                if (cancel) {
                    // focusView is non-null here because every branch that sets cancel also sets
                    // it.
                    focusView.requestFocus();
                } else {
                    //hide soft keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The URL, password included, is built before the offline check, so when
                    // offline nothing is sent and only a toast appears.
                    savedUrl = AppConfig.getIfmCookieUrl(email, password, PrefsUtil.getDeviceId(), PrefsUtil.getCity().name().toLowerCase());
                    if (NetworkManager.isOnline(this)) {
                        loginRequest(email, savedUrl);
                    } else {
                        Toast.makeText(this, getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.tvForgot:
                redirectToForgotPassword();
                break;
        }
    }

    private boolean isPasswordValid(String password) {
        // Accepts five or more characters, e.g. "abcd" (4) is rejected and "abcde" (5) passes.
        return password.length() > 4;
    }

    private boolean isEmailValid(String email) {
        // Only checks for an @ sign, so "a@" passes and the server decides the rest.
        return email.contains("@");
    }

    /**
     * Hides the form, shows the spinner and POSTs to url on a queue that is created on first use
     * and reused for later attempts. Volley calls parseNetworkResponse on a network thread, where
     * cookies are stored. The listener then runs on the main thread and decides success by looking
     * for the logged-in marker in the body. On success the email argument is saved; for Facebook
     * logins it is the profile email.
     */
    private void loginRequest(String email, String url) {
        scrollView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Reset for each new request so onDestroy cancels it if the activity is destroyed first.
        isRequestFinished = false;
        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.d(TAG, "login response: " + response);
            // Success is a substring match on the body, not the HTTP status, so a 200 response
            // without the marker takes the failure branch.
            if (response.contains(Constant.LOGGED_IN)) {
                // If the activity is finishing, nothing is saved or started; a Facebook session is
                // logged out instead.
                if (!isFinishing()) {
                    new PrefManager(this).setLoginReminderCount(-1);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(Constant.LOGIN_KEY, Constant.LOGGED_IN);
                    editor.putString(Constant.USER_EMAIL, email);
                    editor.apply();
                    isPassedLogin = true;
                    // Stores the login URL under the shared LOGIN_OR_REGISTER_URL key, which the
                    // registration and forgot-password links overwrite with their own page
                    // address.
                    Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, url);
                    Bundle bundle = new Bundle();
                    bundle.putString("platform", "android");
                    bundle.putString("city", PrefsUtil.getCity().name().toLowerCase());
                    // A Facebook login is recognized only by the fbid parameter that
                    // getIfmFbCookieUrl adds.
                    if (url != null && url.contains("fbid")) {
                        bundle.putString("type", "facebook");
                    } else {
                        bundle.putString("type", "email");
                    }
                    firebaseAnalytics.logEvent("login", bundle);
                    // prepare for the sending PRefs to the server
                    FCMPrefs fcmPrefs = PrefsUtil.getFcmPrefs();
                    fcmPrefs.setPrefSent(false);
                    PrefsUtil.save(fcmPrefs);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK combined with CLEAR_TASK clears this activity and everything else
                    // in the task, so Back from MainActivity cannot return to the login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    if (url != null && url.contains("fbid")) {
                        LoginManager.getInstance().logOut();
                    }
                }
            } else {
                if (!isFinishing()) {
                    scrollView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // A rejected Facebook login ends the Facebook session, shows a toast and opens
                    // the registration page, while a rejected email login only shows a dialog.
                    if (url != null && url.contains("fbid")) {
                        LoginManager.getInstance().logOut();
                        Toast.makeText(this, getString(R.string.error_register_your_email), Toast.LENGTH_SHORT).show();
                        redirectToRegistration();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.alert_title)
                                .setMessage(R.string.error_invalid_email_password)
                                .setPositiveButton(R.string.alert_button, (dialog, which) -> dialog.cancel())
                                .show();
                    }
                } else {
                    if (url != null && url.contains("fbid")) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        }, error -> {
            // Network and HTTP errors arrive here. This path logs out of Facebook even for email
            // logins and restores the form first, showing the toast only if the activity is still
            // alive.
            error.printStackTrace();
            if (error.getMessage() != null)
                Log.d(TAG, "login error: " + error.getMessage());
            scrollView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            LoginManager.getInstance().logOut();
            if (!isFinishing())
                Toast.makeText(LoginActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Store the session cookies of a successful response
                if (response.statusCode == 200 ) {
                    Set<String> cookies = new HashSet<>();
                    List<Header> headers = response.allHeaders;
                    for (Header header : headers) {
                        if (header.getName().equals("Set-Cookie")) {
                            cookies.add(header.getValue());
                        }
                    }
                    prefManager.setUserCookies(cookies);
                }
                return super.parseNetworkResponse(response);
            }
        };
        Log.d(TAG, "login request created");
        // Matches only the request currently held in stringRequest, so an earlier request
        // finishing does not mark a newer one as done.
        requestFinishedListener = request -> {
            if (request.equals(stringRequest)) {
                isRequestFinished = true;
            }
        };
        queue.addRequestFinishedListener(requestFinishedListener);
        queue.add(stringRequest);
    }

    private void redirectToRegistration() {
        // Rewrites the domain fragment in REGISTER_URL into an https address on the stored city's
        // lowercase subdomain and stores it under LOGIN_OR_REGISTER_URL. MainActivity is opened
        // without clearing the task, so Back returns here.
        Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, BuildConfig.REGISTER_URL.replace(".expatlounge.example/", "https://"+ PrefsUtil.getCity().name().toLowerCase() + ".expatlounge.example/"));
        startActivity(new Intent(this, MainActivity.class));
    }

    private void redirectToForgotPassword() {
        // Applies the same rewrite to FORGOT_PASSWORD_URL. Both share the key with the stored
        // login URL, so whichever is written last wins.
        Prefs.putString(BuildConfig.LOGIN_OR_REGISTER_URL, BuildConfig.FORGOT_PASSWORD_URL.replace(".expatlounge.example/", "https://"+ PrefsUtil.getCity().name().toLowerCase() + ".expatlounge.example/"));
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished login so its callbacks do not run against a destroyed activity,
        // then detaches the listener and stops the queue. A non-null listener implies a non-null
        // queue, since loginRequest creates the queue before the listener.
        if (stringRequest != null && !isRequestFinished)
            stringRequest.cancel();
        if (requestFinishedListener != null)
            queue.removeRequestFinishedListener(requestFinishedListener);
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    private void printKeyHash() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
