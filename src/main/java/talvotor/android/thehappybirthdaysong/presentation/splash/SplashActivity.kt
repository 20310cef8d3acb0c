/*
 * Runs the app's splash screen. It fetches a remote configuration, loads videos and/or images,
 * picks a daily video, makes the user accept a privacy policy, and then shows an enter button that
 * leads through an interstitial ad to the main view. The steps chain through network callbacks.
 * `getConfiguration` leads to `getVideos`, then `getDailyVideo`, then either `getImages` or
 * `getPrivacyPolicyDialog`; the images path ends in `GetImagesTask` and then
 * `getPrivacyPolicyDialog`. Lists, configuration and the daily choice are shared through
 * `SessionData` and `Preferences`. The `splashAd` field is started in parallel with the
 * configuration request, and later steps read it to decide the button delay and which ad to show.
 */
package talvotor.android.thehappybirthdaysong.presentation.splash

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.appbrain.InterstitialListener.InterstitialError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.client.ImageClient
import talvotor.android.thehappybirthdaysong.client.RequestClient
import talvotor.android.thehappybirthdaysong.data.Preferences
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Configuration
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.model.ImageList
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.privacypolicy.PrivacyPolicyDialog
import talvotor.android.thehappybirthdaysong.utils.CustomAppCompatActivity
import talvotor.android.thehappybirthdaysong.utils.Navigation
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener

