/*
 * Makes the image view square: after the usual measuring, the height is replaced by the measured
 * width, so the height spec never counts.
 */
package talvotor.android.thehappybirthdaysong.utils.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An app icon: square, as wide as it is laid out.
 */
class AppThumbnail(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
