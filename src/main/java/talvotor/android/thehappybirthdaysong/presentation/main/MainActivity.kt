/*
 * Hosts the main screen: it links the bottom navigation bar to the navigation host fragment, shows
 * an AdMob banner and interstitial, and asks the user to rate the app. onCreate sets up navigation
 * first, then loads the banner and the interstitial, then runs a rate check based on the persisted
 * session count. Each time a launched activity returns, onActivityResult increments videoCount and
 * picks at most one of three actions: the rate prompt, the loaded AdMob interstitial, or an
 * AppBrain interstitial. A null configuration from SessionData counts as ads enabled but rate
 * prompt disabled. The list click callbacks store the chosen item in SessionData before
 * navigating, so the player screens can read it from there.
 */
package talvotor.android.thehappybirthdaysong.presentation.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.Preferences
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Configuration
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.image.list.ImageListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListClickListener
import talvotor.android.thehappybirthdaysong.presentation.rate.RateDialog
import talvotor.android.thehappybirthdaysong.utils.CustomAppCompatActivity
import talvotor.android.thehappybirthdaysong.utils.Navigation

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : CustomAppCompatActivity(), VideoListClickListener, ImageListClickListener {

    // Null only when the navigation host fragment is missing, in which case loadView throws at its
    // !! call.
    private var navController: NavController? = null

    // Counts every return to this activity instance. It is not persisted, so it starts again from
    // zero when the activity is recreated.
    var videoCount = 0
    // Set to null when a load fails, which stops any reload in onAdClosed and sends later returns
    // to the AppBrain path.
    var mainAd: InterstitialAd? = null

    // Kept in a field so the listener can show the same builder once preload finishes.
    var interstitialBuilder: InterstitialBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadView()
        loadMainBanner()
        loadMainInterstitial()
        val configuration = SessionData.getConfiguration(this)
        val preferences = Preferences.getInstance(this)
        // Uses the persisted session count, so with appiraterViews 5 the prompt appears on
        // sessions 5, 10, 15 and so on.
        if (shouldShowRate(configuration, preferences.sessionCount)) {
            getRateDialog()
        }
    }

    private fun loadView() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment?
        navController = if (fragment != null) {
            fragment.navController
        } else {
            null
        }
        NavigationUI.setupWithNavController(mainBottomNavigationView, navController!!)
    }

    private fun loadMainBanner() {
        // A missing configuration still shows the banner.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this)!!.showBannerAd) {
            val adView = AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adsAdmobBanner)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView.adListener = mainBannerAdListener
            adView.loadAd(adRequest)
            // The progress bar stays visible until mainBannerAdListener reports success or
            // failure.
            mainBannerAd.addView(adView)
        } else {
            // No banner listener runs on this path, so the loading state is cleared here instead.
            mainBottomLayout.removeAllViews()
            mainProgressBar.visibility = View.GONE
            mainContentLayout.visibility = View.VISIBLE
        }
    }

    // Both outcomes reveal the content, so the screen never waits on the ad. On failure the empty
    // banner area is also removed.
    private val mainBannerAdListener: AdListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)
            mainBottomLayout.removeAllViews()
            mainProgressBar.visibility = View.GONE
            mainContentLayout.visibility = View.VISIBLE
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            mainProgressBar.visibility = View.GONE
            mainContentLayout.visibility = View.VISIBLE
        }
    }

    private fun loadMainInterstitial() {
        // showListAd also gates both interstitial paths in onActivityResult.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this)!!.showListAd) {
            mainAd = InterstitialAd(this)
            mainAd?.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest: AdRequest = AdRequest.Builder().build()
            mainAd?.adListener = mainInterstitialAdListener
            mainAd?.loadAd(adRequest)
        }
    }

    private val mainInterstitialAdListener: AdListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)
            // Nothing retries after a failure, so later returns fall back to AppBrain.
            mainAd = null
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // Reloading after close prepares the next interstitial. isLoaded stays false until
            // that load finishes.
            if (mainAd != null) {
                val adRequest: AdRequest = AdRequest.Builder().build()
                mainAd!!.loadAd(adRequest)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Counts every result, whatever its request or result code.
        videoCount++
        val configuration = SessionData.getConfiguration(this)
        // The order sets priority: a due rate prompt suppresses any ad. With appiraterViews 3 and
        // the app unrated, returns 3 and 6 prompt, while returns 1, 2, 4 and 5 go on to the ad
        // checks.
        if (shouldShowRate(configuration, videoCount)) {
            getRateDialog()
        } else if (shouldShowAd(configuration)) {
            // shouldShowAd has already checked that mainAd is non-null and loaded.
            mainAd!!.show()
        } else if (shouldShowAppbrainAd(configuration)) {
            // A new AppBrain request is built on each qualifying return and shown as soon as it
            // loads. The other callbacks do nothing.
            interstitialBuilder = InterstitialBuilder
                .create()
                .setListener(object : InterstitialListener {
                    override fun onAdLoaded() {
                        if (interstitialBuilder != null) {
                            interstitialBuilder!!.show(this@MainActivity)
                        }
                    }

                    override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError?) {}
                    override fun onPresented() {}
                    override fun onDismissed(clicked: Boolean) {}
                    override fun onClick() {}
                })
                .preload(this)
        }
    }

    private fun shouldShowRate(configuration: Configuration?, videoCount: Int): Boolean {
        val preferences = Preferences.getInstance(this)
        // appiraterViews must be nonzero because it is the divisor. The prompt is due only when
        // the count is an exact multiple of it.
        return (!preferences.isAppRated && !isFinishing && configuration != null && configuration.showAppirater
                && videoCount % configuration.appiraterViews == 0)
    }

    private fun shouldShowAd(configuration: Configuration?): Boolean {
        // A missing configuration allows the ad.
        return (mainAd != null && mainAd!!.isLoaded
                && (configuration == null || configuration.showListAd))
    }

    // AppBrain is only used when no AdMob interstitial is ready
    private fun shouldShowAppbrainAd(configuration: Configuration?): Boolean {
        // Exactly one of this check and shouldShowAd holds whenever showListAd allows ads or the
        // configuration is missing.
        return (!(mainAd != null && mainAd!!.isLoaded)
                && (configuration == null || configuration.showListAd))
    }

    private fun getRateDialog() {
        val reviewManager = ReviewManagerFactory.create(this)
        // The Play in-app review flow is tried first. The app's own RateDialog is only a fallback
        // for when the review request fails.
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo: ReviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                // The flow's completion does not reveal whether a review was left, so finishing it
                // is treated as rated, and shouldShowRate stops prompting.
                flow.addOnCompleteListener { Preferences.getInstance(this).isAppRated = true }
            } else {
                // Waits 750 ms before adding the dialog on the main looper.
                val handler = Handler()
                handler.postDelayed(
                    {
                        val dialog = RateDialog.newInstance()
                        val transaction: FragmentTransaction =
                            supportFragmentManager.beginTransaction()
                        transaction.add(dialog, "RATE_DIALOG")
                        // Allowing state loss lets the delayed add go through even if the activity
                        // state was saved during the delay.
                        transaction.commitAllowingStateLoss()
                    }, 750
                )
            }
        }
    }

    override fun onVideoClicked(video: Video) {
        SessionData.currentVideo = video
        // The second argument is true only when the favourites or history tab is selected.
        Navigation.navigateToPlayerView(
            this,
            mainBottomNavigationView != null
                    && mainBottomNavigationView.selectedItemId == R.id.favouritesFragment
                    || mainBottomNavigationView != null
                    && mainBottomNavigationView.selectedItemId == R.id.historyFragment
        )
    }

    override fun onAppClicked() {
        Navigation.navigateToCrossPromotionView(this)
    }

    override fun onBackPressed() {
        // Back on the home tab closes the activity. On any other tab it navigates up through the
        // nav graph.
        if (mainBottomNavigationView != null
            && mainBottomNavigationView.selectedItemId == R.id.homeFragment
        ) {
            finish()
            overrideTransition()
        } else {
            navController?.navigateUp()
        }
    }

    override fun onImageClicked(image: Image) {
        // Stored before navigating so the image player screen can read it from SessionData.
        SessionData.currentImage = image
        Navigation.navigateToPlayerImageView(this)
    }
}
