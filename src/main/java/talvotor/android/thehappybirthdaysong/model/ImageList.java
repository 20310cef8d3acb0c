/*
 * Gson model whose photo list holds the set's Image entries.
 */
package talvotor.android.thehappybirthdaysong.model;

import java.util.ArrayList;

/**
 * The "photoset" object of a Flickr photoset response.
 */
public class ImageList {

    public String id;
    public ArrayList<Image> photo;
}
