/*
 * Builds a home screen with a daily video card, a promoted-app card, short lists of recent,
 * trending and favourite videos and images, and rate, add-content and feedback buttons.
 * onViewCreated creates empty backing lists with their adapters and wires the click handlers.
 * onResume then fills those lists from SessionData and calls notifyDataSetChanged on each adapter.
 * Recent, trending and image lists are filled only while still empty, so they keep their picks
 * across resumes; favourites are rebuilt on every resume. The host activity is cast to
 * MainActivity, VideoListClickListener and ImageListClickListener, so it must be all three or a
 * ClassCastException is thrown.
 */
package talvotor.android.thehappybirthdaysong.presentation.main

import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.Preferences
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.image.list.ImageListAdapter
import talvotor.android.thehappybirthdaysong.presentation.image.list.ImageListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.FavouriteListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.HomeVideoListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator
import talvotor.android.thehappybirthdaysong.utils.Navigation
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener
import talvotor.android.thehappybirthdaysong.utils.widgets.AppThumbnail
import talvotor.android.thehappybirthdaysong.utils.widgets.VideoThumbnail

import java.util.Calendar

class HomeFragment : Fragment() {

    /**
     * Backing lists handed to the adapters; they stay null until onViewCreated runs, and images
     * stays null unless the configured content is "HIBRIDO".
     */
    private var images: ArrayList<Image>? = null
    private var recentVideos: ArrayList<Video>? = null
    private var trendingVideos: ArrayList<Video>? = null
    private var favouritesVideos: ArrayList<Video>? = null

    /**
     * Adapters over the lists above; imagesAdapter stays null when images are disabled, so the
     * safe calls in updateImages then do nothing.
     */
    private var imagesAdapter: ImageListAdapter? = null
    private var recentAdapter: HomeVideoListAdapter? = null
    private var trendingAdapter: VideoListAdapter? = null
    private var favouritesAdapter: FavouriteListAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The initialize methods call requireView, so they must run here, after the view exists, and
     * before onResume fills their lists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeRecentVideos()
        initializeTrendingVideos()
        initializeFavourites()
        initializeImages()

        // The daily video is fetched from SessionData when tapped, not when the view was built, so
        // the click opens whatever SessionData returns at that moment.
        requireView().findViewById<CardView>(R.id.dailyVideoCardView).setSafeClickListener {
            (activity as MainActivity).onVideoClicked(SessionData.getDailyVideo(context))
        }

        requireView().findViewById<CardView>(R.id.dailyAppCardView).setSafeClickListener {
            (activity as MainActivity).onAppClicked()
        }

        requireView().findViewById<TextView>(R.id.imagesViewAllTextView).setSafeClickListener {
            Navigation.navigateToMainImageView(activity!!)
        }

        requireView().findViewById<TextView>(R.id.recentVideosViewAllTextView).setSafeClickListener {
            // requireView throws once the fragment's view is gone, so the null check keeps a late
            // click from crashing before the navigation call.
            if (this@HomeFragment.view != null) {
                androidx.navigation.Navigation.findNavController(requireView()).navigate(R.id.recentFragment, null)
            }
        }

        requireView().findViewById<TextView>(R.id.trendingVideosViewAllTextView).setSafeClickListener {
            if (this@HomeFragment.view != null) {
                androidx.navigation.Navigation.findNavController(requireView()).navigate(R.id.trendingFragment, null)
            }
        }

        requireView().findViewById<TextView>(R.id.favouritesVideosViewAllTextView).setSafeClickListener {
            if (this@HomeFragment.view != null) {
                androidx.navigation.Navigation.findNavController(requireView()).navigate(R.id.favouritesFragment, null)
            }
        }

        // The rated flag is set before leaving, so updateRateLayout hides the rate layout on the
        // next resume, whether or not a rating is actually submitted.
        requireView().findViewById<Button>(R.id.rateButton).setSafeClickListener {
            Preferences.getInstance(activity).isAppRated = true
            Navigation.navigateToRateView(activity!!)
        }

        requireView().findViewById<Button>(R.id.addContentButton).setSafeClickListener {
            Navigation.navigateToAddVideos(activity!!)
        }

