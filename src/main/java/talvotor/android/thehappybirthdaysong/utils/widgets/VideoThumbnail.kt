/*
 * Sizes the image view at 16:9 from its measured width and drops the measured height. Integer
 * division rounds down, so 320 px wide gives 180 and 100 gives 56.
 */
package talvotor.android.thehappybirthdaysong.utils.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A video thumbnail: as wide as its parent allows, 16:9.
 */
class VideoThumbnail(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth * 9 / 16)
    }
}
