/*
 * Shows a list of Image items in a RecyclerView, one row per item, each inflated from a single
 * layout with a title, a thumbnail and a card. Binding sets the title, has Picasso load the
 * thumbnail asynchronously into the row, and sends card taps to the supplied listener with that
 * row's Image.
 */
package talvotor.android.thehappybirthdaysong.presentation.image.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.utils.extensions.setSafeClickListener
import talvotor.android.thehappybirthdaysong.utils.widgets.VideoThumbnail

class ImageListAdapter(
    private val imageListClickListener: ImageListClickListener,
    private val imageList: ArrayList<Image>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored, so every row is an ImageViewHolder and the type check in
     * onBindViewHolder always passes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is fetched before the holder check, so the position must fall within the shared
        // list.
        val image = imageList[position]
        if (holder is ImageViewHolder) {
            holder.bind(image, position)
        }
    }

    /**
     * The count is read live from the caller's list, so outside changes appear only after a notify
     * call.
     */
    override fun getItemCount() = imageList.size

    /**
     * Declared inner so that bind can reach the adapter's click listener.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageTitle: TextView = itemView.findViewById(R.id.imageTitleTextView)
        /**
         * Looked up as a VideoThumbnail but only used through the ImageView API.
         */
        private val imageThumbnail: ImageView =
            itemView.findViewById<VideoThumbnail>(R.id.imageThumbnailImage)
        private val imageLayout: View = itemView.findViewById<CardView>(R.id.imageCardView)

        fun bind(image: Image, position: Int) {

            // This context is kept for onError, which runs later and uses it to resolve the
            // fallback drawable.
            val context = imageTitle.context

            imageTitle.text = image.title

            Picasso.get()
                .load(image.image)
                .into(
                    imageThumbnail,
                    object : Callback {
                        override fun onSuccess() {
                            // intentionally blank
                        }

                        // When the load fails, the default thumbnail is shown in place of the
                        // image.
                        override fun onError(e: Exception) {
                            imageThumbnail.setImageDrawable(
                                context.resources.getDrawable(
                                    R.drawable.ic_default_thumbnail
                                )
                            )
                        }
                    }
                )

            // Each bind replaces the listener, so a recycled row reports the Image it currently
            // shows.
            imageLayout.setSafeClickListener {
                imageListClickListener.onImageClicked(image)
            }
        }
    }
}
