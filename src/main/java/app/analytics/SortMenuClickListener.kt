/*
 * Routes taps on the sort popup's three items to SortMenuController.onSortSelected with that
 * item's ascending order. It passes the controller's popupMenu, which must be assigned before any
 * tap.
 */
package app.analytics

import android.view.MenuItem
import android.widget.PopupMenu
import app.model.SortOrder
import com.savefrom.gp.R

class SortMenuClickListener(
    private val sortMenu: SortMenuController
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_sort_by_name -> {
                sortMenu.onSortSelected(SortOrder.NAME, sortMenu.popupMenu)
                true
            }

            R.id.action_sort_by_size -> {
                sortMenu.onSortSelected(SortOrder.SIZE, sortMenu.popupMenu)
                true
            }

            R.id.action_sort_by_file_modified -> {
                sortMenu.onSortSelected(SortOrder.DATE, sortMenu.popupMenu)
                true
            }

            else -> {
                false
            }
        }
    }
}
