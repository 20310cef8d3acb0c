// The README's start: the host's part and no more. It creates the manifest's provider, starts the
// launcher intent under Robolectric, runs the main looper, and prints what the screen then shows,
// with the videos that the backend (the stand-in of stubs/, on this machine) served.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Video;

/**
 * Robolectric runs the app's manifest, resources and main looper inside the JVM, so the launcher
 * activity is built without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider is created before the activity starts because Picasso.get(), used by the
        // list rows, takes its context from it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Resolves the manifest's launcher rather than naming a class, so the run follows whatever
        // screen the manifest starts with.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // cast gives access to the fragment manager used below.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcherClass, launcher).setup().get();

        // The splash waits for the backend and then for its own delays: 10 s at most.
        for (int i = 0; i < 200 && !readyOrDialog(activity); i++) {
            // Advances the paused main looper's clock by 50 ms and runs the tasks that come due,
            // so the splash's posted delays elapse without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep lets work on other threads, such as backend callbacks, progress
            // between looper passes.
            Thread.sleep(10);
        }

        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Dialog windows are separate from the activity's decor view, so each showing
        // DialogFragment's dialog is printed on its own.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("== videos served by the backend");
        // Null until the app stored a list, for example when the backend never answered within the
        // wait.
        if (SessionData.getVideos(context) != null) {
            for (Video video : SessionData.getVideos(context)) {
                System.out.println(video.title + " (" + video.url + ", " + video.numViews + " views)");
            }
        }
    }

    /**
     * Ends the wait at the first of three signs: the splash button visible, a snackbar action on
     * screen, or any fragment attached.
     */
    private static boolean readyOrDialog(FragmentActivity activity) {
        View enter = activity.findViewById(talvotor.android.thehappybirthdaysong.R.id.splashButton);
        return (enter != null && enter.getVisibility() == View.VISIBLE)
                || activity.findViewById(com.google.android.material.R.id.snackbar_action) != null
                || !activity.getSupportFragmentManager().getFragments().isEmpty();
    }

    /**
     * Prints the non-empty text of every visible TextView depth-first; an invisible or gone view
     * hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
