/*
 * Checks the snackbar and toast helpers on a CitySelectionActivity: showMessage shows a blue
 * snackbar, showError a red one, both with the given text in at most three lines, and toast shows
 * a long toast.
 */
package com.network.app.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.network.app.R;
import com.network.app.activity.CitySelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The snackbar and toast helpers. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {

    /**
     * Runs the main looper so the snackbar appears, then checks its text and line limit; the
     * snackbar's own view is two parents above the text view, and its background must be a
     * ColorDrawable or the cast throws.
     */
    private static int shown(Activity activity, String message) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals(message, text.getText().toString());
        assertEquals(3, text.getMaxLines());
        View snackbar = (View) text.getParent().getParent();
        return ((ColorDrawable) snackbar.getBackground()).getColor();
    }

    @Test
    public void messageIsBlueErrorRedToastLong() {
        Activity activity = Robolectric.buildActivity(CitySelectionActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        ExtensionsKt.showMessage(activity, root, "Saved");
        assertEquals(activity.getColor(android.R.color.holo_blue_dark), shown(activity, "Saved"));

        // A fresh activity, so findViewById finds the error snackbar's text view and not the
        // message snackbar's.
        activity = Robolectric.buildActivity(CitySelectionActivity.class).setup().get();
        ExtensionsKt.showError(activity, activity.findViewById(android.R.id.content), "Failed");
        assertEquals(activity.getColor(android.R.color.holo_red_dark), shown(activity, "Failed"));

        ExtensionsKt.toast(activity, "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
