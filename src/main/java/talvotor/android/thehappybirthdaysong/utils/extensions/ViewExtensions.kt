/*
 * Throttles clicks per view: each listener keeps its own last accepted time on the monotonic
 * elapsedRealtime clock. Taps at 0, 600 and 1000 ms call onSafeClick at 0 and at 1000.
 */
package talvotor.android.thehappybirthdaysong.utils.extensions

import android.os.SystemClock
import android.view.View

private const val SAFE_CLICK_INTERVAL = 1000L

/**
 * A click listener that ignores a second tap within a second of the last one it let through.
 */
fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == null || now - lastClickTime!! >= SAFE_CLICK_INTERVAL) {
            lastClickTime = now
            onSafeClick(view)
        }
    }
}
