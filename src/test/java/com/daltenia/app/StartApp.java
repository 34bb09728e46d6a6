/*
 * Starts the app as a device would and saves what the screen shows, so it can be run by hand
 * against a running stub server. The endpoint settings are written first because the launched
 * screens read them. launch then follows the chain of activities the app starts on its own until
 * one starts nothing further of this app. That last activity's decor view is drawn into a bitmap;
 * native graphics mode makes the drawing produce real pixels. The absolute path of the image is
 * printed.
 */
package com.daltenia.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part of starting the app, with Robolectric as the device. App is
 * created from the manifest, the activity of the MAIN/LAUNCHER filter is started with the main
 * looper running, each activity it hands on to is started in turn, and the screen is written to
 * target/start.png. -Dendpoint and -Dauth, the two values the stub server prints, go into the
 * ENDPOINT_URL and AUTH_SERVER settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each property falls back to a placeholder when not given; apply updates the in-memory
        // preferences at once, so the activities started next already see the values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ENDPOINT_URL", System.getProperty("endpoint", "https://endpoint.example/api"))
                .putString("AUTH_SERVER", System.getProperty("auth", "https://sso.example"))
                .apply();
        Activity screen = launch(app);
        View root = screen.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its size is the size of the screen being
        // captured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the target directory must
        // already exist or the stream cannot be opened.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getName() + "; screen written to " + png.getAbsolutePath());
    }

    /**
     * Starts the launcher activity, then each activity of this app that the shown one starts, and
     * returns the last, which is on top. Other starts (the system's permission prompt) are left.
     */
    static Activity launch(Context app) throws ClassNotFoundException {
        // Built from the manifest's MAIN/LAUNCHER activity; if the package has none, the loop is
        // skipped and null is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running the main looper lets work the activity posted during startup, such as
            // starting the next screen, happen before its starts are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared so the loop ends unless the new activity starts another activity of this
            // app.
            intent = null;
            // Every start is drained; when several resolve to this app the last one wins, and an
            // app whose screens start each other in a cycle keeps this loop going.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                ComponentName component = started.resolveActivity(app.getPackageManager());
                // Starts that resolve to nothing, or to another package such as the permission
                // prompt, are skipped.
                if (component != null && app.getPackageName().equals(component.getPackageName())) {
                    // Setting the resolved component makes getComponent non-null when the next
                    // turn of the loop loads the class.
                    intent = started.setComponent(component);
                }
            }
        }
        return activity;
    }
}
