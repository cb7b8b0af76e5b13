/*
 * Checks PrefsUtil's last URL on fresh prefs with the city set to Berlin: with none stored,
 * getLastUrl() gives the city's home page and getLastUrl("acme", "de") a URL built from its two
 * arguments; once setLastUrl stores one, the two-argument form returns it.
 */
package com.network.app.utility;

import static org.junit.Assert.assertEquals;

import com.network.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    @Test
    public void lastUrlDefaultsToFirstMenuItemUrl() throws Exception {
        TestSupport.fresh();
        PrefsUtil.setCity(CustomCity.BERLIN);
        assertEquals("https://berlin.expatlounge.example/", PrefsUtil.getLastUrl());
        assertEquals("https://acme.teamsuite.example/de/", PrefsUtil.getLastUrl("acme", "de"));
        PrefsUtil.setLastUrl("https://berlin.expatlounge.example/events/");
        assertEquals("https://berlin.expatlounge.example/events/", PrefsUtil.getLastUrl("acme", "de"));
    }
}
