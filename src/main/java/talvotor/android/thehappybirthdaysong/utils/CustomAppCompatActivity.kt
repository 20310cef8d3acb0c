/*
 * Base activity whose overrideTransition, like the standalone fadeTransition, replaces the next
 * screen change's animation with the system fade in and out.
 */
package talvotor.android.thehappybirthdaysong.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen of the app.
 */
open class CustomAppCompatActivity : AppCompatActivity() {

    fun overrideTransition() {
        fadeTransition(this)
    }
}

/**
 * Fades between screens; called right after startActivity or finish.
 */
fun fadeTransition(activity: Activity) {
    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}
