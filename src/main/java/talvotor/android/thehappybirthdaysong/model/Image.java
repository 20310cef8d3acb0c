/*
 * Gson model of one photo; the JSON key url_m fills image.
 */
package talvotor.android.thehappybirthdaysong.model;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of a Flickr photoset, listed with its medium size address.
 */
public class Image {

    public String title;

    @SerializedName("url_m")
    public String image;
}
