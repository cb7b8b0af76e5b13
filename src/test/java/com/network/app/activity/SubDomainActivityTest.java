/*
 * Drives the SubDomainActivity form. The screen starts with its German texts and answers an empty
 * sub-domain with a field error, starting nothing. Once text is entered and the second language is
 * chosen, its texts switch, and Next saves the sub-domain and language code through PrefManager
 * and opens LoginActivity.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.network.app.R;
import com.network.app.utility.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubDomainActivityTest {

    @Test
    public void emptyFieldShowsErrorElseSavesAndOpensLogin() {
        SubDomainActivity activity = Robolectric.buildActivity(SubDomainActivity.class).setup().get();
        // Idling runs posted work, such as the spinner's selection callback, before the welcome
        // and button texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.de_welcome), ((TextView) activity.findViewById(R.id.tvWelcome)).getText().toString());
        assertEquals(activity.getString(R.string.de_next), ((TextView) activity.findViewById(R.id.btnNext)).getText().toString());

        // With the field empty, Next sets the required-field error on the TextInputLayout and
        // starts no activity.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(activity.getString(R.string.error_field_required),
                ((TextInputLayout) activity.findViewById(R.id.tilSubDomain)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.edtSubDomain)).setText("acme");
        ((AppCompatSpinner) activity.findViewById(R.id.spnLanguage)).setSelection(1);
        // The spinner's selection callback is posted, so the looper idles again before the new
        // welcome text is read; position 1 saves the language code en.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.welcome_), ((TextView) activity.findViewById(R.id.tvWelcome)).getText().toString());
        activity.findViewById(R.id.btnNext).performClick();
        PrefManager prefs = new PrefManager(activity);
        assertEquals("acme", prefs.getSubDomain());
        assertEquals("en", prefs.getLanguage());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