        requireView().findViewById<Button>(R.id.feedbackButton).setSafeClickListener {
            Navigation.navigateToFeedback(activity!!)
        }
    }

    /**
     * Recent videos use a two-column staggered grid; the adapter also gets the current favourites
     * so it can mark liked items.
     */
    private fun initializeRecentVideos() {
        recentVideos = ArrayList<Video>()

        recentAdapter =
                HomeVideoListAdapter(
                        activity as VideoListClickListener,
                        recentVideos!!,
                        SessionData.getFavourites(activity)
                )

        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).adapter = recentAdapter
        requireView().findViewById<RecyclerView>(R.id.recentVideosRecyclerView).visibility = View.VISIBLE
    }

    /**
     * Trending videos use a single-column layout and start as an empty list filled later by
     * updateTrendingVideos.
     */
    private fun initializeTrendingVideos() {
        trendingVideos = ArrayList()

        trendingAdapter =
                VideoListAdapter(
                        activity as VideoListClickListener,
                        trendingVideos!!,
                        SessionData.getFavourites(activity)
                )

        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(
                1,
                StaggeredGridLayoutManager.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).adapter = trendingAdapter
        requireView().findViewById<RecyclerView>(R.id.trendingVideosRecyclerView).visibility = View.VISIBLE
    }

    /**
     * Unlike the other sections, visibility is not set here; updateFavouritesVideos shows or hides
     * the list and its header depending on whether favourites exist.
     */
    private fun initializeFavourites() {
        favouritesVideos = ArrayList()

        favouritesAdapter =
                FavouriteListAdapter(
                        activity as VideoListClickListener,
                        favouritesVideos!!
                )

        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).layoutManager = StaggeredGridLayoutManager(
                1,
                StaggeredGridLayoutManager.VERTICAL
        )
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).addItemDecoration(VideoListDecorator(activity))
        requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).adapter = favouritesAdapter
    }

    /**
     * The image section is built only when the configured content equals "HIBRIDO"; otherwise both
     * the list and its header are hidden and the image fields stay null.
     */
    private fun initializeImages() {
        if (SessionData.getConfiguration(activity)?.content == "HIBRIDO") {
            images = ArrayList()

            imagesAdapter =
                    ImageListAdapter(
                            activity as ImageListClickListener,
                            images!!
                    )

            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).layoutManager = StaggeredGridLayoutManager(
                    1,
                    StaggeredGridLayoutManager.VERTICAL
            )
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).addItemDecoration(VideoListDecorator(activity))
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).adapter = imagesAdapter
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.imagesRecyclerView).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.imagesHeaderLayout).visibility = View.GONE
        }
        // API 24 and later read the first entry of the locale list; older versions use the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // If the language contains "es" but imagesSpanishName is null, neither branch matches
            // (the second requires a non-"es" language), so the intro text keeps its layout value.
            if (resources.configuration.locales[0].language.contains("es") && SessionData.getConfiguration(
                            activity
                    )!!.imagesSpanishName != null
            ) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = SessionData.getConfiguration(
                        activity
                )!!.imagesSpanishName
            } else if (!resources.configuration.locales[0].language.contains("es") && SessionData.getConfiguration(
                            activity
                    )!!.imagesEnglishName != null
            ) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = SessionData.getConfiguration(
                        activity
                )!!.imagesEnglishName
            }
        } else {
            if (resources.configuration.locale.language.contains("es") && SessionData.getConfiguration(
                            activity
                    )!!.imagesSpanishName != null
            ) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = SessionData.getConfiguration(
                        activity
                )!!.imagesSpanishName
            } else if (!resources.configuration.locale.language.contains("es") && SessionData.getConfiguration(
                            activity
                    )!!.imagesEnglishName != null
            ) {
                requireView().findViewById<TextView>(R.id.imagesIntroTextView).text = SessionData.getConfiguration(
                        activity
                )!!.imagesEnglishName
            }
        }
    }

    /**
     * Runs on every return to the fragment, so each section is refreshed against the latest
     * SessionData and preferences.
     */
    override fun onResume() {
        super.onResume()
        updateTodayDate()
        updateDailyVideo()
        updateDailyApp()
        updateRecentVideos()
        updateTrendingVideos()
        updateRateLayout()
        updateFavouritesVideos()
        updateImages()
    }

    /**
     * DateFormat.getDateFormat gives the device's locale-specific short date pattern, which is
     * inserted into the mainIntro string resource.
     */
    private fun updateTodayDate() {
        val dateFormat = DateFormat.getDateFormat(context)
        val currentDateTime = dateFormat.format(Calendar.getInstance().time)
        requireView().findViewById<TextView>(R.id.introText).text =
                getString(R.string.mainIntro, currentDateTime)
    }

    /**
     * The title, thumbnail and like icon of the daily card are refreshed on each resume, so a
     * favourite change made elsewhere shows up here.
     */
    private fun updateDailyVideo() {
        val video = SessionData.getDailyVideo(context)

        updateVideoLayout(
                video,
                requireView().findViewById<TextView>(R.id.dailyVideoTitleTextView),
                requireView().findViewById<VideoThumbnail>(R.id.dailyVideoThumbnailImage),
                requireView().findViewById(R.id.dailyVideoGradientImage)
        )

        updateLikeStatus(
                video,
                requireView().findViewById(R.id.dailyVideoLikeImageView)
        )
    }

    /**
     * The card is shown only when a configuration exists and cross promotion is enabled; otherwise
     * it is removed from the layout with GONE.
     */
    private fun updateDailyApp() {
        if (SessionData.getConfiguration(activity) != null && SessionData.getConfiguration(activity)!!.isCrossPromoEnabled) {
            requireView().findViewById<TextView>(R.id.dailyAppTitleTextView)
                    .text = SessionData.getConfiguration(context)!!.promotedAppName
            // Picasso loads the thumbnail asynchronously, so the callback may fire after the
            // fragment's view has been destroyed.
            Picasso.get().load(SessionData.getConfiguration(context)!!.promotedAppThumb)
                    .into(
                            requireView().findViewById<AppThumbnail>(R.id.dailyAppThumbnailImage),
                            object : Callback {
                                override fun onSuccess() {

                                }

                                // If the thumbnail fails to load, the default drawable is shown
                                // instead, unless the view is already gone.
                                override fun onError(e: Exception) {
                                    this@HomeFragment.view?.findViewById<AppThumbnail>(R.id.dailyAppThumbnailImage)
                                            ?.setImageDrawable(
                                                    context?.resources?.getDrawable(
                                                            R.drawable.ic_default_thumbnail
                                                    )
                                            )
                                }
                            }
                    )

            requireView().findViewById<CardView>(R.id.dailyAppCardView).visibility =
                    View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.dailyAppCardView).visibility = View.GONE
        }
    }

    /**
     * Fills the list only once while it is empty: all session videos are copied, shuffled, and the
     * first up to four are kept. For example, ten videos give four random ones, and three videos
     * give all three.
     */
    private fun updateRecentVideos() {
        if (recentVideos != null && recentVideos!!.isEmpty() && SessionData.getVideos(activity) != null && SessionData.getVideos(
                        activity
                )!!.isNotEmpty()
        ) {
            val videos: MutableList<Video> = SessionData.getVideos(activity)!!.toMutableList()
            videos.shuffle()

            // minOf stops subList from throwing when fewer than four videos exist.
            recentVideos?.addAll(videos.subList(0, minOf(4, videos.size)))
        }
        // The adapter's favourites are refreshed on every resume, even when the list itself is
        // unchanged, so like markers follow changes made on other screens.
        recentAdapter?.updateFavourites(context!!)
        recentAdapter?.notifyDataSetChanged()
    }

    /**
     * Like recent videos, this fills only while empty, but it takes at most two items from the
     * shuffled trending list.
     */
    private fun updateTrendingVideos() {
        if (trendingVideos != null && trendingVideos!!.isEmpty() && SessionData.getVideos(activity) != null && SessionData.getVideos(
                        activity
                )!!.isNotEmpty()
        ) {
            val trendings: MutableList<Video> =
                    SessionData.getTrendingVideos(activity)!!.toMutableList()
            trendings.shuffle()

            trendingVideos?.addAll(trendings.subList(0, minOf(2, trendings.size)))
        }
        trendingAdapter?.updateFavourites(context!!)
        trendingAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilt on every resume: the favourites are shuffled, the backing list is cleared, and up to
     * three are added. For example, five favourites give three random ones, and two give both.
     */
    private fun updateFavouritesVideos() {
        if (SessionData.getFavourites(activity) != null && SessionData.getFavourites(activity)!!.isNotEmpty()) {
            val favs: ArrayList<Video> = SessionData.getFavourites(activity)!!
            favs.shuffle()
            favouritesVideos?.clear()
            // A size above two means at least three items exist, so subList(0, 3) cannot go out of
            // range.
            if(favs.size > 2) {
                favouritesVideos?.addAll(favs.subList(0, 3))
            }else{
                favouritesVideos?.addAll(favs)
            }
            favouritesAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.favouritesHeaderLayout).visibility = View.VISIBLE

        }else{
            // With no favourites, the list is cleared and the adapter notified before hiding, so
            // stale items are not shown if the section reappears.
            favouritesVideos?.clear()
            favouritesAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.favouritesVideosRecyclerView).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.favouritesHeaderLayout).visibility = View.GONE
        }
    }

    /**
     * Does nothing unless content is "HIBRIDO", matching the check in initializeImages that
     * creates images and imagesAdapter.
     */
    private fun updateImages() {
        if (SessionData.getConfiguration(activity)?.content == "HIBRIDO") {
            if (images != null && images!!.isEmpty() && SessionData.getImages(
                            activity
                    ) != null && SessionData.getImages(activity)!!.isNotEmpty()
            ) {
                // The list from SessionData is shuffled and up to two items are taken. The list is
                // filled only while empty, so the same two images stay across resumes.
                val imgs: ArrayList<Image> = SessionData.getImages(activity)!!
                imgs.shuffle()

                images?.addAll(imgs.subList(0, minOf(2, imgs.size)))
            }
            imagesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the rate prompt in place of the add-content prompt once the app is unrated and the
     * session count reaches the configured threshold. For example, with appiraterViews 5, four
     * sessions show add-content and five show the rate prompt.
     */
    private fun updateRateLayout() {
        val isNotRated = !Preferences.getInstance(activity).isAppRated
        val openings = Preferences.getInstance(activity).sessionCount
        val minimumRateOpenings = SessionData.getConfiguration(activity)!!.appiraterViews

        // Once isAppRated is true, this branch never runs again, so add-content is always shown
        // afterwards.
        if (isNotRated && openings >= minimumRateOpenings) {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.addContentLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.rateLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.addContentLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Shared by the daily video card. It sets the title and loads the thumbnail after replacing
     * "1.jpg" with "0.jpg" in its URL.
     */
    private fun updateVideoLayout(
            video: Video,
            videoTitle: TextView,
            videoImage: ImageView,
            videoGradient: View
    ) {
        videoTitle.text = video.title

        Picasso.get().load(video.thumbnail.replace("1.jpg", "0.jpg"))
                .into(videoImage, object : Callback {
                    // The gradient overlay becomes visible only after a successful load. On error
                    // it keeps whatever visibility it had, and the default thumbnail is drawn
                    // instead.
                    override fun onSuccess() {
                        videoGradient.visibility = View.VISIBLE
                    }

                    override fun onError(e: Exception) {
                        videoImage.setImageDrawable(
                                videoImage.context.resources.getDrawable(
                                        R.drawable.ic_default_thumbnail
                                )
                        )
                    }

                })
    }

    /**
     * Scans the current favourites for an item with the same _id. On a match it shows ic_unlike
     * and returns at once; if none matches, or the list is empty, it falls through to ic_like.
     */
    private fun updateLikeStatus(
            video: Video,
            image: ImageView
    ) {
        val favourites = SessionData.getFavourites(context)

        favourites.forEach {
            if (it._id == video._id) {
                image.setImageResource(R.drawable.ic_unlike)
                return
            }
        }

        image.setImageResource(R.drawable.ic_like)
    }
}
