/*
 * Checks that the favourites and history tabs list exactly the stored videos, in the stored order.
 * Videos 1 and 2 are favourites and the history holds 4, 0 and 1, so the history shows a row that
 * is a favourite and a row that is not.
 */
package talvotor.android.thehappybirthdaysong.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talvotor.android.thehappybirthdaysong.R;
import talvotor.android.thehappybirthdaysong.TestHost;
import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Video;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTabsTest {

    private List<Video> videos;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.startBackend(TestHost.DATA);
        videos = TestHost.storeContent("{\"content\":\"VIDEOS\"}");
        SessionData.setFavourites(TestHost.context(), new ArrayList<>(List.of(videos.get(1), videos.get(2))));
        // Video 1 is in both lists, so one history row is also a favourite.
        SessionData.setHistory(TestHost.context(), new ArrayList<>(List.of(videos.get(4), videos.get(0), videos.get(1))));
        main = TestHost.startMain();
    }

    private static String title(RecyclerView list, int position) {
        // Works only for rows that are laid out. For an unbound position the holder is null and
        // the call throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.videoTitleTextView)).getText().toString();
    }

    @Test
    public void favouritesTabListsTheFavouritesAndOpensThemWithoutStats() {
        RecyclerView favourites = TestHost.selectTab(main, R.id.favouritesFragment);
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals(videos.get(1).title, title(favourites, 0));

        favourites.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        // With a default of false, the assertion fails if the extra is missing.
        assertTrue(player.getBooleanExtra("isFromFavourites", false));
        assertEquals(videos.get(2)._id, SessionData.currentVideo._id);
    }

    @Test
    public void historyTabListsTheWatchedVideosWithTheirLikeState() {
        RecyclerView history = TestHost.selectTab(main, R.id.historyFragment);
        assertEquals(3, history.getAdapter().getItemCount());
        // Rows follow the stored order: video 4 first, video 1 last.
        assertEquals(videos.get(4).title, title(history, 0));
        assertEquals(videos.get(1).title, title(history, 2));

        // Video 4 is not a favourite and shows ic_like; video 1 is a favourite and shows
        // ic_unlike.
        assertEquals(R.drawable.ic_like, likeIcon(history, 0));
        assertEquals(R.drawable.ic_unlike, likeIcon(history, 2));
    }

    private static int likeIcon(RecyclerView list, int position) {
        ImageView like = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videoLikeImageView);
        // Robolectric's shadow records the resource the drawable was created from, so the icon is
        // compared by resource id.
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }
}
