/*
 * Robolectric tests of MainActivity's WebView hooks. They call the WebViewClient, DownloadListener
 * and WebChromeClient directly instead of loading pages. Each test starts signed in for Munich
 * with the showcase marked as shown. Results are read from Robolectric shadows: started intents,
 * permission requests, dialogs, DownloadManager requests and loaded URLs.
 */
package com.network.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What MainActivity's WebView hands on: links, downloads, file and camera requests. */
@RunWith(RobolectricTestRunner.class)
public class LinkHandlingTest {
    private Context context;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.signedIn();
        // Set before the activity is built, so the stored value is already in place when
        // MainActivity starts.
        new PrefManager(context).setShowCaseShown(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.fragment_main_webview);
    }

    private boolean click(String url) {
        // Returns what shouldOverrideUrlLoading answers: true when the activity handled the URL
        // itself, false when the WebView should load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Intent started() {
        // Takes the next started intent off the shadow's queue, so each call sees a new one, or
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void schemesOpenTheirApps() {
        // mailto uses ACTION_SENDTO with the address alone as data, and the subject query moves
        // into EXTRA_SUBJECT.
        assertTrue(click("mailto:help@example.org?subject=Hi"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.org", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // tel gives ACTION_DIAL, while sms and geo are started with the URL unchanged as data.
        assertTrue(click("tel:+49891234"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(click("sms:+49891234"));
        assertEquals("sms:+49891234", started().getDataString());
        assertTrue(click("geo:48.13,11.57"));
        assertEquals("geo:48.13,11.57", started().getDataString());
        // An intent URL that names a package leads to the Play Store details page for that
        // package.
        assertTrue(click("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner", started().getDataString());
        // Some https hosts are handed to an outside app with the URL unchanged instead of loading
        // in the WebView.
        assertTrue(click("https://www.facebook.com/events/123/"));
        assertEquals("https://www.facebook.com/events/123/", started().getDataString());
        assertTrue(click("https://www.sofort.com/pay/1"));
        assertEquals("https://www.sofort.com/pay/1", started().getDataString());
    }

    @Test
    public void portalMarkersOpenPushMenuAndLogOut() {
        // The first marker URL opens a dialog holding the cvSilent view. The second signs the user
        // out and returns to city selection.
        assertTrue(click("https://munich.expatlounge.example/?openapppushnotificationmenu8974634127586869444"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cvSilent) != null);
        assertTrue(click("https://munich.expatlounge.example/bringbacktologindirectlyafterlogout34554"));
        assertFalse(PrefsUtil.isLoggedIn(context));
        assertEquals(CitySelectionActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void plainHttpPortalLinkLoadsOverHttps() {
        // The click is consumed, and idling the looper for 5100 ms lets the delayed load run; the
        // last loaded URL then uses https.
        assertTrue(click("http://munich.expatlounge.example/groups2/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals("https://munich.expatlounge.example/groups2/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fileLinkNeedsStorageThenDownloadsWithNameAndCookies() {
        String file = "https://munich.expatlounge.example/files/guide.pdf";
        // Without storage permission, the first click is consumed and WRITE_EXTERNAL_STORAGE is
        // requested. Once granted, the same click returns false and leaves the load to the
        // WebView, whose DownloadListener the test calls next.
        assertTrue(click(file));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(click(file));

        // The cookie set for the file URL must reach the headers of the download request.
        CookieManager.getInstance().setCookie(file, "session=abc");
        // Without a Content-Disposition, the title is the last path segment. With one, the
        // filename loses its directory part, so files/Report.PDF becomes Report.PDF with its case
        // kept.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "ua", null, "application/pdf", 10);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://munich.expatlounge.example/index.php?func=download&id=7",
                "ua", "attachment; filename=\"files/Report.PDF\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each onDownloadStart call adds one request in order, so index 0 is the guide and index 1
        // is the report.
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals("guide.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getRequestHeaders().toString().contains("session=abc"));
        assertEquals("Report.PDF", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());
    }

    @Test
    public void loginUrlDownloadShowsPerformancePopupOnce() {
        // A URL carrying the sign-in query is never downloaded. The first time it shows the
        // performance message dialog, a second time it shows nothing, and DownloadManager gets no
        // request.
        String login = "https://munich.expatlounge.example?option=com_jbackend&usermail=a%40b.org&passwd=x";
        shadowOf(webView).getDownloadListener().onDownloadStart(login, "ua", null, "text/html", 0);
        assertEquals(context.getString(R.string.app_performance_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(webView).getDownloadListener().onDownloadStart(login, "ua", null, "text/html", 0);
        // After the dismiss, the latest dialog is still the dismissed one, so its not showing
        // means no new dialog was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void fileChooserAsksPermissionsThenReturnsChosenFile() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // One-element arrays let the lambdas store what they receive for the assertions that
        // follow.
        Uri[][] chosen = new Uri[1][];
        // Without permissions, the chooser call returns false and requests WRITE_EXTERNAL_STORAGE
        // and CAMERA together.
        assertFalse(chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The grant here is READ_EXTERNAL_STORAGE with CAMERA, and it lets the second call return
        // true and open a chooser wrapping ACTION_GET_CONTENT.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertTrue(chrome.onShowFileChooser(webView, uris -> chosen[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returning RESULT_OK with a data URI hands it back to the callback as a one-element
        // array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1")}, chosen[0]);
    }

    @Test
    public void cameraAndMicrophoneRequestGetsWhatUserGrants() {
        String[][] granted = new String[1][];
        // A capture request from the portal origin makes the activity ask for CAMERA and
        // RECORD_AUDIO; nothing is granted or denied until the permission result arrives.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(captureRequest("https://munich.expatlounge.example", granted));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        assertNull(granted[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling runs what the result handler posted to the main looper, after which both video
        // and audio capture are granted.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}, granted[0]);

        // A request from another origin is denied at once, which shows up as an empty array.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(captureRequest("https://meet.example.org", granted));
        assertArrayEquals(new String[0], granted[0]);
    }

    /**
     * A minimal PermissionRequest that records grant and deny into granted[0], with deny as an
     * empty array, so tests can tell both apart from no answer at all (null).
     */
    private static PermissionRequest captureRequest(String origin, String[][] granted) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { granted[0] = new String[0]; }
        };
    }
}
