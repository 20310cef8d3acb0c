/*
 * Robolectric tests that launch SplashActivity as the launcher would and follow its start-up
 * against the local backend that TestHost runs. The first test covers the whole path: loading and
 * storing the configuration, videos and images, the privacy policy dialog, the enter button and
 * the hand-off to MainActivity. The other tests stop the backend to check the retry snackbar and
 * the fallback to content stored earlier, or set preferences before launch to check the returning
 * user and the early exit after a notification. Each test waits with TestHost.waitFor on a visible
 * sign, such as the dialog or the snackbar, before it reads SessionData or Preferences, because
 * the loading finishes after launch returns.
 */
package talvotor.android.thehappybirthdaysong.presentation.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.Preferences;
import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.presentation.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
    }

    /**
     * Several tests stop the backend, and one starts it again midway, so starting it with
     * TestHost.DATA here leaves it running whatever the test did.
     */
    @After
    public void restartBackend() throws Exception {
        TestHost.startBackend(TestHost.DATA);
    }

    private static SplashActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent a launcher tap sends, and setup()
        // takes the activity through create, start, resume and visible before it is returned.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestHost.context(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchStoresTheContentAndEntersAfterThePolicy() {
        SplashActivity splash = launch();

        // The dialog appearing is the sign that loading has finished, so the stored data is read
        // only after this wait.
        TestHost.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG") != null);
        assertEquals("HIBRIDO", SessionData.getConfiguration(splash).content);
        assertEquals(8, SessionData.getVideos(splash).size());
        assertEquals(8, SessionData.getTrendingVideos(splash).size());
        assertNotNull(SessionData.getDailyVideo(splash));
        // The daily video must be the entry of the stored video list at the position Preferences
        // holds.
        assertEquals(SessionData.getVideos(splash).get(Preferences.getInstance(splash).getDailyVideoPosition())._id,
                SessionData.getDailyVideo(splash)._id);
        assertEquals(4, SessionData.getImages(splash).size());

        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The acceptance is awaited rather than asserted because it is read through Preferences
        // and may not be stored at the moment of the click.
        TestHost.waitFor(() -> Preferences.getInstance(splash).isPrivacyPolicyAccepted());

        View enter = splash.findViewById(R.id.splashButton);
        TestHost.waitFor(() -> enter.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splashLoader).getVisibility());
        enter.performClick();

        // No ad fills here, so the AppBrain stand-in's failure opens the main view.
        TestHost.waitFor(splash::isFinishing);
        // Robolectric records started activities instead of running them, so the first recorded
        // intent shows where the splash went.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After the first entry into the main view, exactly one session has been counted.
        assertEquals(1, Preferences.getInstance(splash).getSessionCount());
    }

    @Test
    public void returningUserSeesTheEnterButtonWithoutTheDialog() {
        // Set before launch so the activity sees the policy as accepted from its first check.
        Preferences.getInstance(TestHost.context()).setPrivacyPolicyAccepted(true);
        SplashActivity splash = launch();

        TestHost.waitFor(() -> splash.findViewById(R.id.splashButton).getVisibility() == View.VISIBLE);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG"));
    }

    @Test
    public void backendDownWithNoStoredVideosOffersARetryThatWorksOnceItIsUp() throws Exception {
        // An earlier launch stored the configuration but got no videos.
        SessionData.setConfiguration(TestHost.context(), TestHost.configuration("{\"content\":\"VIDEOS\",\"showSplashAd\":true}"));
        TestHost.stopBackend();
        SplashActivity splash = launch();

        // The snackbar's action button is the retry offered when loading fails.
        TestHost.waitFor(() -> splash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertNull(SessionData.getVideos(splash));

        // The backend must be up before the retry is clicked, or the retry would fail again.
        TestHost.startBackend(TestHost.DATA);
        splash.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestHost.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG") != null);
        assertEquals(8, SessionData.getVideos(splash).size());
    }

    @Test
    public void firstLaunchWithTheBackendDownOffersARetry() {
        TestHost.stopBackend();
        SplashActivity splash = launch();

        TestHost.waitFor(() -> splash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // A failed first load stores no configuration at all.
        assertNull(SessionData.getConfiguration(splash));
    }

    @Test
    public void backendDownWithStoredContentGoesOnWithoutTheNetwork() throws Exception {
        TestHost.storeContent("{\"content\":\"VIDEOS\"}");
        TestHost.stopBackend();
        SplashActivity splash = launch();

        // The dialog appears even with the backend down, so the stored content alone carries the
        // launch.
        TestHost.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY_DIALOG") != null);
        assertNotNull(SessionData.getDailyVideo(splash));
    }

    @Test
    public void launchFromANotificationClearsTheFlagAndCloses() {
        Preferences.getInstance(TestHost.context()).setAppOpenFromNotification(true);
        SplashActivity splash = launch();

        // Checked right after launch, with no wait, because the activity is already finishing once
        // setup() returns.
        assertTrue(splash.isFinishing());
        assertTrue(!Preferences.getInstance(splash).isAppOpenFromNotification());
    }
}
