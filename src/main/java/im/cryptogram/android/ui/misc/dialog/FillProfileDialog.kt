/*
 * Asks the user for a username, sends it to the profile repository and returns the saved name
 * through BaseResultDialog. On submit, the text is checked for blankness and then updateProfile is
 * subscribed with results observed on the main thread. Success delivers the username from the
 * server reply, while failure shows a toast and leaves the dialog open. The subscription is kept
 * in a field so onDestroy can unsubscribe it, and onPause clears the first-run flag in
 * PreferenceStore.
 */
package im.cryptogram.android.ui.misc.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import im.cryptogram.android.R
import im.cryptogram.android.data.PreferenceStore
import im.cryptogram.android.data.network.model.ProfileUpdateRequest
import im.cryptogram.android.data.repository.ProfileRepository
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class FillProfileDialog: BaseResultDialog<String>() {

    private var subscription: Subscription? = null

    companion object Factory {
        fun newInstance(): FillProfileDialog {
            return FillProfileDialog()
        }
    }

    private fun createView(): View {
        val root = LayoutInflater.from(context)
                .inflate(R.layout.dialog_fill_profile, null)

        val etUsername = root?.findViewById(R.id.dialog_edit) as? EditText
        val btnSubmit = root.findViewById<View>(R.id.dialog_positive_btn) as Button
        val btnCancel = root.findViewById<View>(R.id.dialog_negative_btn) as Button

        btnSubmit.setOnClickListener {
            validateAndSubmit(etUsername?.text.toString())
        }

        btnCancel.setOnClickListener {
            notifyCancelled()
        }

        return root
    }

    private fun validateAndSubmit(username: String?) {
        // Null, empty and whitespace-only input all take the empty-name branch and send no
        // request.
        if (!username.isNullOrBlank()) {
            val request = ProfileUpdateRequest()
            request.setUsername(username)
            subscription = ProfileRepository
                    .updateProfile(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        deliverResult(result.username)
                    }, {
                        // Any error from the update, not just a rejected name, shows this same
                        // message.
                        Toast.makeText(context, R.string.err_username_not_valid, Toast.LENGTH_SHORT).show()
                    })
        } else {
            Toast.makeText(context, R.string.err_username_empty, Toast.LENGTH_SHORT).show()
        }
    }

    // A reply that comes after the dialog is gone is dropped.
    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(activity)
                .setView(createView())
                .create()
        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Runs whenever the fragment pauses, whether or not a username was saved, so the first-run
        // flag ends false either way.
        PreferenceStore.INSTANCE.isFirstRun = false
    }
}
