/*
 * Checks the home tab of the main screen after storeContent seeds the session. One test fills
 * favourites, images and the session count, then checks each home section and the link to all
 * images. It also checks that rating swaps the rate prompt for the add-content block once the home
 * is rebuilt. Another checks that the daily video card opens the player. The last serves the
 * promoted app's thumbnail from a socket it controls, fails that request only after the home view
 * is detached, and passes if the late failure throws nothing.
 */
package talvotor.android.thehappybirthdaysong.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.Preferences;
import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Image;
import talvotor.android.thehappybirthdaysong.model.Video;
import talvotor.android.thehappybirthdaysong.presentation.image.main.MainImageActivity;
import talvotor.android.thehappybirthdaysong.presentation.player.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private List<Video> videos;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
        // appiraterViews 3 pairs with the three session counts the first test adds. The promoted
        // thumbnail is requested from the shared server.
        videos = TestHost.storeContent("{\"content\":\"HIBRIDO\",\"appiraterViews\":3,\"crossPromoEnabled\":true,"
                + "\"promotedAppName\":\"Birthday Cards\",\"promotedAppThumb\":\"" + TestHost.backendUrl() + "/img/app.png\"}");
    }

    /**
     * Throws if the view is missing or has no adapter yet, so the test fails at the lookup.
     */
    private static int count(MainActivity main, int list) {
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    private static int visibility(MainActivity main, int view) {
        return main.findViewById(view).getVisibility();
    }

    @Test
    public void homeShowsTheSamplesAndTheRatePromptUntilRated() {
        // The first two videos become favourites, which the favourites section and its header
        // below count on.
        SessionData.setFavourites(TestHost.context(), new ArrayList<>(videos.subList(0, 2)));
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four empty Image objects are enough, because only their number is checked.
            images.add(new Image());
        }
        SessionData.setImages(TestHost.context(), images);
        // Three sessions reach appiraterViews 3, the count at which the test expects the rate
        // prompt.
        for (int i = 0; i < 3; i++) {
            Preferences.getInstance(TestHost.context()).incrementSessionCount();
        }
        MainActivity main = TestHost.startMain();

        // Formatted in the activity's locale short date form, the form the intro text is expected
        // to contain.
        String today = DateFormat.getDateFormat(main).format(new Date());
        assertTrue(((TextView) main.findViewById(R.id.introText)).getText().toString().contains(today));
        assertEquals(videos.get(0).title, ((TextView) main.findViewById(R.id.dailyVideoTitleTextView)).getText().toString());
        assertEquals("Birthday Cards", ((TextView) main.findViewById(R.id.dailyAppTitleTextView)).getText().toString());
        assertEquals(View.VISIBLE, visibility(main, R.id.dailyAppCardView));
        // Recent and trending show half and a quarter of the stored videos: for eight videos, 4
        // and 2.
        assertEquals(4, count(main, R.id.recentVideosRecyclerView));
        assertEquals(2, count(main, R.id.trendingVideosRecyclerView));
        assertEquals(2, count(main, R.id.favouritesVideosRecyclerView));
        assertEquals(View.VISIBLE, visibility(main, R.id.favouritesHeaderLayout));
        // Only 2 of the 4 stored images appear on the home.
        assertEquals(2, count(main, R.id.imagesRecyclerView));
        assertEquals(View.VISIBLE, visibility(main, R.id.rateLayout));
        assertEquals(View.GONE, visibility(main, R.id.addContentLayout));

        main.findViewById(R.id.imagesViewAllTextView).performClick();
        assertEquals(MainImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // One tap both records the rating and opens the store page with ACTION_VIEW.
        main.findViewById(R.id.rateButton).performClick();
        assertTrue(Preferences.getInstance(main).isAppRated());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Leaving the tab and returning rebuilds the home view, which then reads the new rated
        // flag.
        TestHost.selectTab(main, R.id.recentFragment);
        TestHost.selectTab(main, R.id.homeFragment);
        assertEquals(View.GONE, visibility(main, R.id.rateLayout));
        assertEquals(View.VISIBLE, visibility(main, R.id.addContentLayout));
    }

    @Test
    public void tapOnTheDailyVideoOpensThePlayerWithIt() {
        MainActivity main = TestHost.startMain();
        // No favourites are stored in this test, so the header stays hidden.
        assertEquals(View.GONE, visibility(main, R.id.favouritesHeaderLayout));

        main.findViewById(R.id.dailyVideoCardView).performClick();

        // The player is started for a result, so its intent comes from the for-result list, not
        // getNextStartedActivity.
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // With a default of true, the assertion fails when the extra is missing, not only when it
        // is true.
        assertFalse(player.getBooleanExtra("isFromFavourites", true));
        // The click stores the chosen video in the session before the player starts.
        assertEquals(videos.get(0)._id, SessionData.currentVideo._id);
    }

    @Test
    public void promotedAppThumbnailFailingAfterLeavingHomeIsIgnored() throws Exception {
        // The socket is bound but not answered until accept below, so the thumbnail request stays
        // pending while the tab changes.
        try (ServerSocket thumbServer = new ServerSocket(0)) {
            // Overwrites the setUp configuration; the thumbnail now points at this socket.
            TestHost.storeContent("{\"content\":\"VIDEOS\",\"crossPromoEnabled\":true,"
                    + "\"promotedAppThumb\":\"http://localhost:" + thumbServer.getLocalPort() + "/app.png\"}");
            MainActivity main = TestHost.startMain();
            View thumbnail = main.findViewById(R.id.dailyAppThumbnailImage);
            TestHost.selectTab(main, R.id.recentFragment);
            // Confirms the home view is gone before the failure is delivered.
            assertFalse(thumbnail.isAttachedToWindow());

            // The thumbnail's request fails only now, with the home view gone.
            try (Socket request = thumbServer.accept()) {
                // A 10 s read timeout makes a silent client fail the test instead of hanging it.
                request.setSoTimeout(10_000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
                // A GET carries no body, so reading up to the first empty line consumes the whole
                // request.
                while (!reader.readLine().isEmpty()) {
                    // the request's head
                }
                // An empty body with Connection: close lets the client read the full 404 and then
                // close.
                request.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                // -1 shows the client closed its side after reading the reply, so the failure has
                // reached it.
                assertEquals(-1, reader.read());
            }
            // Picasso hands the failure to the main looper after its batch delay: 2 s of its clock.
            for (int i = 0; i < 40; i++) {
                // 40 rounds of 50 ms add up to that 2 s. The test passes if the callback, now
                // aimed at a detached view, throws nothing.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        }
    }
}
