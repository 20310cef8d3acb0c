/*
 * Stores the app's downloaded configuration and lists as Gson JSON strings in a private
 * SharedPreferences file, one key each, and parses them back on demand. Each getter parses the
 * stored string anew, so the caller gets its own objects, and changing a returned list stores
 * nothing until the matching setter runs. The static selections live only in the running process
 * and are shared by every screen that reads them. Favourites and history read as empty lists when
 * absent; the other getters return null.
 */
package talvotor.android.thehappybirthdaysong.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import talvotor.android.thehappybirthdaysong.model.Configuration;
import talvotor.android.thehappybirthdaysong.model.Image;
import talvotor.android.thehappybirthdaysong.model.Video;

/**
 * The content that the app loaded, kept as JSON in SharedPreferences so that a later launch can
 * go on without the network. Every getter reads a fresh copy. The selections of the running
 * session are static fields.
 */
public class SessionData {

    private static final String NAME = "session_data";
    public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclasses keep the element type, so Gson builds ArrayList<Video>
     * and ArrayList<Image> rather than lists of untyped maps.
     */
    private static final Type VIDEOS = new TypeToken<ArrayList<Video>>() {}.getType();
    private static final Type IMAGES = new TypeToken<ArrayList<Image>>() {}.getType();

    /**
     * Set before opening the player screens, which read it; it holds only while the process runs.
     */
    public static Video currentVideo;
    public static Image currentImage;
    public static boolean addVideoDismissed;

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Type type) {
        String json = preferences(context).getString(key, null);
        // A missing key gives null without calling Gson; otherwise Gson builds a new object graph
        // from the string.
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    private static void write(Context context, String key, Object value) {
        // apply() makes the value visible to later reads at once and writes the file in the
        // background; Gson writes a null value as the JSON text null, which reads back as null.
        preferences(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    public static Configuration getConfiguration(Context context) {
        return read(context, "configuration", Configuration.class);
    }

    public static void setConfiguration(Context context, Configuration configuration) {
        write(context, "configuration", configuration);
    }

    /** Null until a list was stored. */
    public static ArrayList<Video> getVideos(Context context) {
        return read(context, "videos", VIDEOS);
    }

    public static void setVideos(Context context, List<Video> videos) {
        write(context, "videos", videos);
    }

    public static ArrayList<Video> getTrendingVideos(Context context) {
        return read(context, "trendingVideos", VIDEOS);
    }

    public static void setTrendingVideos(Context context, List<Video> videos) {
        write(context, "trendingVideos", videos);
    }

    public static Video getDailyVideo(Context context) {
        return read(context, "dailyVideo", Video.class);
    }

    public static void setDailyVideo(Context context, Video video) {
        write(context, "dailyVideo", video);
    }

    public static ArrayList<Image> getImages(Context context) {
        return read(context, "images", IMAGES);
    }

    public static void setImages(Context context, ArrayList<Image> images) {
        write(context, "images", images);
    }

    /** Empty, never null, when nothing was liked yet. */
    public static ArrayList<Video> getFavourites(Context context) {
        ArrayList<Video> favourites = read(context, "favourites", VIDEOS);
        // A missing key yields a new empty list, which the caller may fill and pass to
        // setFavourites.
        return favourites == null ? new ArrayList<Video>() : favourites;
    }

    public static void setFavourites(Context context, ArrayList<Video> favourites) {
        write(context, "favourites", favourites);
    }

    /** The watched videos, most recent first; empty when none was watched. */
    public static ArrayList<Video> getHistory(Context context) {
        ArrayList<Video> history = read(context, "history", VIDEOS);
        return history == null ? new ArrayList<Video>() : history;
    }

    public static void setHistory(Context context, ArrayList<Video> history) {
        write(context, "history", history);
    }

    /** Whether the YouTube app, which plays the videos, is installed. */
    public static boolean isPlayerInstalled(Context context) {
        try {
            // Only the outcome matters: the lookup throws NameNotFoundException when the package
            // is absent, which maps to false.
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
