/*
 * Shows one image with its title, taking the image from SessionData.currentImage when the activity
 * is created. onCreate sets the layout, then turns the toolbar into the action bar and fills the
 * views. Picasso loads the picture in the background and puts ic_default_thumbnail in its place if
 * the load fails. Both the back button and the toolbar up arrow finish the activity and then call
 * overrideTransition.
 */
package talvotor.android.thehappybirthdaysong.presentation.image.player

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.SessionData
import talvotor.android.thehappybirthdaysong.model.Image
import talvotor.android.thehappybirthdaysong.utils.CustomAppCompatActivity

class PlayerImageActivity : CustomAppCompatActivity() {

    private var currentImage: Image? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_player_image)

        // The image is read only once, at creation, so later changes to SessionData.currentImage
        // do not reach this screen.
        currentImage = SessionData.currentImage

        loadHeader()
        loadView()
    }

    private fun loadHeader() {

        val toolbar = findViewById<Toolbar>(R.id.playerToolbar)
        setSupportActionBar(toolbar)
        // The title is shown in playerTitleTextView, so the toolbar title is hidden; the up arrow
        // enabled below reaches onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadView() {

        findViewById<TextView>(R.id.playerTitleTextView).text =
            currentImage?.title

        Picasso.get()
            .load(currentImage?.image)
            .into(findViewById<ImageView>(R.id.playerImageView),
                object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {
                        findViewById<ImageView>(R.id.playerImageView)
                            .setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.ic_default_thumbnail
                                )
                            )
                    }

                })
    }

    /**
     * This does not call super, so finish followed by overrideTransition replaces the default back
     * handling.
     */
    override fun onBackPressed() {
        finish()
        overrideTransition()
    }

    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        }
        return super.onOptionsItemSelected(item)
    }
}
