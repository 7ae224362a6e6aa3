/*
 * Gives grid items gaps by splitting the spacing between neighbouring columns, so edge gaps and
 * inner gaps match.
 */
package app.browser.listeners

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val columnCount: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        val position = parent.getChildAdapterPosition(view)

        val column = position % columnCount

        // With 3 columns and spacing 30, column 0 gets left 30 and right 10, and column 1 gets
        // left 20 and right 20, so each inner gap adds up to 30.
        outRect.left = spacing - column * spacing / columnCount

        outRect.right = (column + 1) * spacing / columnCount

        if (position < columnCount) outRect.top = spacing

        outRect.bottom = spacing
    }
}
