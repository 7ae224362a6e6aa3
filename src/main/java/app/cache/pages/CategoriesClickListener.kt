/*
 * Routes taps on the storage screen's controls to actions on the owning CategoriesFragment. The
 * action is chosen by the resource id passed as kind when the listener is built, not by the view
 * that was tapped. CategoriesFragment.onViewCreated creates one instance per control: the back
 * arrow, the progress strip, new folder, search, tooltip close, the converter FAB and the convert
 * button. Every branch reaches views through fragment.requireView(), so a click must arrive while
 * the fragment's view exists. The converter branches share state through App: isConverterMode,
 * isFirstTimeInStorage and the filesForConverting list that the fragment's item callbacks fill.
 */
package app.cache.pages

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.savefromNew.App
import com.example.savefromNew.service.ConverterService
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.savefrom.gp.R
import app.browser.CreateDirectoryDialog
import app.browser.SearchFragment
import app.media.list.VideoTooltipClickListener
import app.model.MediaType
import app.location.ViewIds

/**
 * kind is matched against R.id constants. An id with no branch makes every click do nothing.
 */
class CategoriesClickListener(private val kind: Int,
                              private val fragment: CategoriesFragment)
    : View.OnClickListener {

    /**
     * The view argument is ignored; the result depends only on kind.
     */
    override fun onClick(view: View?) {
        when (kind) {
            R.id.backArrow -> {
                fragment.requireView().findViewById<ConstraintLayout>(ViewIds.converterBg)
                .visibility = View.GONE }

            R.id.converterProgress -> {
                fragment.requireView().findViewById<ConstraintLayout>(ViewIds.converterBg)
                .visibility = View.VISIBLE }

            // Runs only after onFragmentAdded has stored a FileManagerFragment; while
            // fileManagerFragment is null the click does nothing. Inside apply, actionDialog and
            // the dialog's listener target are that file manager fragment.
            R.id.newFolder -> fragment.fileManagerFragment?.apply {
                // Create folder
                val dialog = CreateDirectoryDialog()
                // With isCancelable false, back presses and outside taps do not dismiss the
                // DialogFragment.
                dialog.isCancelable = false
                dialog.show(fragmentManager!!, "dialog_fragment_tag_create_directory")
                actionDialog = dialog
                dialog.listener = this
            }

            R.id.search -> {
                getAnalyticsHelper().trackEvent("storage", "search")
                // When no listener is attached, as after onDetach, the argument is never
                // evaluated, so no SearchFragment is created.
                fragment.listener?.onSearchRequested(
                    SearchFragment().apply {
                        storage = fragment

                        arguments = Bundle().apply {
                            // The selected tab position becomes a MediaType whose name is passed
                            // under file_name. For example, position 2 gives IMAGES, while
                            // position 5 or any other position falls to ALL_FILES. This matches
                            // the icon order in initTabs.
                            putString("file_name", when (fragment.requireView().findViewById<TabLayout>(ViewIds.tabs)!!.selectedTabPosition) {
                                0 -> MediaType.VIDEO
                                1 -> MediaType.AUDIO
                                2 -> MediaType.IMAGES
                                3 -> MediaType.DOCUMENTS
                                4 -> MediaType.DOWNLOADS
                                else -> MediaType.ALL_FILES
                            }.name)
                        }
                    }
                )
            }

            // Clearing isFirstTimeInStorage stops onViewCreated from showing this tooltip on later
            // visits.
            R.id.iv_tooltip_close -> {
                fragment.requireView().findViewById<RelativeLayout>(ViewIds.rl_tooltip)
                .visibility = View.GONE
                (fragment.activity?.application as? App)?.isFirstTimeInStorage = false }

            // Toggles converter mode, with the state read from the convert button's visibility.
            // App.isConverterMode then records that visibility, and the selection is cleared in both
            // directions.
            R.id.fab_converter -> {
                // Every tap on the converter FAB dismisses the storage tooltip before the mode is
                // switched.
                fragment.requireView().findViewById<RelativeLayout>(ViewIds.rl_tooltip)
                .visibility = View.GONE
                // Если режим конвертера включён, выключить его
                if (fragment.requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3).visibility == View.VISIBLE) {
                    fragment.requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3).visibility = View.GONE
                    fragment.requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).setImageResource(
                        R.drawable.ic_convert
                    )
                    // Скрыть подсказку на вкладке видео
                    fragment.pagerAdapter.videosFragment?.view?.findViewById<RelativeLayout>(ViewIds.rl_tooltip)?.visibility = View.GONE

                    // Тапнул на кнопку, значит, видел
                    (fragment.activity?.application as? App)?.isFirstTimeInStorage = false
                } else {
                    getAnalyticsHelper().trackEvent(
                        "mp3_convert",
                        "mp3-button-click"
                    )

                    // Показать кнопку конвертации
                    fragment.requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3).visibility = View.VISIBLE
                    fragment.requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).setImageResource(
                        R.drawable.ic_close_white
                    )
                    // При первом заходе показать подсказку на вкладке видео
                    if ((fragment.activity?.application as? App)?.isFirstTimeInStorage == true) {
                        // The video tooltip and its close handler appear only on a first visit.
                        // The handler is attached again each time this branch runs.
                        fragment.pagerAdapter.videosFragment?.view?.findViewById<RelativeLayout>(ViewIds.rl_tooltip)?.visibility = View.VISIBLE
                        // Закрытие подсказки
                        fragment.pagerAdapter.videosFragment?.view?.findViewById<ImageView>(ViewIds.iv_tooltip_close)
                                ?.setOnClickListener(VideoTooltipClickListener(
                                        fragment.pagerAdapter.videosFragment!!))
                    }
                }

                // Запомнить, включён ли режим конвертера
                App.isConverterMode = fragment.requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3).visibility == View.VISIBLE

                // Сбросить выбор и обновить вкладки
                fragment.setConverterMode(true)
                // Обновить кнопку "Конвертировать в МП3"
                fragment.updateConvertButton()
            }

            // The convert button starts conversion of App.filesForConverting. first() throws on an
            // empty list, so this relies on updateConvertButton keeping the button disabled while
            // the list is empty. showConverterProgress calls setConverterMode(false), which keeps
            // the list intact for the read below.
            R.id.btn_convert_to_mp3 -> {
                getAnalyticsHelper().trackEvent(
                    "mp3_convert",
                    "convert-mp3"
                )


                // Обновить UI
                fragment.showConverterProgress()


                // Запустить сервис конвертации
                fragment.activity?.startService(Intent(fragment.activity, ConverterService::class.java))


                // Показываем имя и размер текущего файла
                val item = App.filesForConverting.first()
                // Only the first item is labelled here. Later items are labelled by the
                // liveMessageData observer in CategoriesFragment.onViewCreated.
                fragment.showConvertingFileSize(item)
            }
        }
    }

    /**
     * Reads the fragment's lateinit analyticsHelper, so it throws if onViewCreated has not
     * assigned it yet.
     */
    private fun getAnalyticsHelper() = CategoriesFragment.getAnalyticsHelper(fragment)
}
