/*
 * Gives the Robolectric tests one shared local backend server, plus helpers that seed the session
 * and drive the main screen. The server's port, process id and data file live in JVM-wide system
 * properties, so every test class in the run sees the same process. backendUrl picks the port
 * once, startBackend launches or reuses the server, and stopBackend ends it. setUp must run first
 * in each test, because it fixes the URL and resets the session statics. storeContent and
 * startMain then replay what a launch stores and opens, and waitFor and selectTab run the main
 * looper until the UI settles.
 */
package talvotor.android.thehappybirthdaysong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;


import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import talvotor.android.thehappybirthdaysong.data.SessionData;
import talvotor.android.thehappybirthdaysong.model.Configuration;
import talvotor.android.thehappybirthdaysong.model.Video;
import talvotor.android.thehappybirthdaysong.presentation.main.MainActivity;

/**
 * The host's part in the tests: the backend stand-in of stubs/ as a process on this machine, the
 * manifest's provider, and a bounded wait that runs the main looper.
 */
public final class TestHost {

    /**
     * The data file the other tests expect. startBackend restarts the server only when asked for a
     * different file, so a test that switches files must switch back.
     */
    public static final String DATA = "stubs/backend/data.tsv";

    private TestHost() {
    }

    /** Creates what Android would before an activity runs, and clears the session's selections. */
    public static void setUp() throws IOException {
        // Called only for its side effect: the property must exist before any app code builds a
        // request from it.
        backendUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These fields are static, so a value left by an earlier test in the same class loader
        // would otherwise carry over.
        SessionData.currentVideo = null;
        SessionData.currentImage = null;
        SessionData.addVideoDismissed = false;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The backend stand-in's address: one free port for the whole run, set before the app reads it. */
    public static String backendUrl() throws IOException {
        if (System.getProperty("backend.url") == null) {
            // Port 0 lets the OS choose a free port, for example 54321. The socket closes at once
            // so the server process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("backend.url", "http://localhost:" + socket.getLocalPort());
            }
        }
        return System.getProperty("backend.url");
    }

    /** Starts the backend stand-in with the data file, unless it already serves that file. */
    public static void startBackend(String dataFile) throws IOException {
        String url = backendUrl();
        // When the same file is already served, the running process is reused, which keeps the run
        // fast when every class uses DATA.
        if (dataFile.equals(System.getProperty("backend.data"))) {
            return;
        }
        // The old process must be gone before the new one binds the same port.
        stopBackend();
        // Launches the server's source file directly with the running JVM's own java binary. For a
        // URL ending in :54321, the port argument is 54321.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String port = url.substring(url.lastIndexOf(':') + 1);
        Process process = new ProcessBuilder(java, "stubs/backend/BackendServer.java", port, dataFile)
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line or exits. With stderr merged in, a startup
        // error becomes the assertion message, and a null line means the process ended without
        // output.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // Waiting for this line means the port is bound before any test request is made.
        assertTrue("backend stand-in did not start: " + line, line != null && line.contains("listening"));
        // Kept as properties so later calls, from any test class, can find and stop this process.
        System.setProperty("backend.pid", String.valueOf(process.pid()));
        System.setProperty("backend.data", dataFile);
        // Ends the process with the JVM even if no test stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    public static void stopBackend() {
        String pid = System.getProperty("backend.pid");
        if (pid != null) {
            // If the process has already exited, the handle is empty and only the properties are
            // cleared.
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(handle -> {
                handle.destroy();
                // Waits for the exit so the port is free when startBackend binds it again.
                handle.onExit().join();
            });
            System.clearProperty("backend.pid");
            // Clearing the data file makes the next startBackend launch a new process rather than
            // reuse this one.
            System.clearProperty("backend.data");
        }
    }

    /** The videos of a category as the backend stand-in now serves them, with their counts. */
    public static List<Video> backendVideos(String category) {
        try {
            // Reads the server's current state on every call, so counts reflect updates made by
            // the app under test.
            HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl() + "/videos/" + category).openConnection();
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Arrays.asList returns a fixed-size list backed by the parsed array.
                return Arrays.asList(new Gson().fromJson(reader, Video[].class));
            }
        } catch (IOException e) {
            // Made unchecked so callers can use this inside waitFor's BooleanSupplier, which
            // cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Stores a configuration and the backend stand-in's videos, as a launch would. */
    public static List<Video> storeContent(String configurationJson) throws IOException {
        // The same list becomes the videos, the trending videos and the daily video, so tests
        // compare screen text with videos.get(0) and its neighbours. An empty answer would fail at
        // get(0).
        List<Video> videos = backendVideos("birthday");
        SessionData.setConfiguration(context(), configuration(configurationJson));
        SessionData.setVideos(context(), videos);
        SessionData.setTrendingVideos(context(), videos);
        SessionData.setDailyVideo(context(), videos.get(0));
        return videos;
    }

    public static Configuration configuration(String json) {
        // Fields missing from the JSON keep their defaults, so each test spells out only the keys
        // it needs.
        return new Gson().fromJson(json, Configuration.class);
    }

    /** Opens the main view, as the splash does, and waits for the banner's answer to show the content. */
    public static MainActivity startMain() {
        // setup() takes the activity through create, start and resume on the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work finishes off the main thread, so the looper must keep running until the content
        // turns visible.
        waitFor(() -> main.findViewById(R.id.mainContentLayout).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps a tab of the bottom navigation and returns the list it shows, if any. */
    public static RecyclerView selectTab(MainActivity main, int tab) {
        BottomNavigationView tabs = main.findViewById(R.id.mainBottomNavigationView);
        // performClick on the item view goes through the same listener as a real tap.
        tabs.findViewById(tab).performClick();
        waitFor(() -> tabs.getSelectedItemId() == tab);
        // An extra 500 ms of looper time lets the fragment transition and the list layout finish
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        // The tabs use one of two list ids. The result is null when the tab shows neither.
        return list != null ? list : main.findViewById(R.id.listRecyclerView);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after a bound. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the looper clock 50 ms and sleeps 10 ms of real time so background
        // threads can deliver their results. The bound is 500 rounds: 25 s of looper time and at
        // least 5 s of real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping; the final check still decides.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more, so a condition first met on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
