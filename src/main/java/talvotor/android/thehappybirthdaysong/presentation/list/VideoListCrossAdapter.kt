/*
 * Wraps a VideoListAdapter and puts one promoted-app row before the videos. It handles only that
 * row itself; creating and binding video rows is delegated to the wrapped adapter, with positions
 * shifted by one. Both adapters share videoList, so the item count follows its size.
 */
package talvotor.android.thehappybirthdaysong.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener

/**
 * The video list with the promoted app's row at its top. A tap on that row calls onAppClicked.
 */
class VideoListCrossAdapter(
    private val videoListClickListener: VideoListClickListener,
    private val videoList: ArrayList<Video>,
    videoFavourites: ArrayList<Video>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val videoAdapter = VideoListAdapter(videoListClickListener, videoList, videoFavourites)

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the app row; every later position is a video.
        return if (position == 0) TYPE_APP else TYPE_VIDEO
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_APP) {
            AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_app, parent, false))
        } else {
            // Video rows come from the wrapped adapter, so they look exactly like the other video
            // lists.
            videoAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            holder.bind()
        } else {
            // Shifts past the app row: position 3 binds videoList[2], the third video.
            videoAdapter.onBindViewHolder(holder, position - 1)
        }
    }

    override fun getItemCount(): Int {
        // One more than the videos for the app row, so an empty list still shows that row.
        return videoList.size + 1
    }

    fun updateFavourites(context: Context) {
        videoAdapter.updateFavourites(context)
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val appTitle: TextView = itemView.findViewById(R.id.appTitleTextView)
        private val appImage: ImageView = itemView.findViewById(R.id.appThumbnailImage)

        fun bind() {
            // Read on every bind, so a newly stored configuration shows on the next rebind;
            // without one the title is blank.
            val configuration = SessionData.getConfiguration(itemView.context)
            appTitle.text = configuration?.promotedAppName
            // The default thumbnail replaces a load that fails.
            Picasso.get().load(configuration?.promotedAppThumb)
                .error(R.drawable.ic_default_thumbnail)
                .into(appImage)
            // The click goes through the throttled listener, so a quick double tap calls
            // onAppClicked once.
            itemView.setSafeClickListener { videoListClickListener.onAppClicked() }
        }
    }

    companion object {
        private const val TYPE_APP = 1
        private const val TYPE_VIDEO = 0
    }
}
