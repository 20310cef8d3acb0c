/*
 * Shows the stored images in a two-column staggered grid and opens the tapped one. A tap first
 * stores the image in SessionData.currentImage and then navigates, because the image screen reads
 * that static field.
 */
package talvotor.android.thehappybirthdaysong.presentation.image.main

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.presentation.image.list.ImageListAdapter
import talvotor.android.thehappybirthdaysong.presentation.image.list.ImageListClickListener
import talvotor.android.thehappybirthdaysong.presentation.list.VideoListDecorator
import talvotor.android.thehappybirthdaysong.utils.CustomAppCompatActivity
import talvotor.android.thehappybirthdaysong.utils.Navigation

/**
 * Every stored image; a tap opens it. The main view itself when the content has no videos.
 */
class MainImageActivity : CustomAppCompatActivity(), ImageListClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_image)

        val recyclerView = findViewById<RecyclerView>(R.id.imagesRecyclerView)
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The same per-side spacing as the video lists.
        recyclerView.addItemDecoration(VideoListDecorator(this))
        // With no stored list, an empty one gives an empty grid instead of a null adapter list.
        recyclerView.adapter = ImageListAdapter(this, SessionData.getImages(this) ?: ArrayList())
    }

    override fun onImageClicked(image: Image) {
        SessionData.currentImage = image
        Navigation.navigateToPlayerImageView(this)
    }

    override fun onBackPressed() {
        // Back finishes this screen directly, and overrideTransition follows finish() so the fade
        // applies to this exit.
        finish()
        overrideTransition()
    }
}
