/*
 * Receives the Image that was tapped in the image list.
 */
package talvotor.android.thehappybirthdaysong.presentation.image.list

import talvotor.android.thehappybirthdaysong.model.Image

interface ImageListClickListener {
    fun onImageClicked(image: Image)
}
