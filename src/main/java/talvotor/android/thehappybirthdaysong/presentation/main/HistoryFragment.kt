/*
 * Lists the watched videos in a single column with each row's like state, reloading both from
 * SessionData on resume. As with the favourites, the adapter keeps the fragment's list, so a
 * reload edits it in place before notifying.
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
import talvotor.android.thehappybirthdaysong.presentation.list.HistoryAdapter
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator

/**
 * The watched videos, most recent first, with their like state.
 */
class HistoryFragment : Fragment() {

    private val historyVideos = ArrayList<Video>()
    private var historyAdapter: HistoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list, container, false)

        // The favourites passed here are a snapshot taken at creation, which onResume refreshes;
        // the host must implement VideoListClickListener or the cast throws.
        historyAdapter = HistoryAdapter(activity as VideoListClickListener, historyVideos, SessionData.getFavourites(activity))

        val recyclerView = view.findViewById<RecyclerView>(R.id.listRecyclerView)
        recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(VideoListDecorator(activity))
        recyclerView.adapter = historyAdapter

        return view
    }

    override fun onResume() {
        super.onResume()

        // Refreshed on every return, so the video just watched and its like state show here.
        historyVideos.clear()
        // An empty history yields an empty list, never null.
        historyVideos.addAll(SessionData.getHistory(activity))
        // Favourites are updated before the notify, so the rebound rows show a like changed in the
        // player.
        historyAdapter?.updateFavourites(requireContext())
        historyAdapter?.notifyDataSetChanged()
    }
}
