package im.cryptogram.android.ui.contacts.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates2.AdapterDelegate
import im.cryptogram.android.R
import im.cryptogram.android.ui.misc.inflate2
import im.cryptogram.android.ui.misc.loadImage
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.UiContactRequest
import kotlinx.android.synthetic.main.item_contact_request.view.*

class ContactRequestDelegateAdapter : AdapterDelegate<List<Item>>() {
    private val layoutId = R.layout.item_contact_request
    var listener: (Int) -> Unit = { _ -> }

    override fun onCreateViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
        return newViewHolder(group)
    }

    override fun onBindViewHolder(items: List<Item>, position: Int, holder: RecyclerView.ViewHolder) {
        val item = items[position] as UiContactRequest
        (holder as ViewHolder).bind(item, position, listener)
    }

    override fun isForViewType(items: List<Item>, position: Int): Boolean {
        return items[position] is UiContactRequest
    }

    fun newViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate2(layoutId))
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: UiContactRequest, position: Int, listener: (Int) -> Unit) {
            val view = itemView
            view.contact_name.text = item.name
            view.contact_image.loadImage(item.image)
            view.contact_msg.text = item.message
            view.contact_request_label.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            view.contact_request_icon.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            view.setOnClickListener { listener(position) }
        }
    }
}
