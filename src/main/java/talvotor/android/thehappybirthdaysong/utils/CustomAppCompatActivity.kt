package talvotor.android.thehappybirthdaysong.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen of the app.
 */
open class CustomAppCompatActivity : AppCompatActivity() {

    /**
     * Fades between screens; called right after startActivity or finish.
     */
    fun overrideTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
