package im.ananse.sdk;

import android.app.Application;
import android.content.Intent;

import im.ananse.sdk.service.AnanseEndpointSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sync jobs against the stub server: this device (Alice) through the SDK, Bob as a peer device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncTest {
    private TwoDevices env;

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private Intent service(String action) {
        return new Intent(env.app, AnanseEndpointSyncService.class).setAction(action);
    }

    @Test
    public void signedInUserIsAuthorisedAndItsUsernameLookedUp() throws Exception {
        env.peer("bob@example.org", "bob");
        env.signIn("alice@example.org");
        env.app.startService(service("GET_USERNAME").putExtra("USER_ID", env.userId));
        assertEquals("", env.awaitLocal("ACTION_LOGIN_RESULT").getStringExtra("USER_NAME"));
    }
}
