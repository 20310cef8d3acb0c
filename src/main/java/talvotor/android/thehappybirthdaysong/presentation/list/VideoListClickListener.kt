/*
 * Callback for taps on video rows and on the promoted-app row.
 */
package talvotor.android.thehappybirthdaysong.presentation.list

import talvotor.android.thehappybirthdaysong.model.Video

/**
 * Receives the taps on the rows of the video lists.
 */
interface VideoListClickListener {
    fun onVideoClicked(video: Video)
    fun onAppClicked()
}
