/*
 * Checks which screen a launcher start ends on under Robolectric. With no stored user it is the
 * intro screen, and its sign-in button is shown. With a user id and name in the default shared
 * preferences it is the main screen, whose tab layout has four tabs with the history title on the
 * last. setUp clears the static instance field of three SDK singletons before each test, so each
 * launch builds them against this test's application.
 */
package com.daltenia.app;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.daltenia.app.activity.IntroActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.staging.R;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.SdkManager;
import im.ananse.sdk.service.ChatController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, as Android does it: the launcher activity and whatever it hands on to. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons keep the context of the test that made them.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ChatController.class, Repository.class}) {
            // getDeclaredField throws when a class has no field named instance, so a renamed field
            // fails every test here before it runs.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The first argument is null because the field is static; setting it to null leaves
            // the next getInstance-style access to build a fresh object.
            f.set(null, null);
        }
    }

    @Test
    public void signedOutStartShowsIntro() throws Exception {
        // The test checks the type of the activity that StartApp.launch returns, so that type
        // shows which branch the start took.
        Activity screen = StartApp.launch(RuntimeEnvironment.getApplication());
        assertTrue(screen instanceof IntroActivity);
        assertTrue(screen.findViewById(R.id.signin_google_button).isShown());
    }

    @Test
    public void signedInStartShowsMainScreenWithFourTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // What the sign-in stores once the server knows the user.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("USER_ID", "alice-id").putString("USER_NAME", "alice").apply();
        // Same launch as above; only the two stored preference values differ, and they steer it to
        // the main screen.
        Activity screen = StartApp.launch(app);
        assertTrue(screen instanceof MainActivity);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // Index 3 is the fourth and last tab.
        assertEquals(app.getString(R.string.tab_name_history), tabs.getTabAt(3).getText());
    }
}
