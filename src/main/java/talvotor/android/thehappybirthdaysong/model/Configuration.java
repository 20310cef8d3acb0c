/*
 * Holds the backend's configuration. Gson fills the fields by matching JSON keys to field names,
 * private ones included, and leaves absent flags false, counts 0 and strings null.
 */
package talvotor.android.thehappybirthdaysong.model;

/**
 * The app's configuration, as the backend serves it for the app's backend id.
 */
public class Configuration {

    /** "VIDEOS", "HIBRIDO" (videos and images), or anything else for images only. */
    public String content;

    public boolean showSplashAd;
    public boolean showBannerAd;
    public boolean showListAd;

    public boolean showAppirater;
    public int appiraterViews;

    /**
     * Private, but Gson still sets it through reflection; read it with isCrossPromoEnabled().
     */
    private boolean crossPromoEnabled;
    public String promotedAppName;
    public String promotedAppThumb;
    /** The store address that opens the promoted app. */
    public String promotedAppUrl;

    public String imageListUrl;
    public String imagesSpanishName;
    public String imagesEnglishName;

    public boolean isCrossPromoEnabled() {
        return crossPromoEnabled;
    }
}
