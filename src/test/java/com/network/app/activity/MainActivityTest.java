/*
 * Drives MainActivity under Robolectric as a signed-in user and follows its hand-offs to other
 * screens: the My Tasks menu into TimeTrackerActivity and back, the first-run tour, taps on
 * notifications posted by PushMessagingService, and how the WebView client tells portal links from
 * outside links. Each test builds its activities and then reads what they started from the
 * shadow's started-activity queue. It advances the paused main looper with idle so that delayed
 * posts run. Most tests mark the tour as shown first so it cannot cover the screen; only the tour
 * test leaves that flag unset.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import app.enums.MessageType;
import app.push.MessageUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.service.PushMessagingService;
import com.network.app.timetracker.TimeTrackerActivity;
import com.network.app.utility.PrefManager;
import com.network.app.utility.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced before every test by TestSupport.signedIn(), so each test starts signed in; all
     * preference reads and writes in the tests go through it.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.signedIn();
    }

    /**
     * Pops the next started intent from the shadow's queue, so every call consumes one entry; it
     * returns null when nothing more was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches the whole window's decor view, so the tour text is found wherever it is attached;
     * the result is null when no tour view exists, which the second launch in the tour test relies
     * on.
     */
    private static TextView tourText(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.tvMessage);
    }

    /**
     * Moves the main looper's clock forward by the given milliseconds and runs every task whose
     * delay falls within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void myTasksOpensTimeTrackerWhoseForcedLogoutSignsOut() {
        // Marks the tour as already shown so it cannot overlay the screen before the menu click.
        new PrefManager(context).setShowCaseShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_my_tasks);
        Intent request = next(main);
        assertEquals(TimeTrackerActivity.class.getName(), request.getComponent().getClassName());

        TimeTrackerActivity tracker = Robolectric.buildActivity(TimeTrackerActivity.class, request).setup().get();
        // forceLogout must finish the tracker; its result code and intent are then delivered to
        // the main screen by hand through receiveResult, because the two activities are built
        // separately.
        tracker.forceLogout();
        assertTrue(tracker.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(tracker).getResultCode(), shadowOf(tracker).getResultIntent());
        // MainActivity reacts to that result by opening city selection and clearing the signed-in
        // state.
        assertEquals(CitySelectionActivity.class.getName(), next(main).getComponent().getClassName());
        assertFalse(PrefsUtil.isLoggedIn(context));
    }

    @Test
    public void tourShowsOnceForSignedInUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tour step is read only after a second of looper time; it greets the user with
        // the city name in upper case.
        idle(1000);
        assertEquals(context.getString(R.string.show_case_welcome, "MUNICH"), tourText(main).getText().toString());
        // Clicks Next until showCaseQueue becomes null, with a cap of 20 clicks so a tour that
        // never ends cannot loop forever; a tour with more than 20 steps would fail the null check
        // below.
        for (int i = 0; i < 20 && main.showCaseQueue != null; i++) {
            tourText(main).getRootView().findViewById(R.id.tvNext).performClick();
            idle(1000);
        }
        // Finishing the tour clears the queue and saves the shown flag, so a second launch must
        // show no tour view at all.
        assertNull(main.showCaseQueue);
        assertTrue(new PrefManager(context).isShowCaseShown());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        assertNull(tourText(again));
    }

    @Test
    public void pushMessageNotifiesOnChosenProfileAndTapOpensItsUrl() {
        // Picks the vibrate profile, which the posted notification's channel id has to reflect.
        new PrefManager(context).setNotificationProfile("vibrate");
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // The service reads the title, message and url keys from the message's data map.
        service.onMessageReceived(new RemoteMessage.Builder("portal").addData("title", "New event")
                .addData("message", "Beer garden on Friday").addData("url", "https://munich.expatlounge.example/events/42").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("vibrate_notification", notification.getChannelId());
        assertEquals("New event", shadowOf(notification).getContentTitle().toString());

        // The saved intent of the notification's PendingIntent is what a tap would start;
        // launching MainActivity with it must load the pushed URL into the WebView.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new PrefManager(context).setShowCaseShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        WebView webView = main.findViewById(R.id.fragment_main_webview);
        assertEquals("https://munich.expatlounge.example/events/42", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tapOnPushWithoutUrlOpensPortal() {
        // Copies each entry of MessageUtil's ECHO message data into the RemoteMessage; that data
        // has no url key.
        RemoteMessage.Builder push = new RemoteMessage.Builder("portal");
        MessageUtil.buildSimpleMessage(MessageType.ECHO, "ping").getData().forEach(push::addData);
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(push.build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        new PrefManager(context).setShowCaseShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // A tap on a notification without a url still leaves the portal screen open instead of
        // finishing it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void portalLinksStayInWebViewOutsideLinksOpenBrowser() {
        new PrefManager(context).setShowCaseShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.fragment_main_webview);
        // Drains whatever the launch started, so the null check below sees only what the link
        // clicks start.
        next(main);

        // For a portal link the client returns true and loads the page in the WebView itself;
        // after six seconds of looper time no activity has been started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://munich.expatlounge.example/events/"));
        idle(6000);
        assertNull(next(main));
        assertEquals("https://munich.expatlounge.example/events/", shadowOf(webView).getLastLoadedUrl());

        // An outside link is sent out as an ACTION_VIEW intent carrying the same URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/page");
        Intent browser = next(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/page", browser.getDataString());
    }
}
