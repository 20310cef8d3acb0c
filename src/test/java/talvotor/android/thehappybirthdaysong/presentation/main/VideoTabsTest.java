/*
 * Checks the recent and trending tabs. Each starts with the promoted app row, followed by half or
 * a quarter of the stored videos. Closing the add-video banner on one tab hides it on the other as
 * well. The tall screen lets every row be laid out, so titles read from child views cover the
 * whole list.
 */
package talvotor.android.thehappybirthdaysong.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Video;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class VideoTabsTest {

    private List<Video> videos;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
        videos = TestHost.storeContent("{\"content\":\"VIDEOS\",\"crossPromoEnabled\":true,"
                + "\"promotedAppName\":\"Birthday Cards\",\"promotedAppUrl\":\"https://example.com/cards\"}");
        main = TestHost.startMain();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Walks only attached children, and skips rows without a video title, such as the promoted
        // app row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.videoTitleTextView);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void recentShowsHalfTheVideosAndTrendingAQuarterAfterThePromotedApp() {
        RecyclerView recent = TestHost.selectTab(main, R.id.recentFragment);
        // One promoted app row plus 4 videos, which is half of eight.
        assertEquals(1 + 4, recent.getAdapter().getItemCount());
        List<String> firstHalf = new ArrayList<>();
        for (Video video : videos.subList(0, 4)) {
            firstHalf.add(video.title);
        }
        assertEquals(4, titles(recent).size());
        // Order is not checked here, only that every shown title comes from the first four videos.
        assertTrue(firstHalf.containsAll(titles(recent)));

        // Position 0 is the promoted app row.
        View app = recent.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Birthday Cards", ((TextView) app.findViewById(R.id.appTitleTextView)).getText().toString());
        app.performClick();
        assertEquals("https://example.com/cards", shadowOf(main).getNextStartedActivity().getDataString());

        RecyclerView trending = TestHost.selectTab(main, R.id.trendingFragment);
        assertEquals(1 + 2, trending.getAdapter().getItemCount());
        // Trending keeps the order: the first two videos follow the app row.
        assertEquals(List.of(videos.get(0).title, videos.get(1).title), titles(trending));

        // Adapter position 2 is the second video, videos.get(1), because the app row takes
        // position 0.
        trending.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.videoCardView).performClick();
        assertEquals(videos.get(1)._id, SessionData.currentVideo._id);
    }

    @Test
    public void closingTheAddVideoBannerHidesItOnTheOtherTabToo() {
        TestHost.selectTab(main, R.id.trendingFragment);
        // Tapping the banner starts an ACTION_SENDTO intent.
        main.findViewById(R.id.layoutAddVideo).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.imageAddVideoClose).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutAddVideo).getVisibility());

        TestHost.selectTab(main, R.id.recentFragment);
        // The banner stays hidden on the other tab, so the dismissal outlives the tab switch.
        assertEquals(View.GONE, main.findViewById(R.id.layoutAddVideo).getVisibility());
    }
}
