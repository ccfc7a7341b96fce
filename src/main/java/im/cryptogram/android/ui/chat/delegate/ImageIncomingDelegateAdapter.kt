/*
 * Renders image messages whose Message2 isOwn flag is true and whose imagePath is non-empty, using
 * the item_msg_image_in layout. Binding sets a background chosen from item.position and decodes
 * the image file straight from disk into the ImageView. It also shows the time text and wires a
 * click that reports the bound position.
 */
package im.cryptogram.android.ui.chat.delegate

import android.graphics.BitmapFactory
import android.support.annotation.LayoutRes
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

class ImageIncomingDelegateAdapter : com.hannesdorfmann.adapterdelegates2.AdapterDelegate<List<Item>> {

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
        // Items that are not Message2, such as TextItem, are rejected, as are those with isOwn
        // false or an empty imagePath.
        return item is Message2 && item.isOwn && !item.imagePath.isEmpty()
    }

    @LayoutRes
    private val layoutRes: Int = R.layout.item_msg_image_in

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

            // decodeFile runs on the calling thread for each bind and returns null for a missing
            // or unreadable file, which leaves the ImageView empty.
            itemView.findViewById<ImageView>(R.id.msg_image)
                    .setImageBitmap(BitmapFactory.decodeFile(item.imagePath))

            itemView.findViewById<TextView>(R.id.msg_time)
                    .text = item.time

            // The position is captured when the holder is bound, so a click reports the position
            // from that bind.
            itemView.setOnClickListener {
                listener(position)
            }
        }
    }
}
