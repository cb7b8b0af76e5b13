/*
 * Launches the app under Robolectric and follows the chain of started activities. Each screen is
 * built with the intent the previous one started, until a screen starts nothing more; the visible
 * text of that last screen is then printed. The local ports served by StandIns are printed first.
 */
package com.network.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The README's start, not a test (its name keeps it out of the suite): serves the stand-ins, launches
 * the app's launcher activity under Robolectric as Android would, follows the screen it opens and
 * prints what that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        System.out.println("Stand-ins: portal on 127.0.0.1:" + StandIns.portal().port()
                + ", push server on 127.0.0.1:" + StandIns.push().port()
                + ", Graph API on 127.0.0.1:" + StandIns.graph().port());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Ends when the newest activity has started no other screen, leaving activity as the last
        // screen reached.
        while (intent != null) {
            // The class named by the intent's component is loaded by name and must be an Activity,
            // otherwise asSubclass throws.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("Started " + activity.getClass().getSimpleName());
            // getNextStartedActivity removes the intent from the queue, so each started screen is
            // built only once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so its children are never visited; visible groups
        // are walked depth first in child order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
