/*
 * Lists favourite videos in a RecyclerView, one card for each entry of videoList, each with its
 * title and a thumbnail loaded by Picasso. Every row uses the same view holder and layout. A tap
 * on a card passes the video at that row's position to VideoListClickListener.onVideoClicked. The
 * adapter reads videoList directly, so whoever changes that list must notify the adapter before
 * the rows match it again.
 */
package talvotor.android.thehappybirthdaysong.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.model.Video
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener

class FavouriteListAdapter(
    private val videoListClickListener: VideoListClickListener,
    private val videoList: ArrayList<Video>

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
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
        position: Int
    ) {

        val video = videoList[position]

        // onCreateViewHolder only ever builds MainVideoViewHolder, so this branch covers every
        // row.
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
        private val videoLayout: View =
            itemView.findViewById(R.id.videoCardView)

        fun bind(
            video: Video,
            position: Int
        ) {

            videoTitle.text = video.title
            // Holders are recycled, so a gradient left visible by an earlier successful load is
            // hidden again; only onSuccess for this load shows it.
            videoGradientImage.visibility = View.INVISIBLE

            // Every "1.jpg" in the thumbnail URL becomes "0.jpg", so .../1.jpg loads .../0.jpg,
            // while a URL without "1.jpg" loads unchanged.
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

            // The click reads videoList at the position captured during bind, not the bound video
            // object, so it relies on the list not shifting before the row is bound again.
            videoLayout.setSafeClickListener {

                videoListClickListener.onVideoClicked(
                    videoList[position]
                )
            }
        }
    }
}
