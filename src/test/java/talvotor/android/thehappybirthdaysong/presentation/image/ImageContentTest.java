/*
 * Runs the splash against two server data files to check how an image-only answer is handled. With
 * a photoset, the session holds three images and no videos, the enter button leads to the image
 * list, and a tapped photo opens its own screen. With an answer that is not a photoset, the splash
 * offers a retry and stores no images.
 */
package talvotor.android.thehappybirthdaysong.presentation.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import talvotor.android.thehappybirthdaysong.presentation.image.main.MainImageActivity;
import talvotor.android.thehappybirthdaysong.presentation.image.player.PlayerImageActivity;
import talvotor.android.thehappybirthdaysong.presentation.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageContentTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Set before any activity starts, so the splash runs with the privacy policy already
        // accepted.
        Preferences.getInstance(TestHost.context()).setPrivacyPolicyAccepted(true);
    }

    @After
    public void restoreBackend() throws Exception {
        // Switches back to the default file. Later test classes reuse whatever process is running
        // when its file matches DATA, so this gives them the data they expect.
        TestHost.startBackend(TestHost.DATA);
    }

    @Test
    public void imageOnlyContentListsThePhotosetAndOpensAPhoto() throws Exception {
        TestHost.startBackend("src/test/resources/backend/images.tsv");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        View enter = splash.findViewById(R.id.splashButton);
        TestHost.waitFor(() -> enter.getVisibility() == View.VISIBLE);
        assertEquals(3, SessionData.getImages(splash).size());
        assertNull(SessionData.getVideos(splash));
        enter.performClick();
        // The launched intent is read only after the splash starts finishing in response to the
        // click.
        TestHost.waitFor(splash::isFinishing);
        Intent mainView = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainImageActivity.class.getName(), mainView.getComponent().getClassName());

        // Built from the started intent, so it receives the same extras the splash sent.
        MainImageActivity images = Robolectric.buildActivity(MainImageActivity.class, mainView).setup().get();
        RecyclerView list = images.findViewById(R.id.imagesRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the second photo. Its view holder exists because setup() has already laid
        // out the list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(images).getNextStartedActivity();
        assertEquals(PlayerImageActivity.class.getName(), opened.getComponent().getClassName());

        PlayerImageActivity photo = Robolectric.buildActivity(PlayerImageActivity.class, opened).setup().get();
        // Cake is the title the test expects for that second photo in images.tsv.
        assertEquals("Cake", ((TextView) photo.findViewById(R.id.playerTitleTextView)).getText().toString());
    }

    @Test
    public void anAnswerThatIsNotAPhotosetOffersARetry() throws Exception {
        TestHost.startBackend("src/test/resources/backend/not-photoset.tsv");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The Material snackbar_action view exists only while a snackbar with an action is shown,
        // here the retry.
        TestHost.waitFor(() -> splash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertNull(SessionData.getImages(splash));
        // GONE rather than disabled: the enter button never appears on this path.
        assertEquals(View.GONE, splash.findViewById(R.id.splashButton).getVisibility());
    }
}
