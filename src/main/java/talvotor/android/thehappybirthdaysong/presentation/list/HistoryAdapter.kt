/*
 * Lists watched videos in a RecyclerView like the favourites list, and also gives each row a like
 * icon that depends on whether the video is in videoFavourites. MainVideoViewHolder.bind draws
 * each row: it loads the thumbnail through Picasso, calls updateLikeStatus and attaches a click
 * that passes the video to VideoListClickListener. All rows share one favourites list, which
 * changes only through updateFavourites, reloaded from SessionData. Rows show the new state once
 * they are bound again.
 */
package talvotor.android.thehappybirthdaysong.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener

class HistoryAdapter(
    private val videoListClickListener: VideoListClickListener,
    private val videoList: ArrayList<Video>,
    private var videoFavourites: ArrayList<Video>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int) : RecyclerView.ViewHolder {

        return MainVideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.layout_favourite,
                    parent,
                    false
                )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int) {

        val video = videoList[position]

        when (holder) {

            is MainVideoViewHolder -> {
                holder.bind(video, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    inner class MainVideoViewHolder constructor(
        itemView: View):
        RecyclerView.ViewHolder(itemView) {
        private val videoTitle: TextView =
            itemView.findViewById(R.id.videoTitleTextView)
        val videoImage: ImageView =
            itemView.findViewById(R.id.videoThumbnailImage)
        val videoGradientImage =
            itemView.findViewById<View>(R.id.videoGradientImage)
        private val videoLikeImageView: ImageView =
            itemView.findViewById(R.id.videoLikeImageView)
        private val videoLayout: View =
            itemView.findViewById(R.id.videoCardView)

        fun bind(
            video: Video,
            position: Int
        ) {

            videoTitle.text = video.title
            // Reset for recycled holders; onSuccess makes the gradient visible again only after
            // this thumbnail has loaded.
            videoGradientImage.visibility = View.INVISIBLE

            // Any "1.jpg" in the URL is replaced with "0.jpg" before loading, and
            // ic_default_thumbnail is shown if the load fails.
            Picasso.get().load(video.thumbnail
                .replace("1.jpg",
                    "0.jpg")
            )
                .into(this.videoImage,
                object : Callback {
                    override fun onSuccess() {
                        videoGradientImage
                            .visibility = View.VISIBLE
                    }

                    override fun onError(
                        e: Exception?
                    ) {
                        videoImage.setImageDrawable(
                            videoImage.context.resources.getDrawable(
                                R.drawable.ic_default_thumbnail
                            )
                        )
                    }
                })

            updateLikeStatus(
                video,
                videoLikeImageView
            )

            // This looks up videoList at the position bound here, so the list must not be
            // reordered without binding the rows again.
            videoLayout.setSafeClickListener {

                videoListClickListener.onVideoClicked(
                    videoList[position]
                )
            }
        }
    }

    /**
     * The !! throws NullPointerException if SessionData.getFavourites returns null. Rows already
     * on screen keep their old icon until the adapter binds them again.
     */
    fun updateFavourites(context: Context) {
        this.videoFavourites = SessionData.getFavourites(
            context
        )!!
    }

    /**
     * Matches by _id in a linear scan: if the favourites hold ids A and B, a video with id B gets
     * ic_unlike and the method returns early. A video with id C falls through to ic_like, and so
     * does every video when the list is empty.
     */
    private fun updateLikeStatus(
        video: Video,
        image: ImageView) {

        if(videoFavourites.isNotEmpty()) {

            for (favourite in videoFavourites) {

                if (favourite._id == video._id) {
                    image.setImageResource(
                        R.drawable.ic_unlike
                    )
                    return
                }
            }
        }

        image.setImageResource(
            R.drawable.ic_like
        )
    }
    
}
