/*
 * Shows an incoming contact request with the sender's name and avatar, and reports the user's
 * choice through BaseResultDialog. Factory.newInstance packs the id, name and avatar bytes into
 * the fragment arguments. createView reads them back when onCreateDialog builds the AlertDialog.
 * Accept delivers true, while reject notifies cancellation rather than delivering false.
 */
package im.cryptogram.android.ui.misc.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import im.cryptogram.android.R
import im.cryptogram.android.ui.misc.ViewUtils

class ContactRequestDialog: BaseResultDialog<Boolean>() {

    companion object Factory {
        /**
         * The values go into the arguments Bundle rather than constructor fields, so the system
         * can restore them when it recreates the fragment.
         */
        fun newInstance(ueerId: String, username: String, avatar: ByteArray): ContactRequestDialog {
            val dialog = ContactRequestDialog()
            val args = Bundle()
            args.putString("ueerId", ueerId)
            args.putString("username", username)
            args.putByteArray("avatar", avatar)
            dialog.arguments = args
            return dialog
        }
    }

    private fun createView(): View {
        val root = LayoutInflater.from(context)
                .inflate(R.layout.dialog_contact_request_accept, null)

        val tvUserName = root.findViewById<View>(R.id.dialog_request_username) as TextView
        val imvAvatar = root.findViewById<View>(R.id.dialog_request_image) as CircleImageView
        val btnAccept = root.findViewById<View>(R.id.dialog_positive_btn) as Button
        val btnReject = root.findViewById<View>(R.id.dialog_negative_btn) as Button

        val args = arguments

        // The placeholder text appears when the username key is missing or holds null.
        tvUserName.text = args.getString("username", "<Name not set>")

        val avatar = args.getByteArray("avatar")
        ViewUtils.loadImage(imvAvatar, avatar, R.drawable.pic_dlg_guy_fawkes)

        btnAccept.setOnClickListener {
            deliverResult(true)
        }

        btnReject.setOnClickListener {
            notifyCancelled()
        }

        return root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
                .setView(createView())
                .create()
    }
}
