/*
 * Renders chat rows for Message2 items that are not marked own and have no image, using the
 * item_msg_out layout. It follows the same delegate sequence as the other message delegate:
 * isForViewType claims the position, onCreateViewHolder inflates the row, and onBindViewHolder
 * casts the item and passes it, its position and the click callback to ViewHolder.bind. Besides
 * text, time and background, bind also picks a check-mark icon from the item's position field.
 */
package im.cryptogram.android.ui.chat.delegate

import android.support.v7.widget.AppCompatImageView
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

class MessageOutcomingDelegateAdapter : AdapterDelegate<List<Item>> {

    private val layoutRes = R.layout.item_msg_out

    private var clickListener: (position: Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(ViewUtils.inflate(parent, layoutRes, false))
    }

    // Handles text-only messages (empty image path)
    override fun isForViewType(items: List<Item>, position: Int): Boolean =
            items[position].let { it is Message2 && !it.isOwn && it.imagePath.isEmpty() }

    override fun onBindViewHolder(
            items: List<Item>,
            position: Int,
            holder: RecyclerView.ViewHolder
    ) {
        // Casting to Message2 and then to ViewHolder throws ClassCastException if the host binds a
        // position or holder that this delegate did not claim or create.
        val item = items[position] as Message2
        (holder as ViewHolder).bind(item, position, clickListener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Message2, position: Int, listener: (position: Int) -> Unit) {
            itemView.setBackgroundColor(
                    itemView.resources.getColor(
                            if (item.position == Message.STATUS_SENT) R.color.transparent else R.color.navy_soft))

            itemView.findViewById<TextView>(R.id.msg_text).text = item.text
            itemView.findViewById<TextView>(R.id.msg_time).text = item.time
            // The position field selects the icon: Message.NONE shows ic_checks_sent, STATUS_NEW
            // shows ic_checks_delivered and STATUS_SENT shows ic_checks_read. Any other value
            // passes 0, which names no drawable, so no check icon is shown.
            itemView.findViewById<AppCompatImageView>(R.id.msg_status).setImageResource(
                when (item.position) {
                    Message.NONE -> R.drawable.ic_checks_sent
                    Message.STATUS_NEW -> R.drawable.ic_checks_delivered
                    Message.STATUS_SENT -> R.drawable.ic_checks_read
                    else -> 0
                }
            )
            // A new listener is attached on every bind and replaces the one from the row's
            // previous item, so a recycled view reports only its latest bound position.
            itemView.setOnClickListener(OutgoingClickListener(item, listener, position))
        }

        private class OutgoingClickListener(private val item: Message2,
            private val listener: (position: Int) -> Unit,
            private val position: Int) : View.OnClickListener {

                override fun onClick(view: View) {
                    listener(position)
                }
        }
    }
}
