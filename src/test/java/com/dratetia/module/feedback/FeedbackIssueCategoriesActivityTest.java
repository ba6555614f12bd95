/*
 * Runs FeedbackIssueCategoriesActivity against a local FeedbackServer whose category list is a
 * JSON file written into a temporary folder. serve() writes that file, starts the server and
 * points ApiClient at the address it returns. open() builds the activity and pumps the main looper
 * until a fragment appears, since the result comes back off the main thread. stopServer resets the
 * base URL and stops any server still held. The cases cover a filled list with the finish
 * broadcast, an empty list, and a server that is down.
 */
package com.dratetia.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.http.client.ApiClient;

import com.dratetia.libraries.clui.tips.status.TipsDialog;
import com.fdsed.tizdzz.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackIssueCategoriesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by serve(); a test that stops its own server clears it, so stopServer only stops one
     * that is still running.
     */
    private FeedbackServer server;

    private FeedbackServer serve(String categories) throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so serve() can run only once
        // per test.
        File file = folder.newFile("categories.json");
        Files.write(file.toPath(), categories.getBytes(StandardCharsets.UTF_8));
        // The server gets the categories file and an uploads folder; start() returns the base URL
        // that ApiClient then uses.
        server = new FeedbackServer(file, folder.newFolder("uploads"));
        ApiClient.setBaseUrl(server.start());
        return server;
    }

    private static FeedbackIssueCategoriesActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackIssueCategoriesActivity.class);
        FeedbackIssueCategoriesActivity activity = Robolectric.buildActivity(FeedbackIssueCategoriesActivity.class, intent).setup().get();
        // Polls at most 200 times with a 10 ms sleep each, stopping once the fragment manager
        // holds a fragment. If none appears the loop just ends and the assertions fail.
        for (int i = 0; i < 200 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs any work posted after the fragment was added.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void stopServer() {
        // A null base URL sends ApiClient back to its default host, so later tests do not reach a
        // stopped server.
        ApiClient.setBaseUrl(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listsTheServerCategoriesAndFinishesOnTheFinishBroadcast() throws Exception {
        serve("[{\"id\":\"1\",\"name\":\"账号与登录\"},{\"id\":\"2\",\"name\":\"下载与安装\"}]");
        FeedbackIssueCategoriesActivity activity = open();

        RecyclerView list = activity.findViewById(R.id.feedback_recycler_view);
        // The two JSON entries give two items, and child 1 shows the second entry's name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("下载与安装", ((TextView) list.getChildAt(1).findViewById(R.id.feedback_category_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_alert_view).getVisibility());
        // After a successful load no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // sendBroadcastSync delivers on this thread before returning, so isFinishing can be
        // checked at once.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("receiver_finish_activity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheEmptyAlertWhenThereAreNoCategories() throws Exception {
        serve("[]");
        FeedbackIssueCategoriesActivity activity = open();

        TextView alert = activity.findViewById(R.id.feedback_alert_view);
        assertEquals(View.VISIBLE, alert.getVisibility());
        // An empty array fills the alert view with the feedback_category_empty text, while the
        // empty layout stays hidden.
        assertEquals(activity.getString(R.string.feedback_category_empty), alert.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_empty_layout).getVisibility());
    }

    @Test
    public void showsTheNetworkErrorWhenTheServerIsDown() throws Exception {
        // The server is started and stopped at once, so ApiClient points at an address where
        // nothing answers and the request fails.
        serve("[]").stop();
        // Cleared so that stopServer does not stop the same server a second time.
        server = null;
        FeedbackIssueCategoriesActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_alert_view).getVisibility());
        // The cast fails if the failure path shows any dialog other than a TipsDialog.
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.tips_error_view).getVisibility());
    }
}
