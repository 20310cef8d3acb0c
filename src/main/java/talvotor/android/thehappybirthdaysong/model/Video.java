/*
 * Gson model of one video with its backend id, address and counters.
 */
package talvotor.android.thehappybirthdaysong.model;

public class Video {

    public String _id;
    public String title;
    public String thumbnail;
    /** A YouTube address: ".../watch?v=<id>". */
    public String url;
    public int numViews;
    public int numLikes;
    public int numShares;
}
