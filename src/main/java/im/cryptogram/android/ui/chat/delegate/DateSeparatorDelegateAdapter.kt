/*
 * Renders date separator rows in the chat list. It claims each TextItem, inflates item_msg_date
 * for it and writes the item's text into the separator TextView.
 */
package im.cryptogram.android.ui.chat.delegate

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.cryptogram.android.R
import im.cryptogram.android.ui.misc.ViewUtils
import im.cryptogram.android.ui.model.Item
import im.cryptogram.android.ui.model.TextItem

class DateSeparatorDelegateAdapter() : com.hannesdorfmann.adapterdelegates2.AdapterDelegate<List<Item>> {

    /**
     * Every holder this delegate creates is its own ViewHolder, which is why onBindViewHolder can
     * cast it.
     */
    override fun onCreateViewHolder(parent: ViewGroup) = createViewHolder(parent)
    /**
     * The cast holds because this delegate claims only TextItem items.
     */
    override fun onBindViewHolder(items: List<Item>, position: Int, holder: RecyclerView.ViewHolder) =
            (holder as ViewHolder)
                    .bind(items[position] as TextItem, position)
    /**
     * Claims every TextItem in the list and no other item type.
     */
    override fun isForViewType(items: List<Item>, position: Int) = items[position] is TextItem

    @LayoutRes
    private val layoutRes: Int = R.layout.item_msg_date

    fun createViewHolder(parent: ViewGroup) = ViewHolder(ViewUtils.inflate(parent, layoutRes, false))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: TextItem, position: Int) {
            // The TextView is looked up again on every bind; the position argument is not used.
            itemView.findViewById<TextView>(R.id.msg_date_separator)
                    .text = item.text
        }

    }
}
