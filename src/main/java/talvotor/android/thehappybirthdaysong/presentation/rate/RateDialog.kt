/*
 * Offers to rate now or later. Rating stores the rated flag first and then opens the store page;
 * later only dismisses and leaves the flag unset, so the prompt can be offered again.
 */
package talvotor.android.thehappybirthdaysong.presentation.rate

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import talvotor.android.thehappybirthdaysong.R
import talvotor.android.thehappybirthdaysong.data.Preferences
import talvotor.android.thehappybirthdaysong.utils.Navigation

/**
 * The app's own rate prompt, for when the store's review flow is not available. Rating marks the
 * app rated, so the prompt is not offered again, and opens the store page.
 */
class RateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The later button has no listener, so it only dismisses the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.rateTitle)
            .setMessage(R.string.rateMessage)
            .setPositiveButton(R.string.rateAction) { _, _ ->
                Preferences.getInstance(activity).isAppRated = true
                // Runs after the rated flag was set, so the flag is stored whichever way the store
                // visit goes.
                Navigation.navigateToRateView(requireActivity())
            }
            .setNegativeButton(R.string.rateLater, null)
            .create()
    }

    companion object {
        fun newInstance(): RateDialog {
            return RateDialog()
        }
    }
}
