package im.cryptogram.android.ui.contacts.adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates2.AdapterDelegate
import im.cryptogram.android.R
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.LastMessageDialog
import kotlinx.android.synthetic.main.item_contact_defult.view.*

class ContactDefaultDelegateAdapter : AdapterDelegate<List<Item>> {

    private val layoutId = R.layout.item_contact_defult
    var listener : (Int) -> Unit = { _ -> }

    override fun onCreateViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
        return newViewHolder(group)
    }

    override fun onBindViewHolder(items: List<Item>, position: Int, holder: RecyclerView.ViewHolder) {
        val item = items[position] as LastMessageDialog
        (holder as ViewHolder).bind(item, position, listener)
    }

    override fun isForViewType(items: List<Item>, position: Int): Boolean {
        return items[position] is LastMessageDialog
    }

    fun newViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(ViewUtils.inflate(parent, layoutId, false))
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // Always 0, so the status image is cleared
        private fun resolveStatusIcon(isPinned: Boolean, isMuted: Boolean) = 0

        fun bind(item: LastMessageDialog,
                 position: Int,
                 listener: (Int) -> Unit) {
            val view = itemView
            view.contact_name.text = item.name
            ViewUtils.loadImage(view.contact_image, item.image, R.drawable.pic_dlg_guy_fawkes)
            view.contact_time.text = item.time
            val prefix : String = if (item.messagePrefix.isNotEmpty()) ("<b>${TextUtils.htmlEncode(item.messagePrefix)}:</b> ") else ""
            view.contact_msg.text = Html.fromHtml(prefix + TextUtils.htmlEncode(item.message))
            view.contact_msg_status.setImageResource(resolveStatusIcon(item.isPinned, item.isMuted))

            if (item.count > 0) {
                view.contact_unread_msg_count.visibility = View.VISIBLE
                view.contact_unread_msg_count.text = item.count.toString()
            } else {
                view.contact_unread_msg_count.visibility = View.GONE
            }
            view.setOnClickListener { listener(adapterPosition) }
        }


    }
}
