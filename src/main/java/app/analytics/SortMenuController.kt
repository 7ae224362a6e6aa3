/*
 * Keeps the current SortOrder, shows it through the popup item icons, saves it to AppSettings and
 * reports it to a SortListener. sortType starts from the saved value, and the caller must assign
 * popupMenu before onSortSelected is reached through SortMenuClickListener. Each selection updates
 * the icons first, then sortType, then the stored preference, and finally notifies the listener.
 */
package app.analytics

import android.content.Context
import android.view.Menu
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import app.model.SortOrder
import app.prefs.AppSettings
import app.prefs.PrefKey
import com.savefrom.gp.R

class SortMenuController(
    private val context: Context,
    private val settings: AppSettings,
    private var listener: SortListener
) {
    var sortType = settings.getSortType()

    lateinit var popupMenu: PopupMenu

    /**
     * Exactly one of the three items keeps an icon: up for an ascending order, down for its _DESC
     * twin.
     */
    fun updateMenuIcons(menu: Menu, sortOrder: SortOrder) {
        when (sortOrder) {
            SortOrder.NAME_DESC, SortOrder.NAME -> {
                // Up icon only for the ascending member, down otherwise. The other two items lose
                // their icons.
                setMenuIcon(menu, sortOrder === SortOrder.NAME, R.id.action_sort_by_name)
                menu.findItem(R.id.action_sort_by_file_modified).icon = null
                menu.findItem(R.id.action_sort_by_size).icon = null
            }

            SortOrder.DATE_DESC, SortOrder.DATE -> {
                setMenuIcon(menu, sortOrder === SortOrder.DATE, R.id.action_sort_by_file_modified)
                menu.findItem(R.id.action_sort_by_name).icon = null
                menu.findItem(R.id.action_sort_by_size).icon = null
            }

            SortOrder.SIZE_DESC, SortOrder.SIZE -> {
                setMenuIcon(menu, sortOrder === SortOrder.SIZE, R.id.action_sort_by_size)
                menu.findItem(R.id.action_sort_by_name).icon = null
                menu.findItem(R.id.action_sort_by_file_modified).icon = null
            }
        }
    }

    fun onSortSelected(sortOrder: SortOrder, menu: PopupMenu) {
        val sortMenu = menu.menu
        when {
            // Example: with sortType NAME, tapping the name item gives NAME_DESC. Tapping it again
            // passes NAME, which no longer equals NAME_DESC, so the else branch sets NAME.
            sortType === sortOrder -> {
                // selecting the current sort again flips its direction
                val toggledSortOrder = when (sortOrder) {
                    SortOrder.NAME -> SortOrder.NAME_DESC
                    SortOrder.DATE -> SortOrder.DATE_DESC
                    SortOrder.SIZE -> SortOrder.SIZE_DESC
                    SortOrder.NAME_DESC -> SortOrder.NAME
                    SortOrder.DATE_DESC -> SortOrder.DATE
                    SortOrder.SIZE_DESC -> SortOrder.SIZE
                }
                // The icons follow the new order.
                updateMenuIcons(sortMenu, toggledSortOrder)
                sortType = toggledSortOrder
            }

            else -> {
                updateMenuIcons(sortMenu, sortOrder)
                sortType = sortOrder
            }
        }

        // Stored as the enum name so that getSortType can read it back with valueOf.
        settings.prefs.edit().putString(PrefKey.SORTING.value, sortType.name).apply()

        listener.onSortChanged(sortType)
    }

    /**
     * visible true shows the up arrow and false the down arrow, so the item always gets one of the
     * two icons here.
     */
    private fun setMenuIcon(menu: Menu, visible: Boolean, menuId: Int) {
        when {
            visible -> menu.findItem(menuId).icon =
                ContextCompat.getDrawable(context, R.drawable.ic_select_up)

            else -> menu.findItem(menuId).icon =
                ContextCompat.getDrawable(context, R.drawable.ic_select_down)
        }
    }

    fun interface SortListener {
        fun onSortChanged(sort: SortOrder)
    }

}
