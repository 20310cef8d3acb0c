/*
 * Plays the video stored in SessionData.currentVideo in an embedded YouTube player fragment, shows
 * its stats and a shuffled sample of other stored videos, and lets the user like or share it.
 * onCreate reads the video once into currentVideo, and the view count, history, player load,
 * favourites and share counter all work on that same object. When SessionData.isPlayerInstalled
 * reports false, a fallback layout links out instead, and with no video the screen closes. Like,
 * share and view update local counters and labels at once, then send server requests whose results
 * are ignored.
 */
package talvotor.android.thehappybirthdaysong.presentation.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.client.RequestClient
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator
import talvotor.android.thehappybirthdaysong.utils.CustomAppCompatActivity
import talvotor.android.thehappybirthdaysong.utils.Navigation
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import java.util.ArrayList
import java.util.Collections

class PlayerActivity : CustomAppCompatActivity(), VideoListClickListener {

    /**
     * Taken from SessionData in onCreate; null means there is nothing to play and the screen
     * closes.
     */
    internal var currentVideo: Video? = null
    /**
     * Assigned only when the player initializes without restored state, so it stays null otherwise
     * and the calls on it are skipped.
     */
    internal var videoPlayer: YouTubePlayer? = null

    /**
     * Set by the player's fullscreen listener and cleared on back press or on a switch to
     * portrait, so back leaves fullscreen before closing.
     */
    internal var isPlayerFullScreen: Boolean = false
    /**
     * Set by getLikeIcon when the menu is built and flipped on each like toggle.
     */
    private var isVideoFavourite: Boolean = false

