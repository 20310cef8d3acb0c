/*
 * Shows a single-column list of trending videos, using the same layout and add-videos banner as
 * the recent list. onCreateView hands an empty list to an adapter chosen by the configuration.
 * Each onResume fills that list if it is still empty, refreshes favourites and shows or hides the
 * banner. The banner reads and writes SessionData.addVideoDismissed, so dismissing it affects
 * every screen that checks that flag.
 */
package talvotor.android.thehappybirthdaysong.presentation.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListCrossAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator
import talvotor.android.thehappybirthdaysong.utils.Navigation
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener

class TrendingFragment : Fragment() {

    /**
     * Starts empty and is shared with the adapter, so later additions appear once the adapter is
     * notified.
     */
    private var fragmentVideos: ArrayList<Video>? = null
    /**
     * Its concrete type decides which updateFavourites call runs on resume.
     */
    private var fragmentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_main, container, false)

        // A NullPointerException while wiring views is only printed, and the view is returned
        // anyway.
        try {

            val mainRecyclerView = view.findViewById<RecyclerView>(R.id.mainRecyclerView)

            fragmentVideos = arrayListOf()
            // The configuration is read twice; the cross-promo adapter needs it non-null and
            // enabled, and anything else falls back to VideoListAdapter.
            fragmentAdapter = if (SessionData.getConfiguration(activity) != null
                && SessionData.getConfiguration(activity).isCrossPromoEnabled()) {
                VideoListCrossAdapter(activity as MainActivity, fragmentVideos!!, SessionData.getFavourites(activity))
            } else {
                VideoListAdapter(activity as MainActivity, fragmentVideos!!, SessionData.getFavourites(activity))
            }

            mainRecyclerView.setHasFixedSize(true)
            mainRecyclerView.layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

            mainRecyclerView.addItemDecoration(VideoListDecorator(activity))
            mainRecyclerView.adapter = fragmentAdapter
            mainRecyclerView.visibility = View.VISIBLE

            val closeImageView = view.findViewById<ImageView>(R.id.imageAddVideoClose)
            closeImageView.setSafeClickListener {
                // Looks the banner up through the fragment's current view at click time instead of
                // the view captured here.
                this@TrendingFragment.view!!.findViewById<RelativeLayout>(R.id.layoutAddVideo).visibility = View.GONE
                SessionData.addVideoDismissed = true
            }

            view.findViewById<RelativeLayout>(R.id.layoutAddVideo)
                .setSafeClickListener { Navigation.navigateToAddVideos(activity!!) }

        } catch (exception: NullPointerException) {
            exception.printStackTrace()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // The list must be filled before the banner update so both happen on the first resume
        // after creation.
        this.updateFragmentVideos()
        this.updateAddVideoBanner()
    }

    private fun updateAddVideoBanner() {
        if (SessionData.addVideoDismissed) {
            view!!.findViewById<RelativeLayout>(R.id.layoutAddVideo).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.layoutAddVideo).visibility = View.VISIBLE
        }
    }

    private fun updateFragmentVideos() {

        // Adds the first quarter of the trending list in its original order, only while the local
        // list is empty. For example, 10 videos give 10/4 = 2 items, indices 0 and 1. Three videos
        // give 0, so the list stays empty and is checked again on the next resume.
        if (fragmentVideos != null
            && fragmentVideos!!.isEmpty()
            && SessionData.getTrendingVideos(activity) != null
            && SessionData.getTrendingVideos(activity).isNotEmpty()) {

            val videos = SessionData.getTrendingVideos(activity)
            fragmentVideos?.addAll(videos.subList(0, videos.size / 4))
        }

        if (fragmentAdapter is VideoListCrossAdapter && context != null) {
            (fragmentAdapter as VideoListCrossAdapter).updateFavourites(context!!)
        }

        if (fragmentAdapter is VideoListAdapter && context != null) {
            (fragmentAdapter as VideoListAdapter).updateFavourites(context!!)
        }

        // A full refresh covers both the newly added items and changed favourites.
        fragmentAdapter?.notifyDataSetChanged()
    }

}
