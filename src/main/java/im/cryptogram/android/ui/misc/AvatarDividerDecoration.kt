/*
 * Draws a divider line below every visible RecyclerView row except the last, under the items,
 * running from just past the avatar column to the right padding. One drawable is loaded when the
 * decoration is built and reused for every row, with only its bounds moved before each draw.
 */
package im.cryptogram.android.ui.misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import im.cryptogram.android.R

class AvatarDividerDecoration(ctx: Context): RecyclerView.ItemDecoration() {

    private val context = ctx
    private val divider: Drawable = ContextCompat.getDrawable(context, R.drawable.divider_line)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Dividers start after the avatar column
        val left = parent.paddingLeft + context.resources.getDimensionPixelSize(R.dimen.size_avatar) +
                2 * context.resources.getDimensionPixelSize(R.dimen.space_large)
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        // No divider below the last child
        for (i in 0..childCount - 2) {
            // With 3 children the range 0..1 draws two lines; with 0 or 1 child the range is empty
            // and nothing is drawn.
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.getIntrinsicHeight()

            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
