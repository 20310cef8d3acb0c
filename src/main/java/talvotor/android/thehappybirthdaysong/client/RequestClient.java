/*
 * Builds one shared Retrofit adapter at class load. backend.url is read once then, so setting the
 * property later has no effect; when unset, the local default is used.
 */
package talvotor.android.thehappybirthdaysong.client;

import retrofit.RestAdapter;

/**
 * The one Retrofit adapter of the backend. Its address is the setting "backend.url" (a system
 * property), by default a backend on this machine.
 */
public class RequestClient {

    public static final String BACKEND_URL = System.getProperty("backend.url", "http://localhost:8080");

    public static final RequestInterface requestInterface = new RestAdapter.Builder()
            .setEndpoint(BACKEND_URL)
            .build()
            .create(RequestInterface.class);

    public static RequestInterface getRequestInterface() {
        return requestInterface;
    }
}
