/*
 * Renders chat rows for Message2 items that are marked own and have no image, as one delegate in a
 * delegating RecyclerView adapter. The host adapter first asks isForViewType whether this delegate
 * owns a position. It then calls onCreateViewHolder to inflate item_msg_in, and onBindViewHolder,
 * which passes the item, its position and the click callback to ViewHolder.bind. Bind fills in the
 * background, text and time, and attaches a listener that reports the bound position.
 */
package im.cryptogram.android.ui.chat.delegate

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates2.AdapterDelegate
import im.cryptogram.android.R
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.Message2

class MessageIncomingDelegateAdapter : AdapterDelegate<List<Item>> {

    private val layoutRes = R.layout.item_msg_in

    /**
     * This is called with the row position on each click; it starts as a lambda that does nothing.
     */
    private var clickListener: (position: Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(ViewUtils.inflate(parent, layoutRes, false))
    }

    // Handles text-only messages (empty image path)
    override fun isForViewType(items: List<Item>, position: Int): Boolean =
            items[position].let { it is Message2 && it.isOwn && it.imagePath.isEmpty() }

    override fun onBindViewHolder(
            items: List<Item>,
            position: Int,
            holder: RecyclerView.ViewHolder
    ) {
        // The cast is valid only because the host calls this after isForViewType matched a
        // Message2 at this position.
        val item = items[position] as Message2
        (holder as ViewHolder).bind(item, position, clickListener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Message2, position: Int, listener: (position: Int) -> Unit) {
            // A row whose position field equals Message.STATUS_SENT gets a transparent background;
            // any other value gets navy_soft.
            itemView.setBackgroundColor(
                    itemView.resources.getColor(
                            if (item.position == Message.STATUS_SENT) R.color.transparent else R.color.navy_soft))

            itemView.findViewById<TextView>(R.id.msg_text).text = item.text
            itemView.findViewById<TextView>(R.id.msg_time).text = item.time
            itemView.setOnClickListener(IncomingClickListener(item, listener, position))
        }

        private class IncomingClickListener(private val item: Message2,
            private val listener: (position: Int) -> Unit,
            private val position: Int) : View.OnClickListener {

                override fun onClick(view: View) {
                    // This reports the position captured when the row was last bound, not a
                    // position looked up at click time.
                    listener(position)
                }
        }
    }
}
