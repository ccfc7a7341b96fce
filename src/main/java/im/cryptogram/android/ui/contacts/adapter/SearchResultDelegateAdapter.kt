package im.cryptogram.android.ui.contacts.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates2.AdapterDelegate
import im.cryptogram.android.R
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.ContactDialog
import kotlinx.android.synthetic.main.item_contact_defult.view.*

class SearchResultDelegateAdapter : AdapterDelegate<List<Item>> {

    private val layoutId = R.layout.item_contact_defult
    var listener : (Int) -> Unit = { _ -> }

    override fun onCreateViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
        return newViewHolder(group)
    }

    override fun onBindViewHolder(items: List<Item>, position: Int, holder: RecyclerView.ViewHolder) {
        val item = items[position] as ContactDialog
        (holder as ViewHolder).bind(item, position, listener)
    }

    override fun isForViewType(items: List<Item>, position: Int): Boolean {
        return items[position] is ContactDialog
    }

    fun newViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(ViewUtils.inflate(parent, layoutId, false))
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: ContactDialog,
                 position: Int,
                 listener: (Int) -> Unit) {
            val view = itemView
            view.contact_name.text = item.name
            ViewUtils.loadImage(view.contact_image, item.imageSmall, R.drawable.pic_dlg_guy_fawkes)
            view.contact_msg.text = item.displayName
            view.contact_time.visibility = View.GONE
            view.contact_msg_status.visibility = View.GONE
            view.contact_unread_msg_count.visibility = View.GONE
            view.setOnClickListener { listener(adapterPosition) }
        }
    }
}
