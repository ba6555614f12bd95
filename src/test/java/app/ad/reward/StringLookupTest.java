/*
 * Checks that StringLookup resolves a string resource by its key name to the same text the app
 * resources give, and returns null for a name that has no resource.
 */
package app.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fdsed.tizdzz.R;

@RunWith(RobolectricTestRunner.class)
public class StringLookupTest {

    @Test
    public void looksUpTheAppStringByKeyWithTheContextSetAtStart() {
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertEquals(appName, StringLookup.INSTANCE.lookup("app_name"));
        assertNull(StringLookup.INSTANCE.lookup("no_such_string_key"));
    }
}
