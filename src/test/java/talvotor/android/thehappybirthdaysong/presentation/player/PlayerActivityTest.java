/*
 * Opens the player on the first stored video and checks the result on the screen and on the shared
 * server. With the YouTube package installed, the player shows the video's id, title and view
 * count plus one. It also records the history, lists related videos, and sends the view and like
 * counts to the server, which onBackend reads back. Without the package, a store button replaces
 * the stats.
 */
package talvotor.android.thehappybirthdaysong.presentation.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Video;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private Video video;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
        List<Video> videos = TestHost.storeContent("{\"content\":\"VIDEOS\"}");
        video = videos.get(0);
        // The player takes its video from this session field, so it is set before each launch.
        SessionData.currentVideo = video;
    }

    private static void installYouTube() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // Registers the package with Robolectric's shadow package manager, so the player finds the
        // app installed.
        shadowOf(TestHost.context().getPackageManager()).installPackage(youTube);
    }

    private static PlayerActivity play() {
        // The extra is set to false, the value a launch from outside the favourites carries.
        Intent intent = new Intent(TestHost.context(), PlayerActivity.class).putExtra("isFromFavourites", false);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static Video onBackend(String id) {
        // Fetches a fresh list on every call, so the counts seen here follow the server's updates.
        for (Video video : TestHost.backendVideos("birthday")) {
            if (video._id.equals(id)) {
                return video;
            }
        }
        // A missing id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void aPlayHandsTheIdToThePlayerCountsTheViewAndKeepsTheHistory() throws Exception {
        installYouTube();
        // Read before play, because the player itself raises the count.
        int views = onBackend(video._id).numViews;
        PlayerActivity player = play();

        View screen = player.getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout).getView();
        // The test expects the fragment in the player frame to be a TextView holding the video id.
        assertEquals("hbClassic01", ((TextView) screen).getText().toString());
        assertEquals(video.title, ((TextView) player.findViewById(R.id.playerTitleTextView)).getText().toString());
        // Shown at once as the stored count plus one: 41 stored views read as 42 views.
        assertEquals((views + 1) + " views", ((TextView) player.findViewById(R.id.playerVideoViewsTextView)).getText().toString());
        assertEquals(video._id, SessionData.getHistory(player).get(0)._id);
        // 8 / 4 gives 2 related videos, a quarter of the eight in the default data.
        assertEquals(8 / 4, ((RecyclerView) player.findViewById(R.id.playerRelatedRecyclerView)).getAdapter().getItemCount());

        // The server's count rises only once the app's request arrives, so it is polled.
        TestHost.waitFor(() -> onBackend(video._id).numViews == views + 1);
    }

    @Test
    public void theLikeItemTogglesTheFavouriteAndCountsTheLike() throws Exception {
        installYouTube();
        int likes = onBackend(video._id).numLikes;
        PlayerActivity player = play();
        assertTrue(((Toolbar) player.findViewById(R.id.playerToolbar)).getMenu().findItem(R.id.share).isVisible());

        shadowOf(player).clickMenuItem(R.id.like);
        assertEquals(video._id, SessionData.getFavourites(player).get(0)._id);
        // The server counts the like asynchronously, hence waitFor.
        TestHost.waitFor(() -> onBackend(video._id).numLikes == likes + 1);

        shadowOf(player).clickMenuItem(R.id.like);
        // A second tap removes the favourite; the server's like count is not checked for a
        // decrease.
        assertTrue(SessionData.getFavourites(player).isEmpty());
    }

    @Test
    public void withoutTheYouTubeAppTheButtonOpensItsStorePage() {
        PlayerActivity player = play();

        // Without the package, the not-available layout replaces the stats.
        assertEquals(View.VISIBLE, player.findViewById(R.id.playerNotAvailableLayout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.playerStatsLayout).getVisibility());
        player.findViewById(R.id.playerNotAvailableButton).performClick();
        // The store page link ends with the YouTube package id.
        assertTrue(shadowOf(player).getNextStartedActivity().getDataString().endsWith("id=com.google.android.youtube"));
    }
}
