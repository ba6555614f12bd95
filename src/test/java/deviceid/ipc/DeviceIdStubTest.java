/*
 * Checks that DeviceIdStub.asInterface returns a DeviceIdProxy for a stub. Every call on that
 * proxy returns what the stub returns, including isIdSupported and a null id.
 */
package deviceid.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdStubTest {

    @Test
    public void proxyPassesEachCallToTheStub() throws Exception {
        DeviceIdStub stub = new DeviceIdStub() {
            public String getPrimaryId() {
                return "primary";
            }

            public String getSecondaryId() {
                return "secondary";
            }

            public String getTertiaryId() {
                return "tertiary";
            }

            public boolean isIdSupported() {
                return true;
            }

            public String getQuaternaryId() {
                return null;
            }

            // The stub is its own binder, so the proxy's calls come back to this object; the
            // instanceof check below shows asInterface still returns a proxy rather than the stub.
            public IBinder asBinder() {
                return this;
            }
        };
        DeviceIdService service = DeviceIdStub.asInterface(stub);
        assertTrue(service instanceof DeviceIdProxy);
        assertTrue(service.isIdSupported());
        assertEquals("primary", service.getPrimaryId());
        assertEquals("secondary", service.getSecondaryId());
        assertEquals("tertiary", service.getTertiaryId());
        // A null id comes back as null after passing through the proxy.
        assertNull(service.getQuaternaryId());
    }
}
