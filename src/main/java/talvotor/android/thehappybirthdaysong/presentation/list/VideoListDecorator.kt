/*
 * Adds the same pixel margin on all four sides of each item.
 */
package talvotor.android.thehappybirthdaysong.presentation.list

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cards of a list 4dp apart on every side.
 */
class VideoListDecorator(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * Converts 4dp to whole pixels, truncating: density 2.0 gives 8 px and 1.5 gives 6; with no
     * context the system density is used.
     */
    private val space = (4 * (context?.resources ?: Resources.getSystem()).displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