    /**
     * Null until onCreateOptionsMenu runs, so icon changes made before then are skipped.
     */
    private var videoLike: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_player)

        // Must come before loadView, since every branch there tests currentVideo.
        currentVideo = SessionData.currentVideo

        loadHeader()
        loadView()

    }

    /**
     * Sets up the header of the View
     */
    private fun loadHeader() {

        setSupportActionBar(findViewById(R.id.playerToolbar) as Toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Loads the view
     */
    private fun loadView() {

        // Three cases: a video and a player give the full screen; a video without a player shows
        // the fallback; no video closes the screen.
        if (currentVideo != null && SessionData.isPlayerInstalled(this)) {

            // Runs before loadPlayerView, so the views label already shows the incremented count.
            addVideoView()
            addVideoHistory()

            loadPlayerView()
            loadRelatedView()

        } else if (currentVideo != null) {

            (findViewById(R.id.playerTitleTextView) as TextView).visibility = View.GONE
            (findViewById(R.id.playerStatsLayout) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.playerNotAvailableLayout) as LinearLayout).visibility = View.VISIBLE

            (findViewById(R.id.playerNotAvailableButton) as Button).setSafeClickListener {
                Navigation.navigateToYouTubeView(this@PlayerActivity)
            }
        } else {
            // isPlayerFullScreen is still false here, so this finishes the activity.
            onBackPressed()
        }

    }

    override fun onAppClicked() {}

    /**
     * Loads the player itself when the current video and the player is available
     */
    private fun loadPlayerView() {

        // The fragment is added to the frame before initialize is called; initialization reports
        // back later through the listener.
        val transaction = supportFragmentManager.beginTransaction()
        val playerFragment = YouTubePlayerSupportFragmentX()

        transaction.add(R.id.playerFrameLayout, playerFragment)
        transaction.commit()

        playerFragment.initialize(getString(R.string.videoPlayerKey), object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {

                // On a restored player, the video is not reloaded and videoPlayer is left
                // unassigned.
                if (!wasRestored) {

                    videoPlayer = player

                    videoPlayer?.setOnFullscreenListener { isFullscreen -> isPlayerFullScreen = isFullscreen }

                    // The video id follows the "?v=" query parameter of the url
                    val videoId = currentVideo?.url!!.substring(
                            currentVideo?.url!!.indexOf("?v=") + 3
                    )

                    // For a url ending in watch?v=abc123, indexOf finds the "?", and adding 3
                    // skips "?v=", so the id is "abc123". Everything after the marker is kept.
                    videoPlayer?.loadVideo(videoId)

                }

            }

            // The failure is ignored, and the player frame stays empty.
            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {}
        })

        (findViewById(R.id.playerTitleTextView) as TextView).text = currentVideo?.title

        // Stats appear only when the extra is present and false; if the extra is missing or true,
        // the stats row is hidden.
        if (intent!!.hasExtra("isFromFavourites") && !intent.getBooleanExtra("isFromFavourites", false)) {

            (findViewById(R.id.playerVideoViewsTextView) as TextView).text = getString(R.string.mainVideoViews, currentVideo?.numViews)
            (findViewById(R.id.playerVideoLikesTextView) as TextView).text = getString(R.string.mainVideoLikes, currentVideo?.numLikes)
            (findViewById(R.id.playerVideoSharesTextView) as TextView).text = getString(R.string.mainVideoShares, currentVideo?.numShares)

        } else {
            (findViewById(R.id.playerStatsLayout) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Fills the related list with a random quarter of the stored videos.
     */
    private fun loadRelatedView() {

        val recyclerView = findViewById(R.id.playerRelatedRecyclerView) as RecyclerView
        recyclerView.setHasFixedSize(false)

        // A single-span staggered grid lays the items out as a plain vertical list.
        val gridLayoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        (findViewById(R.id.playerRelatedRecyclerView) as RecyclerView).layoutManager = gridLayoutManager

        (findViewById(R.id.playerRelatedRecyclerView) as RecyclerView).addItemDecoration(VideoListDecorator(this))

        val videoList = ArrayList<Video>()

        // The adapter holds videoList itself, so items added to it below show after
        // notifyDataSetChanged.
        val videoListAdapter = VideoListAdapter(this, videoList, SessionData.getFavourites(this))

        (findViewById(R.id.playerRelatedRecyclerView) as RecyclerView).adapter = videoListAdapter

        val list = SessionData.getVideos(this)

        // With a null or empty list, the adapter stays empty and the recycler's visibility is left
        // unchanged.
        if (list != null && list.isNotEmpty()) {

            // Shuffles the video list to display some related videos
            Collections.shuffle(list)

            // Takes the first quarter of the shuffled list, rounded down: 10 videos give 2. Fewer
            // than 4 give none, yet the recycler is still made visible.
            videoList.addAll(list.subList(0, list.size / 4))

            videoListAdapter.notifyDataSetChanged()

            (findViewById(R.id.playerRelatedRecyclerView) as RecyclerView).visibility = View.VISIBLE
        }
    }

    /**
     * Override the onBackPressed action to allow the user to exit fullscreen first
     */
    override fun onBackPressed() {
        // The first back press in fullscreen only exits fullscreen; a second one closes the
        // screen.
        if (isPlayerFullScreen) {
            videoPlayer?.setFullscreen(false)

            isPlayerFullScreen = false
        } else {

            finish()

            overrideTransition()

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Inflate menu to add items to action bar if it is present.
        menuInflater.inflate(R.menu.player, menu)

        // Retrieve the share menu item
        val shareItem = menu?.findItem(R.id.share)

        // Now get the ShareActionProvider from the item
        val myShareActionProvider = MenuItemCompat.getActionProvider(shareItem) as ShareActionProvider

        // Connect the dots: give the ShareActionProvider its Share Intent
        myShareActionProvider.setShareIntent(Navigation.navigateToShare(this, currentVideo))

        // Counts a share each time the user picks a share target.
        myShareActionProvider.setOnShareTargetSelectedListener { _, _ ->

            addVideoShare()

            true
        }

        // videoLike must be assigned before getLikeIcon sets its icon.
        videoLike = menu?.findItem(R.id.like)

        getLikeIcon()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The Up button closes the screen directly, even from fullscreen; both branches still fall
        // through to super.
        if (id == android.R.id.home) {

            finish()

            overrideTransition()

        } else if (id == R.id.like) {
            updateLikeStatus()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Updates the like status locally
     */
    private fun updateLikeStatus() {

        // Unliking finds the last favourite whose _id matches, removes it, and saves the list; the
        // like counter is not decremented.
        if (isVideoFavourite) {

            videoLike?.setIcon(R.drawable.ic_like)

            var toRemove = 0

            val favourites = SessionData.getFavourites(this)

            if (favourites.isNotEmpty()) {
                for (i in 0 until favourites.size) {
                    if (favourites[i]._id == currentVideo?._id) {
                        toRemove = i
                    }
                }

                favourites.removeAt(toRemove)

                SessionData.setFavourites(this, favourites)
            }

            isVideoFavourite = !isVideoFavourite
        } else {

            // Liking appends the current video to the favourites and raises the like counter, so
            // only likes, not unlikes, reach the server.
            videoLike?.setIcon(R.drawable.ic_unlike)

            val favourites = SessionData.getFavourites(this)
            favourites.add(currentVideo)
            SessionData.setFavourites(this, favourites)

            addVideoLike()

            isVideoFavourite = !isVideoFavourite
        }
    }

    /**
     * Matches by _id against the stored favourites; the first match marks the video as liked and
     * shows the unlike icon.
     */
    private fun getLikeIcon() {

        val favouritesArray = SessionData.getFavourites(this)
        if (favouritesArray.isNotEmpty()) {
            for (video in favouritesArray) {
                if (currentVideo?._id == video._id) {
                    isVideoFavourite = true
                    videoLike?.setIcon(R.drawable.ic_unlike)
                    return
                }
            }
        }

        isVideoFavourite = false
        videoLike?.setIcon(R.drawable.ic_like)
    }

    /**
     * SessionData.currentVideo is set first because the new PlayerActivity reads it in onCreate.
     * This one then finishes, so players do not stack.
     */
    override fun onVideoClicked(video: Video) {
        SessionData.currentVideo = video

        Navigation.navigateToPlayerView(this@PlayerActivity, false)

        finish()

        overrideTransition()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only portrait clears the flag; entering fullscreen is recorded by the player's listener.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPlayerFullScreen = false
        }
    }

    /**
     * Raises the local view count at once; the server call's outcome is ignored either way.
     */
    private fun addVideoView() {

        if (currentVideo != null) {
            currentVideo!!.numViews = currentVideo!!.numViews + 1

            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoView(currentVideo!!._id, object : Callback<Response> {
                override fun failure(error: RetrofitError?) {
                    // UNUSED
                }

                override fun success(result: Response?, response: Response?) {
                    // UNUSED
                }
            })
        }
    }

    /**
     * New videos go to the front of the history, and videos already there keep their place. The
     * list is saved even when unchanged.
     */
    private fun addVideoHistory() {

        val historyModifiable = SessionData.getHistory(this) ?: ArrayList()

        var isInHistory = false

        for (video in historyModifiable) {
            if (currentVideo != null && video._id == currentVideo!!._id) {
                isInHistory = true
            }
        }

        if (!isInHistory) {
            historyModifiable.add(0, currentVideo)
        }

        SessionData.setHistory(this, historyModifiable)
    }

    /**
     * Updates the shares label even when the stats row is hidden, then reports the share to the
     * server without using the result.
     */
    private fun addVideoShare() {

        if (currentVideo != null) {

            currentVideo!!.numShares = currentVideo!!.numShares + 1

            (findViewById(R.id.playerVideoSharesTextView) as TextView).text =
                    getString(R.string.mainVideoShares, currentVideo?.numShares)

            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoShare(currentVideo!!._id, object : Callback<Response> {
                override fun failure(error: RetrofitError?) {
                    // UNUSED
                }

                override fun success(result: Response?, response: Response?) {
                    // UNUSED
                }
            })
        }
    }

    /**
     * Same pattern for likes: local count, label, then a request whose result is ignored.
     */
    private fun addVideoLike() {

        if (currentVideo != null) {

            currentVideo!!.numLikes = currentVideo!!.numLikes + 1

            (findViewById(R.id.playerVideoLikesTextView) as TextView).text =
                    getString(R.string.mainVideoLikes, currentVideo!!.numLikes)

            val requestInterface = RequestClient.getRequestInterface()
            requestInterface.addVideoLike(currentVideo!!._id, object : Callback<Response> {
                override fun failure(error: RetrofitError?) {
                    // UNUSED
                }

                override fun success(result: Response?, response: Response?) {
                    // UNUSED
                }
            })
        }
    }
}
