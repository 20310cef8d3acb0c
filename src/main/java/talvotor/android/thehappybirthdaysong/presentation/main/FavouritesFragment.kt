/*
 * Lists the favourite videos in a single column and reloads them from SessionData each time the
 * fragment resumes. The adapter receives the fragment's own list once, so a reload changes that
 * same list in place and then notifies the adapter instead of swapping in a new list.
 */
package talvotor.android.thehappybirthdaysong.presentation.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.presentation.list.FavouriteListAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator

/**
 * The favourite videos.
 */
class FavouritesFragment : Fragment() {

    /**
     * Empty until the first onResume, which comes after onCreateView.
     */
    private val favouritesVideos = ArrayList<Video>()
    private var favouritesAdapter: FavouriteListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)

        // The host activity must implement VideoListClickListener; otherwise this cast throws a
        // ClassCastException.
        favouritesAdapter = FavouriteListAdapter(activity as VideoListClickListener, favouritesVideos)

        val recyclerView = view.findViewById<RecyclerView>(R.id.listRecyclerView)
        recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(VideoListDecorator(activity))
        recyclerView.adapter = favouritesAdapter

        return view
    }

    override fun onResume() {
        super.onResume()

        // Refreshed on every return, so a video liked or unliked in the player shows here.
        favouritesVideos.clear()
        // getFavourites never returns null, so addAll can take it directly.
        favouritesVideos.addAll(SessionData.getFavourites(activity))
        favouritesAdapter?.notifyDataSetChanged()
    }
}
