/*
 * Wraps one private SharedPreferences file with typed getters and setters for per-user flags and
 * counters. Every instance opens the same file through the application context, so creating one
 * per call costs little and all of them see the same values. Setters use apply(), which updates
 * the in-memory values at once and writes to disk in the background. Unset keys read as false or
 * 0.
 */
package talvotor.android.thehappybirthdaysong.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's state between launches, kept in SharedPreferences.
 */
public class Preferences {

    private static final String NAME = "preferences";

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light view over the same SharedPreferences file, so every instance reads the same values.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public boolean isAppOpenFromNotification() {
        return preferences.getBoolean("appOpenFromNotification", false);
    }

    public void setAppOpenFromNotification(boolean value) {
        preferences.edit().putBoolean("appOpenFromNotification", value).apply();
    }

    public long getDailyLastDate() {
        // 0 means no date was stored yet.
        return preferences.getLong("dailyLastDate", 0L);
    }

    public void setDailyLastDate(long value) {
        preferences.edit().putLong("dailyLastDate", value).apply();
    }

    public int getDailyVideoPosition() {
        return preferences.getInt("dailyVideoPosition", 0);
    }

    public void setDailyVideoPosition(int value) {
        preferences.edit().putInt("dailyVideoPosition", value).apply();
    }

    public boolean isPrivacyPolicyAccepted() {
        return preferences.getBoolean("privacyPolicyAccepted", false);
    }

    public void setPrivacyPolicyAccepted(boolean value) {
        preferences.edit().putBoolean("privacyPolicyAccepted", value).apply();
    }

    public int getSessionCount() {
        return preferences.getInt("sessionCount", 0);
    }

    public void incrementSessionCount() {
        // Read then write: a stored 4 becomes 5, and with no value yet the default 0 becomes 1.
        preferences.edit().putInt("sessionCount", getSessionCount() + 1).apply();
    }

    public boolean isAppRated() {
        return preferences.getBoolean("appRated", false);
    }

    public void setAppRated(boolean value) {
        preferences.edit().putBoolean("appRated", value).apply();
    }
}
