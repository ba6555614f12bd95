/*
 * Checks that LocationPrefs reads the city code and coordinates as strings from the
 * "cl_location_secure_pref" preferences. It also checks that a key that was never stored returns
 * the caller's default.
 */
package app.location.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationPrefsTest {

    @Test
    public void readsTheCachedCityAndCoordinatesThroughTheAppContext() {
        // apply() updates the in-memory preferences at once, so the reads below see the values
        // without waiting for the disk write.
        RuntimeEnvironment.getApplication().getSharedPreferences("cl_location_secure_pref", Context.MODE_PRIVATE)
                .edit().putString("pre_location_city_code", "310100").putString("pre_location_lat", "31.23")
                .putString("pre_location_lng", "121.47").apply();
        // No context given: the prefs come from the context the application handed to AppContextHolder.
        assertEquals("310100", LocationPrefs.getCityCode(null));
        assertEquals("31.23", LocationPrefs.getLatitude(null));
        assertEquals("121.47", LocationPrefs.getLongitude(null));
        // "pre_location_district" was never written, so the default "none" comes back.
        assertEquals("none", LocationPrefs.getString(null, "pre_location_district", "none"));
    }
}
