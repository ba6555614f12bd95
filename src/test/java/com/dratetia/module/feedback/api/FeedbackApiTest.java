/*
 * Drives FeedbackApi and UploadApi through ApiClient against a FeedbackServer started fresh for
 * each test, with an empty categories file and an uploads folder. Submitted feedback is listed
 * back page by page with the newest first. checkRead's hasNew stays true until the page holding
 * the oldest unread entry has been fetched. An uploaded image can be fetched back from its
 * returned URL, and the URL travels with the feedback. Without a local server, the upload request
 * is built for HTTPS.
 */
package com.dratetia.module.feedback.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.http.client.ApiClient;

import com.dratetia.module.feedback.model.FeedbackListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackApiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        // newFile creates an empty categories file, since no test here reads categories.
        server = new FeedbackServer(folder.newFile("categories.json"), folder.newFolder("uploads"));
        ApiClient.setBaseUrl(server.start());
    }

    @After
    public void stopServer() {
        ApiClient.setBaseUrl(null);
        server.stop();
    }

    private static String submit(FeedbackApi api, String content, String imageUrl) throws Exception {
        // Only the content and the image URL vary between calls; the second argument, "1", is the
        // category that the listing later reports. Returns the id from the response body.
        return api.submitFeedback("", "1", "11", "", content, "qq 12345", imageUrl, "v1").execute().body().getId();
    }

    @Test
    public void submittedFeedbackIsListedBackByPageNewestFirst() throws Exception {
        FeedbackApi api = ApiClient.create(FeedbackApi.class);
        // With nothing submitted yet, there is nothing new.
        assertFalse(api.checkRead().execute().body().hasNew());
        String first = submit(api, "闪退了", "");
        String second = submit(api, "下载很慢", "");
        assertTrue(api.checkRead().execute().body().hasNew());

        // The first argument is the page and the second the page size, so page 1 of size 1 holds
        // only the newest entry, the second submission.
        List<FeedbackListModel.Feedback> page1 = api.getFeedbackList("1", "1").execute().body().getData();
        assertEquals(1, page1.size());
        assertEquals(second, page1.get(0).getId());
        assertEquals("下载很慢", page1.get(0).getContent());
        // Reading page 1 alone leaves the first submission unread, so hasNew is still true.
        assertTrue(api.checkRead().execute().body().hasNew());

        List<FeedbackListModel.Feedback> page2 = api.getFeedbackList("2", "1").execute().body().getData();
        assertEquals(first, page2.get(0).getId());
        assertEquals("1", page2.get(0).getCategory());
        // Once page 2 with the first submission has been read, nothing new is left.
        assertFalse(api.checkRead().execute().body().hasNew());
        // Two entries at one per page leave page 3 empty.
        assertTrue(api.getFeedbackList("3", "1").execute().body().getData().isEmpty());
    }

    @Test
    public void anUploadedImageIsStoredAndItsUrlGoesWithTheFeedback() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        String url = ApiClient.create(UploadApi.class)
                .uploadImage(1, RequestBody.create(image, MediaType.get("image/jpeg"))).execute().body().getUrl();
        // A plain OkHttpClient, outside ApiClient, shows that the URL serves the same bytes;
        // try-with-resources closes the response.
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(image, stored.body().bytes());
        }

        FeedbackApi api = ApiClient.create(FeedbackApi.class);
        submit(api, "截图里有问题", url);
        // A page size of 10 returns the one submission with its image URL.
        assertEquals(url, api.getFeedbackList("1", "10").execute().body().getData().get(0).getImageUrl());
    }

    @Test
    public void aReleaseBuildUploadsImagesOverHttps() {
        ApiClient.setBaseUrl(null);   // no local server: the API's release host
        RequestBody image = RequestBody.create(new byte[]{1}, MediaType.get("image/jpeg"));
        // request() builds the call's request without sending it, so no network access is needed.
        assertTrue(ApiClient.create(UploadApi.class).uploadImage(1, image).request().url().isHttps());
    }
}
