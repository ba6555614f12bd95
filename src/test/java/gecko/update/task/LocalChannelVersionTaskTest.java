/*
 * Runs LocalChannelVersionTask as the only interceptor of a chain, over a temporary root folder
 * and the name web. It pairs each version name with a version code as a long: 7 for the folder
 * web/7. It gives 0 both for the folder named 8--pending and for 9, which has no folder.
 */
package gecko.update.task;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import sdk.core.lib.common.util.pipeline.InterceptorChains;
import sdk.core.lib.common.util.pipeline.InterceptorDefinition;

@RunWith(RobolectricTestRunner.class)
public class LocalChannelVersionTaskTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void reportsVersionCodesOfVersionFoldersAndZeroWhenUnknown() throws Exception {
        File rootDir = temp.getRoot();
        new File(rootDir, "web/7").mkdirs();
        // This folder exists but its name is not a plain number, and it still reports 0.
        new File(rootDir, "web/8--pending").mkdirs();
        InterceptorDefinition task = InterceptorDefinition.Builder.newBuilder()
                .interceptorClass(LocalChannelVersionTask.class).args(rootDir, "web").build();

        Object result = InterceptorChains.create(Collections.singletonList(task), null)
                .proceed(Arrays.asList("7", "8--pending", "9"));

        assertEquals(Arrays.asList(new Pair<>("7", 7L), new Pair<>("8--pending", 0L), new Pair<>("9", 0L)), result);
    }
}
