/*
 * A non-cancelable dialog with a single accept button that reports to the host activity. Back and
 * outside touches don't close it. The button dismisses it and calls onPrivacyPolicyAccepted, so
 * the host must implement PrivacyPolicyActions or the cast fails at the tap. Saving the acceptance
 * is the host's job.
 */
package talvotor.android.thehappybirthdaysong.presentation.privacypolicy

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import talvotor.android.thehappybirthdaysong.R

/**
 * Asks a first-time user to accept the privacy policy. It can't be dismissed otherwise; the
 * activity that shows it hears of the acceptance.
 */
class PrivacyPolicyDialog : DialogFragment() {

    interface PrivacyPolicyActions {
        fun onPrivacyPolicyAccepted()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.privacyPolicyTitle)
            .setMessage(R.string.privacyPolicyMessage)
            .setPositiveButton(R.string.privacyPolicyAccept) { _, _ ->
                (activity as PrivacyPolicyActions).onPrivacyPolicyAccepted()
            }
            .create()
    }

    companion object {
        fun newInstance(): PrivacyPolicyDialog {
            return PrivacyPolicyDialog()
        }
    }
}
