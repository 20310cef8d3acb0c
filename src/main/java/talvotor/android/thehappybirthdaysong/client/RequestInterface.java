/*
 * Declares the backend's endpoints for Retrofit, which fills each {name} segment from its @Path
 * argument; getVideos("pop", cb), for example, requests /videos/pop. Each void method with a
 * Callback runs asynchronously and reports success or failure to that callback; the POSTs hand
 * back the raw Response.
 */
package talvotor.android.thehappybirthdaysong.client;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import talvotor.android.thehappybirthdaysong.model.Configuration;
import talvotor.android.thehappybirthdaysong.model.Video;

/**
 * The app's backend.
 */
public interface RequestInterface {

    @GET("/configuration/{backendId}")
    void getConfiguration(@Path("backendId") String backendId, Callback<Configuration> callback);

    @GET("/videos/{category}")
    void getVideos(@Path("category") String category, Callback<List<Video>> callback);

    @POST("/video/{videoId}/view")
    void addVideoView(@Path("videoId") String videoId, Callback<Response> callback);

    @POST("/video/{videoId}/share")
    void addVideoShare(@Path("videoId") String videoId, Callback<Response> callback);

    @POST("/video/{videoId}/like")
    void addVideoLike(@Path("videoId") String videoId, Callback<Response> callback);
}
