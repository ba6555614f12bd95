/*
 * Plain JUnit checks of the quoted SQL text SqlBuilder produces, and of SpeedEstimator's
 * bytes-per-millisecond speed measured from the sample nearest a given time.
 */
package downloader.ipc.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlBuilderAndSpeedEstimatorTest {

    @Test
    public void whereTermsAreJoinedWithAnd() {
        assertEquals("DELETE FROM \"t\" WHERE \"t\".\"a\"=? AND \"t\".\"b\"=?",
                SqlBuilder.deleteSql("t", new String[]{"a", "b"}));
        assertEquals("UPDATE \"t\" SET \"x\"=?,\"y\"=? WHERE \"t\".\"a\"=? AND \"t\".\"b\"=?",
                SqlBuilder.updateSql("t", new String[]{"x", "y"}, new String[]{"a", "b"}));
    }

    @Test
    public void speedIsBytesOverTimeSinceTheNearestSample() {
        SpeedEstimator estimator = new SpeedEstimator();
        estimator.addSample(1000, 0);
        estimator.addSample(2000, 5000);
        estimator.addSample(3000, 20000);
        // nearest to 1900 is the sample at 2000 ms with 5000 bytes
        assertEquals(15, estimator.estimateSpeed(1900, 20000));
        // Nearest to 1100 is the sample at 1000 ms with 0 bytes, and 20000 bytes over the 2000 ms
        // up to the last sample gives 10.
        assertEquals(10, estimator.estimateSpeed(1100, 20000));
        // Nearest to 3500 is the last sample itself, which leaves no time span, so the result is
        // -1.
        assertEquals(-1, estimator.estimateSpeed(3500, 20000));
    }
}
