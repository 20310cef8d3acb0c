/*
 * Drives the main screen with banner and list ads turned on and a rate prompt every second return
 * from the player. The first test checks that the failed banner leaves the bottom layout empty,
 * that every tab navigates, and that back goes to home before it closes. The second returns from
 * the player twice and follows the app's own rate dialog to the store page.
 */
package talvotor.android.thehappybirthdaysong.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.Preferences;
import talvotor.android.thehappybirthdaysong.data.SessionData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
        TestHost.storeContent("{\"content\":\"VIDEOS\",\"showBannerAd\":true,\"showListAd\":true,"
                + "\"showAppirater\":true,\"appiraterViews\":2}");
        Preferences.getInstance(TestHost.context()).incrementSessionCount();
        main = TestHost.startMain();
    }

    @Test
    public void theFailedBannerIsDroppedAndTheTabsSwitch() {
        assertEquals(View.GONE, main.findViewById(R.id.mainProgressBar).getVisibility());
        // No child means the banner view was removed after its load failed.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.mainBottomLayout)).getChildCount());

        NavController navController = ((NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.mainNavigationFragment)).getNavController();
        // Trending appears twice, so it is also reached from home and not only in the first pass
        // through the tabs.
        int[] tabs = {R.id.recentFragment, R.id.trendingFragment, R.id.favouritesFragment, R.id.historyFragment,
                R.id.homeFragment, R.id.trendingFragment};
        for (int tab : tabs) {
            TestHost.selectTab(main, tab);
            assertEquals(tab, navController.getCurrentDestination().getId());
        }

        // Back goes up to the home tab, and closes there.
        main.onBackPressed();
        // The first back, from trending, lands on home without finishing the activity.
        assertEquals(R.id.homeFragment, navController.getCurrentDestination().getId());
        assertTrue(!main.isFinishing());
        // Reselecting home also runs the looper for 500 ms, which settles the navigation before
        // the second back.
        TestHost.selectTab(main, R.id.homeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void everySecondReturnFromThePlayerFallsBackToRateDialog() {
        returnFromPlayer();
        // A second of looper time leaves room for any delayed dialog. After one return there must
        // be none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RATE_DIALOG"));

        returnFromPlayer();
        // Play review fails here, so the app's own dialog follows.
        TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RATE_DIALOG") != null);
        // The dialog is fetched by its tag once it exists; its positive button starts the rating.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RATE_DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestHost.waitFor(() -> Preferences.getInstance(main).isAppRated());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with the app's own package id.
        assertTrue(store.getDataString().endsWith("id=talvotor.android.thehappybirthdaysong"));
    }

    private void returnFromPlayer() {
        // Opens the daily video through the same path a tap would take.
        main.onVideoClicked(SessionData.getDailyVideo(main));
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data delivers the result the way a back press from the player
        // would.
        shadowOf(main).receiveResult(player, Activity.RESULT_CANCELED, null);
    }
}
