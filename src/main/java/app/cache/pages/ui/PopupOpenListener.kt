/*
 * Opens a popup as a drop-down under the tapped menu button and binds its delete entry to a
 * DeleteClickListener for the same holder, so a tap cancels that queued item.
 */
package app.cache.pages.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.location.ViewIds
import com.savefrom.gp.R

class PopupOpenListener(private val holder: ConvertingAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        val layoutInflater = holder.adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the PopupWindow hosts it, so the sizes come from the
        // WRAP_CONTENT arguments below.
        val customView = layoutInflater.inflate(R.layout.popup_converter, null)
        val mPopupWindow = PopupWindow(
            customView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mPopupWindow.isFocusable = true
        mPopupWindow.elevation = 10.0f
        mPopupWindow.showAsDropDown(v)

        val delete: TextView = customView.findViewById(ViewIds.delete)
        delete.setOnClickListener(DeleteClickListener(holder))
    }
}
