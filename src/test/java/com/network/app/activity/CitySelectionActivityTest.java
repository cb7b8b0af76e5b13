/*
 * Robolectric test of the city grid. From a fresh state it checks the default cities, taps the
 * logo to reveal extra ones, and checks that choosing a city stores it and opens LoginActivity.
 */
package com.network.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.network.app.R;
import com.network.app.TestSupport;
import com.network.app.utility.CustomCity;
import com.network.app.utility.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CitySelectionActivityTest {

    /**
     * Scrolling and then idling the main looper for 100 ms lets the RecyclerView lay out the
     * holder at that position; for a position that has not been laid out,
     * findViewHolderForAdapterPosition returns null.
     */
    private static String cityAt(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCityName)).getText().toString();
    }

    @Test
    public void eightLogoTapsAddHiddenCitiesAndTapStoresCity() throws Exception {
        TestSupport.fresh();
        CitySelectionActivity activity = Robolectric.buildActivity(CitySelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvCityGrid);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("SAIGON", cityAt(grid, 5));

        // Seven taps leave the grid at eight cities. The eighth tap adds two, giving ten, and the
        // added entries move SAIGON away from position 5.
        for (int i = 0; i < 7; i++)
            activity.findViewById(R.id.ivLogo).performClick();
        assertEquals(8, grid.getAdapter().getItemCount());
        activity.findViewById(R.id.ivLogo).performClick();
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("TESTMUNICH", cityAt(grid, 9));
        assertEquals("NHA TRANG", cityAt(grid, 5));

        // After the reveal, position 5 is NHA TRANG, so tapping it stores CustomCity.NHATRANG.
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(CustomCity.NHATRANG, PrefsUtil.getCity());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