import java.util.Calendar

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class SplashActivity : CustomAppCompatActivity(), PrivacyPolicyDialog.PrivacyPolicyActions {

    //
    // Attributes
    //

    var splashAd: InterstitialAd? = null
    /**
     * `splashAd` is null when ads were off at load time or when loading failed, since the listener
     * clears it. `interstitialBuilder` is kept in a field so the AppBrain listener's `onAdLoaded`
     * can call `show` on the same builder that was preloaded.
     */
    var interstitialBuilder: InterstitialBuilder? = null

    //
    // Public Methods
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        checkOpenFromNotification()

    }

    //
    // Private Methods
    //

    private fun checkOpenFromNotification() {

        // When the flag is set, the flag is cleared and the activity closes without loading
        // anything or starting any ad; the next normal launch runs the full flow.
        if (Preferences.getInstance(this).isAppOpenFromNotification) {

            Preferences.getInstance(this).isAppOpenFromNotification = false

            finish()

        } else {

            loadSplashInterstitial()

            getConfiguration()

        }

    }

    private fun loadSplashInterstitial() {

        // A missing stored configuration counts as ads enabled. This reads the configuration saved
        // on an earlier run, because `getConfiguration` is only called after this method returns.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(
                this
            )!!.showSplashAd
        ) {
            splashAd = InterstitialAd(this)
            splashAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest = AdRequest.Builder().build()
            splashAd!!.adListener = splashAdListener
            splashAd!!.loadAd(adRequest)
        }

    }

    private fun getConfiguration() {

        // Both callbacks route the same way: content "VIDEOS" or "HIBRIDO" goes to videos,
        // anything else (including no configuration) goes to images. On failure the stored
        // configuration from an earlier run decides the route.
        RequestClient.requestInterface.getConfiguration(
            getString(R.string.backendId),
            object : Callback<Configuration> {

                override fun success(configuration: Configuration?, response: Response) {

                    // A null body leaves the stored configuration untouched, but routing still
                    // uses the null local value and so goes to images.
                    if (configuration != null) {
                        SessionData.setConfiguration(this@SplashActivity, configuration)
                    }

                    if (configuration != null && (configuration.content == "VIDEOS" || configuration.content == "HIBRIDO")) {

                        getVideos()

                    } else {

                        getImages()

                    }

                }

                override fun failure(error: RetrofitError) {

                    val configuration = SessionData.getConfiguration(this@SplashActivity)

                    if (configuration != null && (configuration.content == "VIDEOS" || configuration.content == "HIBRIDO")) {

                        getVideos()

                    } else {

                        getImages()

                    }

                }
            })

    }

    //
    // Internal Methods
    //

    /**
     * Loads the video list; on failure it falls back to the stored videos or offers a retry.
     */
    internal fun getVideos() {

        // Calling this again, as the retry action does, restarts only the video stage, not the
        // configuration request.
        RequestClient.requestInterface.getVideos(
            getString(R.string.category_name),
            object : Callback<List<Video>> {

                override fun success(videos: List<Video>?, response: Response) {

                    // An empty or null list is treated the same as a network failure. The trending
                    // list gets its own mutable copy made by `toMutableList`.
                    if (videos != null && videos.isNotEmpty()) {

                        SessionData.setVideos(this@SplashActivity, videos)

                        SessionData.setTrendingVideos(
                            this@SplashActivity,
                            videos.toMutableList()
                        )

                        getDailyVideo()

                    } else {

                        handleError()

                    }

                }

                override fun failure(error: RetrofitError) {

                    handleError()

                }

                private fun handleError() {

                    // The retry Snackbar only appears when no video list was stored before.
                    // Otherwise the stored list is reused and the flow continues as if the fetch
                    // had worked.
                    if (SessionData.getVideos(this@SplashActivity) == null) {

                        Snackbar.make(
                            findViewById<View>(R.id.layoutFullscreen),
                            R.string.splashErrorMessage,
                            Snackbar.LENGTH_INDEFINITE
                        ).setDuration(Snackbar.LENGTH_INDEFINITE)
                            .setAction(
                                getString(R.string.splashErrorAction)
                            )
                            { getVideos() }
                            .setActionTextColor(resources.getColor(R.color.colorAccent))
                            .show()

                    } else {

                        getDailyVideo()

                    }

                }
            })

    }

    /**
     * Loads the list of images in the background.
     */
    private fun getImages() {

        // A new task is created on each call because an `AsyncTask` instance can only be executed
        // once.
        GetImagesTask(this).execute()

    }

    /**
     * Picks a random daily video when none was chosen yet or the day has changed.
     */
    internal fun getDailyVideo() {

        // A `dailyLastDate` of 0 means no daily video has been chosen yet, so one is picked
        // straight away.
        val currentTime = System.currentTimeMillis()

        val lastTime = Preferences.getInstance(this).dailyLastDate

        if (lastTime == 0L) {

            val listSize = SessionData.getVideos(this).size

            // `nextInt(0, listSize)` excludes the upper bound. For example, 5 videos give an index
            // from 0 to 4, which is also stored as `dailyVideoPosition`.
            var randomNumber = Random.nextInt(0, listSize)

            if (randomNumber == listSize) {
                randomNumber -= 1
            }

            Preferences.getInstance(this).dailyVideoPosition = randomNumber

            SessionData.setDailyVideo(
                this,
                SessionData.getVideos(this)[randomNumber]
            )

        } else {

            // Dates are compared by day, month and year in the device's default time zone. For
            // example, 23:59 and 00:01 the next day differ and trigger a new pick, while 08:00 and
            // 22:00 on the same date keep the current video.
            val currentCal = Calendar.getInstance()
            currentCal.timeInMillis = currentTime

            val lastCal = Calendar.getInstance()
            lastCal.timeInMillis = lastTime

            if (currentCal.get(Calendar.DAY_OF_MONTH) != lastCal.get(Calendar.DAY_OF_MONTH) || currentCal.get(
                    Calendar.MONTH
                ) != lastCal.get(Calendar.MONTH) || currentCal.get(Calendar.YEAR) != lastCal.get(
                    Calendar.YEAR
                )
            ) {

                val listSize = SessionData.getVideos(this).size

                var randomNumber = Random.nextInt(0, listSize)

                if (randomNumber == listSize) {
                    randomNumber -= 1
                }

                Preferences.getInstance(this).dailyVideoPosition = randomNumber

                SessionData.setDailyVideo(
                    this,
                    SessionData.getVideos(this)[randomNumber]
                )

            }

        }

        // The timestamp is updated on every launch, not only when a new video is picked. The next
        // comparison is therefore against the previous launch.
        Preferences.getInstance(this).dailyLastDate = currentTime


        // Only "VIDEOS" goes straight to the policy step. "HIBRIDO", or a missing configuration,
        // also loads images, and `GetImagesTask` then reaches the policy step.
        val configuration = SessionData.getConfiguration(this)

        if (configuration != null && configuration.content == "VIDEOS") {

            getPrivacyPolicyDialog()

        } else {

            getImages()

        }

    }

    /**
     * Shows the enter button if the privacy policy was accepted, otherwise shows the policy dialog.
     */
    private fun getPrivacyPolicyDialog() {

        // An earlier acceptance shows the button after 1500 ms. Otherwise the dialog is shown, and
        // its accept callback `onPrivacyPolicyAccepted` shows the button after 500 ms instead.
        if (Preferences.getInstance(this).isPrivacyPolicyAccepted) {

            getEnterButton(1500)

        } else {

            val fragment = PrivacyPolicyDialog.newInstance()

            val transaction = supportFragmentManager.beginTransaction()

            transaction.add(fragment, "PRIVACY_POLICY_DIALOG")
            // This step is reached from network and task callbacks that can fire after the
            // activity has saved its state. A plain `commit()` would then throw
            // `IllegalStateException`.
            transaction.commitAllowingStateLoss()

        }

    }

    //
    // Interface "PrivacyPolicyActions" Methods
    //

    override fun onPrivacyPolicyAccepted() {

        Preferences.getInstance(this).isPrivacyPolicyAccepted = true

        getEnterButton(500)

    }

    /**
     * Shows the enter button after the given delay, halved when the splash ad is loaded or absent.
     */
    private fun getEnterButton(milliseconds: Long) {

        // The delay is halved when the ad is already loaded or there is no ad. The full delay is
        // kept only while an ad is still loading, giving it more time. For example, 1500 becomes
        // 750, and 500 becomes 250.
        var ms = milliseconds

        if (splashAd != null) {

            if (splashAd!!.isLoaded) {
                ms /= 2
            }

        } else {
            ms /= 2
        }

        Handler().postDelayed(object : Runnable {

            override fun run() {

                findViewById<ProgressBar>(R.id.splashLoader).visibility =
                    View.GONE

                val anim = AnimationUtils.loadAnimation(
                    this@SplashActivity,
                    R.anim.default_button_background
                )

                findViewById<Button>(R.id.splashButton).startAnimation(anim)
                findViewById<Button>(R.id.splashButton).visibility =
                    View.VISIBLE
                // The click listener is attached only when the button becomes visible, so entry is
                // impossible before the delay ends.
                findViewById<Button>(R.id.splashButton).setSafeClickListener { onEnterClick() }

            }
        }, ms)

    }

    /**
     * Shows the loaded splash ad if ads are enabled. Otherwise, if ads are enabled and the splash
     * ad is not loaded, shows an AppBrain interstitial; in all other cases opens the main view.
     */
    internal fun onEnterClick() {

        // The session count goes up on each click, before any ad or navigation branch is chosen.
        Preferences.getInstance(this).incrementSessionCount()

        if (splashAd != null) {

            // There are four cases. A loaded AdMob ad with ads enabled is shown, and its
            // `onAdClosed` navigates. A loaded ad with ads now disabled navigates directly. An ad
            // not yet loaded with ads enabled falls back to AppBrain. Otherwise the app navigates
            // directly. The configuration may have changed since the ad was requested, which is
            // why it is checked again here.
            if (splashAd!!.isLoaded && (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(
                    this
                )!!.showSplashAd)
            ) {

                splashAd!!.show()

            } else if (splashAd!!.isLoaded) {

                Navigation.navigateToMainView(this)

            } else if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(
                    this
                )!!.showSplashAd
            ) {

                // The AppBrain interstitial is preloaded and shown as soon as it loads. Dismissal
                // navigates after 200 ms, and a load failure navigates at once, so each path
                // reaches the main view.
                interstitialBuilder = InterstitialBuilder.create()
                    .setListener(object : InterstitialListener {
                        override fun onAdLoaded() {

                            interstitialBuilder?.show(this@SplashActivity)

                        }

                        override fun onPresented() {

                        }

                        override fun onDismissed(clicked: Boolean) {

                            Handler().postDelayed({
                                Navigation.navigateToMainView(
                                    this@SplashActivity
                                )
                            }, 200)

                        }

                        override fun onClick() {

                        }

                        override fun onAdFailedToLoad(interstitialError: InterstitialError) {

                            Navigation.navigateToMainView(this@SplashActivity)

                        }
                    }).preload(this)

            } else {

                Navigation.navigateToMainView(this)

            }

        } else {

            // A null `splashAd` means ads were off at load time or the AdMob load failed; the
            // stored configuration then decides between AppBrain and direct navigation.
            if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this)!!.showSplashAd) {

                interstitialBuilder = InterstitialBuilder.create()
                    .setListener(object : InterstitialListener {
                        override fun onAdLoaded() {

                            interstitialBuilder?.show(this@SplashActivity)

                        }

                        override fun onPresented() {

                        }

                        override fun onDismissed(clicked: Boolean) {

                            Handler().postDelayed({
                                Navigation.navigateToMainView(
                                    this@SplashActivity
                                )
                            }, 200)

                        }

                        override fun onClick() {

                        }

                        override fun onAdFailedToLoad(interstitialError: InterstitialError) {

                            Navigation.navigateToMainView(this@SplashActivity)

                        }
                    }).preload(this)

            } else {

                Navigation.navigateToMainView(this)

            }

        }

    }

    /**
     * Back closes the splash screen with the transition from `CustomAppCompatActivity` instead of
     * the default behaviour.
     */
    override fun onBackPressed() {

        finish()
        overrideTransition()

    }

    //
    // Inner Classes
    //

    open class GetImagesTask(val context: Context) : AsyncTask<Void, Void, ArrayList<Image>>() {

        /**
         * This runs on the main thread after the background fetch. The context is cast to
         * `SplashActivity`, so the task must be created with the activity. A failed or empty
         * result shows a retry action that starts a fresh task.
         */
        override fun onPostExecute(images: ArrayList<Image>?) {
            super.onPostExecute(images)

            if (images != null && images.size != 0) {

                SessionData.setImages(context, images)

                (context as SplashActivity).getPrivacyPolicyDialog()

            } else {

                Snackbar.make(
                    (context as SplashActivity).findViewById<View>(R.id.layoutFullscreen),
                    R.string.splashErrorMessage,
                    Snackbar.LENGTH_INDEFINITE
                ).setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setAction(
                        R.string.splashErrorAction,
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                GetImagesTask(context).execute()
                            }
                        }).setActionTextColor(context.getResources().getColor(R.color.colorAccent))
                    .show()

            }

        }

        /**
         * With no stored configuration or no `imageListUrl`, this returns null before any request,
         * and `onPostExecute` then offers the retry.
         */
        override fun doInBackground(vararg voids: Void): ArrayList<Image>? {

            // Without a stored configuration there is no list to fetch, and the null result
            // offers the retry. The network fetch runs on the background thread.
            val responseText = ImageClient.getHttpResponse(
                SessionData.getConfiguration(context)?.imageListUrl ?: return null,
                context
            )

            return parseJSON(responseText)
        }

        /**
         * Converts the server response to a Java object.
         */
        private fun parseJSON(msg: String?): ArrayList<Image>? {

            // A null message, or the `ImageClient.NO_CONNECTION` marker, gives null. Otherwise the
            // object under "photoset" is mapped by Gson to `ImageList` and its photo list is
            // returned.
            val gson = Gson()

            var imageList: ImageList? = null

            var photoList: ArrayList<Image>? = null

            if (msg != null) {

                try {
                    if (msg != ImageClient.NO_CONNECTION) {


                        // A missing "photoset" key or malformed text throws `JSONException`, which
                        // is only logged. Gson mapping errors are not `JSONException`s and are
                        // caught by the outer handler instead.
                        try {

                            val jObject = JSONObject(msg)

                            imageList = gson.fromJson(
                                jObject.get("photoset").toString(),
                                ImageList::class.java
                            )

                        } catch (e: JSONException) {
                            Log.i("JSON", "Error parsing JSON data from Flickr")
                        } finally {

                            // Running this in `finally` leaves `photoList` null whenever parsing
                            // failed, because `imageList` was never assigned.
                            photoList = imageList?.photo

                        }

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

            return photoList

        }


    }

    /**
     * This property is initialized when the activity object is constructed, so it is already set
     * when `loadSplashInterstitial` runs from `onCreate`.
     */
    private val splashAdListener = object : AdListener() {

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {

            super.onAdFailedToLoad(loadAdError)

            // Clearing the field makes `getEnterButton` use the shorter delay and makes
            // `onEnterClick` take the AppBrain branch.
            splashAd = null

        }

        override fun onAdClosed() {

            super.onAdClosed()

            // Closing the AdMob ad navigates to the main view after 200 ms, as the AppBrain
            // dismissal does.
            Handler().postDelayed({
                Navigation.navigateToMainView(
                    this@SplashActivity
                )
            }, 200)

        }
    }

}
