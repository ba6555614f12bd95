/*
 * Checks that BaseException keeps its error code, cause and description, and that the code,
 * message and description survive a write to and read from a Parcel.
 */
package com.ss.android.socialbase.downloader.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseExceptionTest {

    @Test
    public void keepsCodeMessageAndCause() {
        IOException cause = new IOException("disk gone");
        BaseException e = new BaseException(1054, cause);
        e.setDescription("seek");
        assertSame(cause, e.getCause());
        // The message is built from the cause's toString behind a "[d-ex]:" prefix, and only its
        // start is compared.
        assertTrue(e.getErrorMsg().startsWith("[d-ex]:java.io.IOException: disk gone"));

        Parcel parcel = Parcel.obtain();
        e.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before CREATOR reads back what was written.
        parcel.setDataPosition(0);
        BaseException copy = BaseException.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1054, copy.getErrorCode());
        assertEquals(e.getErrorMsg(), copy.getErrorMsg());
        assertEquals("seek", copy.getDescription());
    }
}
