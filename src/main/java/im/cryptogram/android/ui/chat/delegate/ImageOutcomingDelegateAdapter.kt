/*
 * Renders image messages whose isOwn flag is false and whose imagePath is non-empty, using the
 * item_msg_image_out layout. Binding works like the incoming delegate: it sets the background from
 * item.position, decodes the image from its file path, shows the time text and makes a click
 * report the position. It also adds a check-mark icon picked from the same item.position value.
 */
package im.cryptogram.android.ui.chat.delegate

import android.graphics.BitmapFactory
import android.support.annotation.LayoutRes
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import im.cryptogram.android.R
import im.cryptogram.android.data.db.Message
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.Message2

class ImageOutcomingDelegateAdapter : com.hannesdorfmann.adapterdelegates2.AdapterDelegate<List<Item>> {

    /**
     * Starts as a no-op and is handed to every holder on bind, so clicks do nothing unless it is
     * replaced.
     */
    private var onImageClick: (Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup) = createViewHolder(parent)
    override fun onBindViewHolder(items: List<Item>, position: Int, holder: RecyclerView.ViewHolder) =
            (holder as ViewHolder)
                    .bind(items[position] as Message2, position, onImageClick)

    override fun isForViewType(items: List<Item>, position: Int): Boolean {
        val item = items[position]
        // Items that are not Message2 are rejected, as are those with isOwn true or an empty
        // imagePath.
        return item is Message2 && !item.isOwn && !item.imagePath.isEmpty()
    }

    @LayoutRes
    private val layoutRes: Int = R.layout.item_msg_image_out

    fun createViewHolder(parent: ViewGroup) =
            ViewHolder(ViewUtils.inflate(parent, layoutRes, false))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // An item.position equal to Message.STATUS_SENT gives a transparent background; any other
        // value gives navy_soft.
        fun bind(item: Message2, position: Int, listener: (Int) -> Unit) {
            // background depends on the message status
            itemView.setBackgroundColor(itemView.resources.getColor(
                    if (item.position == Message.STATUS_SENT) R.color.transparent
                    else R.color.navy_soft
            ))

            // decodeFile returns null for a missing or unreadable file, which leaves the ImageView
            // empty; decoding happens on every bind.
            itemView.findViewById<ImageView>(R.id.msg_image)
                    .setImageBitmap(BitmapFactory.decodeFile(item.imagePath))

            itemView.findViewById<TextView>(R.id.msg_time)
                    .text = item.time


            // Message.NONE shows ic_checks_sent, STATUS_NEW shows ic_checks_delivered and
            // STATUS_SENT shows ic_checks_read. Any other value sets resource 0, which leaves the
            // status icon without a drawable.
            itemView.findViewById<AppCompatImageView>(R.id.msg_status)
                    .setImageResource(when (item.position) {
                        Message.NONE -> R.drawable.ic_checks_sent
                        Message.STATUS_NEW -> R.drawable.ic_checks_delivered
                        Message.STATUS_SENT -> R.drawable.ic_checks_read
                        else -> 0
                    })

            // The position is captured at bind time, so a click reports the position from that
            // bind.
            itemView.setOnClickListener {
                listener(position)
            }
        }
    }
}
