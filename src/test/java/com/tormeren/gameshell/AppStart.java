/*
 * Renders one activity under the test runner so it can be looked at. When the chosen class is the
 * feedback categories screen, a local FeedbackServer starts first and ApiClient's base url is
 * pointed at it. After setup the main looper is idled, and for that screen polled until a fragment
 * shows up. The decor view is then measured and laid out at a fixed size, drawn into a bitmap and
 * saved. The server and base url are reset only after the picture is written.
 */
package com.tormeren.gameshell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.net.http.client.ApiClient;

import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.feedback.FeedbackServer;

/**
 * The start: boots the application from the manifest, launches the launcher activity (or the
 * screen named by -Dscreen=class), prints the shown view tree and writes target/screen.png.
 * Run with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen");
        // A missing or empty property falls back to the launch intent. A given name is resolved in
        // this application's own package.
        Intent intent = screen == null || screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, screen);
        // asSubclass throws if the named class is not an Activity, so a wrong screen name fails
        // here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FeedbackServer server = null;
        if (type == FeedbackIssueCategoriesActivity.class) {
            // the feedback screen lists the categories of its server: serve them locally
            server = new FeedbackServer(new File("stubs/server/feedback/categories.json"),
                    new File("target/feedback-uploads"));
            ApiClient.setBaseUrl(server.start());
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work posted to the main looper during setup before the view tree is read.
        ShadowLooper.idleMainLooper();
        // Waits only when a server was started. It runs up to 100 rounds of 50 ms, about five
        // seconds, idling the looper each round, and stops early once the fragment manager holds a
        // fragment. The cast needs that screen to be a FragmentActivity.
        for (int i = 0; server != null && i < 100 && ((FragmentActivity) activity).getSupportFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("application " + context.getClass().getName() + ", screen " + type.getName());
        print(root, "");
        // Measuring and laying out by hand at exactly 1080 by 1920 makes the view tree fill the
        // bitmap of the same size created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        // Undoes the setup made for the feedback screen, so later code starts with no base url
        // set.
        if (server != null) {
            server.stop();
            ApiClient.setBaseUrl(null);
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print no name. Names come from the resource entry names in the
        // view's own resources.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // Text views add their text in quotes. Views that are invisible or gone are marked hidden.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print depth first, each level indented two spaces more.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
