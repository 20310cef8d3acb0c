/*
 * Starts every screen change from the given activity, inside the app or out to other apps through
 * view and mail intents. Screens that show a selected video or image read it from SessionData, so
 * callers set currentVideo or currentImage first. The in-app moves call fadeTransition right after
 * startActivity or finish so the fade applies to that change.
 */
package talvotor.android.thehappybirthdaysong.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.image.main.MainImageActivity
import talvotor.android.thehappybirthdaysong.presentation.image.player.PlayerImageActivity
import talvotor.android.thehappybirthdaysong.presentation.main.MainActivity
import talvotor.android.thehappybirthdaysong.presentation.player.PlayerActivity

/**
 * Every move from one screen to another, in the app or out of it.
 */
object Navigation {

    /**
     * Passed to startActivityForResult; the caller's onActivityResult checks it to recognise the
     * player's return.
     */
    const val PLAYER_REQUEST_CODE = 1

    private const val STORE_URL = "https://play.google.com/store/apps/details?id="

    /**
     * Leaves the splash for the main view: the video tabs, or the images alone when the content
     * has no videos.
     */
    fun navigateToMainView(activity: Activity) {
        // A missing configuration or content leads to the images screen; the match is exact and
        // case-sensitive, so "videos" leads there too.
        val content = SessionData.getConfiguration(activity)?.content
        val mainView = if (content == "VIDEOS" || content == "HIBRIDO") {
            MainActivity::class.java
        } else {
            MainImageActivity::class.java
        }
        activity.startActivity(Intent(activity, mainView))
        // Finishing the caller removes it from the back stack, so back from the main view does not
        // return to it.
        activity.finish()
        fadeTransition(activity)
    }

    /**
     * Opens the player for SessionData.currentVideo; the caller learns of its return.
     */
    fun navigateToPlayerView(activity: Activity, isFromFavourites: Boolean) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("isFromFavourites", isFromFavourites)
        activity.startActivityForResult(intent, PLAYER_REQUEST_CODE)
        fadeTransition(activity)
    }

    /**
     * Opens SessionData.currentImage.
     */
    fun navigateToPlayerImageView(activity: Activity) {
        activity.startActivity(Intent(activity, PlayerImageActivity::class.java))
        fadeTransition(activity)
    }

    fun navigateToMainImageView(activity: Activity) {
        activity.startActivity(Intent(activity, MainImageActivity::class.java))
        fadeTransition(activity)
    }

    /**
     * Opens the promoted app's address from the configuration.
     */
    fun navigateToCrossPromotionView(activity: Activity) {
        // With no configuration or no promoted address it returns without starting anything.
        val url = SessionData.getConfiguration(activity)?.promotedAppUrl ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens this app's store page.
     */
    fun navigateToRateView(activity: Activity) {
        // The store address plus this app's package name, which gives its own listing.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.packageName)))
    }

    /**
     * Opens the store page of the YouTube app, which plays the videos.
     */
    fun navigateToYouTubeView(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + SessionData.YOUTUBE_PACKAGE)))
    }

    fun navigateToAddVideos(activity: Activity) {
        sendMail(activity, R.string.addVideosSubject)
    }

    fun navigateToFeedback(activity: Activity) {
        sendMail(activity, R.string.feedbackSubject)
    }

    private fun sendMail(activity: Activity, subject: Int) {
        // ACTION_SENDTO with a mailto URI offers only mail apps; the address and subject come from
        // string resources.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contactEmail)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subject))
        activity.startActivity(intent)
    }

    /**
     * The Intent that shares the video's title and address.
     */
    fun navigateToShare(activity: Activity, video: Video?): Intent {
        // Only builds the Intent; the caller starts it, for example through a chooser.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        // The text is the title, a space, then the address.
        intent.putExtra(Intent.EXTRA_TEXT, "${video?.title} ${video?.url}")
        return intent
    }
}
