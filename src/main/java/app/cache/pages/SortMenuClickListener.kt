/*
 * Opens the storage sort popup when the sort button is tapped, building a new SortMenuController
 * and PopupMenu on every click. Menu item clicks go to the item listener that wraps the
 * controller. A sort change reported through SortListener posts to App.liveProgressData and logs
 * the chosen criterion. Before the menu is shown, reflection forces its icons visible; after
 * showing, the sort stored in preferences is marked.
 */
package app.cache.pages

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import com.example.savefromNew.App
import com.savefrom.gp.R
import app.analytics.SortMenuController
import app.analytics.SortMenuClickListener as SortMenuItemClickListener
import app.model.SortOrder

class SortMenuClickListener(private val context: Context,
                            private val fragment: CategoriesFragment)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        val authentication = App.preferenceManager

        val sortListener = object : SortMenuController.SortListener {
            override fun onSortChanged(sortType: SortOrder) {
                // Posting Unit notifies liveProgressData observers; postValue hands the value to
                // the main thread, so this callback may run on any thread.
                App.liveProgressData.postValue(Unit)
                CategoriesFragment.getAnalyticsHelper(fragment).trackEvent(
                        eventCategory = "storage",
                        eventAction = "sort",
                        eventLabel = when (sortType) {
                            SortOrder.NAME,
                            SortOrder.NAME_DESC -> "name"
                            SortOrder.DATE,
                            SortOrder.DATE_DESC -> "date"
                            SortOrder.SIZE,
                            SortOrder.SIZE_DESC -> "size"
                        },
                        eventName = "storage_sort_method")
            }
        }

        // Обработка нажатий пунктов меню
        val sortHelper = SortMenuController(
                context,
                authentication,
                sortListener)

        // Создание объекта всплывающего меню
        sortHelper.popupMenu = PopupMenu(
                context,
                view,
                Gravity.CENTER,
                0,
                R.style.PopupMenuCenter)


        // Выбрать пункт меню
        sortHelper.popupMenu.setOnMenuItemClickListener(SortMenuItemClickListener(sortHelper))

        // Регистрация меню ресурса
        sortHelper.popupMenu.menuInflater
                .inflate(R.menu.sort_menu, sortHelper.popupMenu.menu)

        // Показать иконки
        try {
            // Reflection looks up PopupMenu's mPopup field and calls setForceShowIcon(true) on it.
            // If the field is missing the loop simply ends, and any exception is printed, so the
            // menu is then shown without icons.
            val fields = sortHelper.popupMenu.javaClass.declaredFields
            for (field in fields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field.get(sortHelper.popupMenu)
                    val classPopupHelper =
                        Class.forName(menuPopupHelper.javaClass.name)
                    val setForceIcons = classPopupHelper.getMethod(
                        "setForceShowIcon",
                        Boolean::class.javaPrimitiveType
                    )
                    setForceIcons.invoke(menuPopupHelper, true)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // показать меню
        sortHelper.popupMenu.show()

        //Пометить пункт меню
        sortHelper.updateMenuIcons(sortHelper.popupMenu.menu, authentication.getSortType())
    }
}
