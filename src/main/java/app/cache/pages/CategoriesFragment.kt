/*
 * Hosts the storage screen: a tab pager of six media categories with new-file badges, plus sort,
 * search, folder creation and an MP3 converter mode. onViewCreated wires the pager, the tabs and
 * each control, and hands clicks to CategoriesClickListener. onStart runs four background count
 * streams whose combined result goes to ResultConsumer. initTabs and updateTabView draw the badge
 * counts held in tabBadges. Converter state lives in App: filesForConverting grows through
 * onItemShared, shrinks through onItemAdded, is cleared by setConverterMode(true), and its first
 * element drives the progress labels whenever App.liveMessageData changes. Events from child pages
 * are forwarded to the host activity through CategoriesListener, which onAttach requires.
 */
package app.cache.pages

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.App
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.example.savefromNew.ui.CustomViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.savefrom.gp.R
import d.a.a.callbacks.StringPairCallback
import app.analytics.AnalyticsTracker
import app.analytics.StoreBuild
import app.browser.FileManagerFragment
import app.browser.SearchFragment
import app.cache.pages.ui.ConvertingAdapter
import app.cache.pages.ui.MediaPagerAdapter
import app.downloads.DownloadsFragment
import app.files.ui.FileBrowserFragment
import app.location.ViewIds
import app.media.list.BaseFileListFragment
import app.model.AppInfo
import app.model.BadgeCount
import app.model.CategoriesBadges
import app.prefs.AppSettings
import app.prefs.PrefKey
import app.ui.images.ImagesFragment
import unnamed.ContextAvailablePredicate
import unnamed.MediaStatsFunction

/**
 * Serves as the callback target for its pages and dialogs through the implemented listener
 * interfaces.
 */
class CategoriesFragment : Fragment(),
        BaseFileListFragment.FileListListener,
        DownloadsFragment.DownloadRequestListener,
        FileBrowserFragment.Listener,
        ImagesFragment.EmptyListener, StringPairCallback {

    /**
     * updateTabView writes the last-seen dates to this preference manager's prefs.
     */
    val settings: AppSettings = App.preferenceManager
    /**
     * onStart replaces this with a new composite and adds the new subscription to it. onDestroy
     * disposes whichever composite is current.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Assigned in onViewCreated, and only when context is non-null. initTabs, setConverterMode and
     * the click listeners read it, and they throw if it is unset.
     */
    lateinit var pagerAdapter: MediaPagerAdapter
    /**
     * Assigned in onViewCreated just before it is given to the recycler. The liveMessageData
     * observer refreshes it.
     */
    lateinit var converterAdapter: ConvertingAdapter
    lateinit var analyticsHelper: AnalyticsTracker
    /**
     * The attached activity, set in onAttach and cleared in onDetach. Each forward uses ?., so
     * events that arrive after detach are dropped.
     */
    var listener: CategoriesFragment.CategoriesListener? = null
    /**
     * The file manager last reported by onFragmentAdded. The new-folder click needs it.
     */
    var fileManagerFragment: FileManagerFragment? = null
    /**
     * initTabs reads its four entries by tab position. It is not assigned anywhere in this class.
     */
    var tabBadges: CategoriesBadges? = null
    /**
     * Set by onTabUnselected and consumed by onTabSelected, so the converter reset and the
     * analytics event run once per switch between tabs.
     */
    var tabSelectPending: Boolean = false // Выставляется при уходе с вкладки
    var userVisible: Boolean = true


    //region Callbacks
    // Открыть путь на вкладке "Все файлы"
    override fun onPairResult(path: String?, fileName: String?) {
        // Переключить на вкладку "Все файлы"
        val tab = requireView().findViewById<TabLayout>(ViewIds.tabs)!!
                .getTabAt(5)
        // Tab 5 is the all-files tab, as in the icon and MediaType mappings. path must not be null,
        // because the !! below throws on null.
        tab?.select()
        // Открыть в найденной папке файл
        pagerAdapter.allFilesFragment?.openPath(path!!, fileName)
    }


    override fun onEmptyPathChanged(isRoot: Boolean) {
        userVisible = isRoot
    }

    /**
     * Removes the item from the shared conversion list and refreshes the button. Removing the last
     * item disables the button.
     */
    override fun onItemAdded(item: AppInfo) {
        App.filesForConverting.remove(item)
        updateConvertButton()
    }

    override fun onItemAction(isCopy: Boolean, item: AppInfo?, fragment: FileManagerFragment) {
        listener?.onFileChecked(isCopy, item, fragment)
    }

    /**
     * Adds the item to the shared conversion list. The button then becomes enabled and shows the
     * convert label.
     */
    override fun onItemShared(item: AppInfo) {
        App.filesForConverting.add(item)
        updateConvertButton()
    }

    /**
     * A download request from the downloads page reaches the activity as onCancel.
     */
    override fun onDownloadRequested() {
        listener?.onCancel()
    }
    //endregion


    //region Converter callbacks
    // Обновить кнопку "Конвертировать в мп3"
    fun updateConvertButton() {
        // Both the enabled state and the label depend only on emptiness. An empty list gives a
        // disabled button that reads categories_choose_file.
        val hasItems = App.filesForConverting.isNotEmpty()
        requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3)
                .apply {
                    isEnabled = hasItems
                    setText(if (hasItems) R.string.categories_convert_to_mp3 else R.string.categories_choose_file)
                }
    }

    /**
     * Converter loading changes are passed through to the activity unchanged.
     */
    override fun onLoadingChanged(loading: Boolean) {
        listener?.onConvertingChanged(loading)
    }

    // Показать прогресс конвертации аудио
    fun showConverterProgress() {
        // Показать прогресс конвертации аудио
        requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3).visibility = View.GONE
        // The icon is reset to ic_convert before the FAB is hidden, so resetConverterControls
        // later shows the FAB in its idle state.
        requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).setImageResource(R.drawable.ic_convert)
        requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).visibility = View.GONE
        // Tapping this progress strip opens the converter overlay through the converterProgress
        // click listener.
        requireView().findViewById<LinearLayout>(ViewIds.converterProgress).visibility = View.VISIBLE
        // App.isConverterMode mirrors whether the convert button is shown, as set by the
        // fab_converter click. It is cleared here because the button is hidden.
        App.isConverterMode = false
        // false leaves App.filesForConverting intact, because the convert click reads its first
        // item right after this call. The pages are still refreshed.
        setConverterMode(false)
    }

    // Показать имя конвертируемого файла
    fun showConvertingFileSize(item: AppInfo) {
        // Показать размер файла в метках
        requireView().findViewById<TextView>(ViewIds.title).text = getString(R.string.converting_to_mp3, item.packageName)
        // sizeMb is printed with one decimal in the default locale. For example, 12.345 becomes
        // "12.3 MB", and some locales use a comma instead of the point. item.packageName fills the
        // converting_to_mp3 title.
        requireView().findViewById<TextView>(ViewIds.size).text = "%.1f MB".format(item.sizeMb)
    }
    //endregion


    //region Tabs
    // Обновить заголовки вкладок
    fun initTabs() {
        // Returns quietly when the view is gone, unlike the methods here that use requireView.
        val tabLayout = view?.findViewById<TabLayout>(ViewIds.tabs) ?: return
        // Tabs without a custom view get one built. Tabs that already have one are only recoloured
        // and re-badged.
        for (i in 0 until tabLayout.tabCount) {
            if (tabLayout.getTabAt(i)?.customView == null) {  // если вкладок нет, то создаём их
                // Default tab
                val defaultTabIcon = R.drawable.ic_videos
                tabLayout.getTabAt(0)?.setIcon(defaultTabIcon)

                tabLayout.getTabAt(i)?.apply {
                    val tab = LayoutInflater.from(context).inflate(R.layout.custom_tab, null).apply {
                        // Titles come from pagerAdapter, so this method must run after the adapter
                        // has been set.
                        findViewById<TextView>(ViewIds.tabTitle).text = pagerAdapter.getPageTitle(i)
                        // Positions 0 to 4 have their own icons. Position 5 and any higher
                        // position get the all-files icon.
                        val iconId = when (i) {
                            0 -> R.drawable.ic_videos
                            1 -> R.drawable.ic_auidios
                            2 -> R.drawable.ic_images
                            3 -> R.drawable.ic_documents
                            4 -> R.drawable.ic_downloads
                            else -> R.drawable.ic_all_files
                        }
                        findViewById<ImageView>(ViewIds.tabImage).setImageResource(iconId)
                    }
                    // Update icons color
                    updateTabView(tab, isSelected, null)
                    setCustomView(tab)
                }
            } else { // если вкладки существуют - обновить их
                // The custom view is known to exist in this branch, so the !! holds. The tab's
                // selection state drives the highlight.
                val tabView = tabLayout.getTabAt(i)!!.customView!!
                val selected = tabLayout.getTabAt(i)?.isSelected ?: false
                // Badges are picked by position from a four-entry list. For example, i = 2 takes
                // imagesBadge, while tabs 4 and 5 get null from getOrNull and only have their
                // badge hidden.
                listOf(tabBadges?.videoBadge,
                        tabBadges?.audiosBadge,
                        tabBadges?.imagesBadge,
                        tabBadges?.docsBadge).getOrNull(i)
                    .also { badge ->
                        updateTabView(tabView, selected, badge)
                    }
            }
        }
    }

    // Обновить вид вкладки
    fun updateTabView(root: View, enable: Boolean, badge: BadgeCount?) {
        // Подсветить при нажатии на вкладку
        val color =
            if (enable) {
                ContextCompat.getColor(root.context, R.color.colorPrimary)
            } else {
                ContextCompat.getColor(root.context, R.color.custom_gray_1)
            }

        // Показать количество новых файлов на табе
        val res = badge
        // A badge is shown only for a non-null count other than zero.
        if (res != null && res.countOfNewFiles != 0) {
            root.findViewById<TextView>(ViewIds.badge).apply {
                visibility = View.VISIBLE
                text = res.countOfNewFiles.toString()
            }

            // countOfNewFiles is zeroed on the BadgeCount object itself. That shared tabBadges entry
            // stays at zero on later refreshes.
            if (enable) {
                // Стереть значок при переходе на таб
                root.findViewById<TextView>(ViewIds.badge).visibility = View.GONE
                // Пометить новые как просмотренные
                res.countOfNewFiles = 0
                // Сохранить дату последнего просмотренного файла
                val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabs)!!
                // The position is read from the TabLayout, not from the tab being drawn. The two
                // agree because enable is true only for the selected tab.
                val maxDate = res.lastItemDate
                // Tabs 4 and 5 have no branch, so no date is stored for them. apply() writes each
                // category's key asynchronously.
                when (tabLayout.selectedTabPosition) {
                    0 -> { // VIDEOS
                        val editor = settings.prefs.edit()
                        editor.putLong(PrefKey.VIDEOS_DATE.value, maxDate)
                        editor.apply()
                    }
                    1 -> { // AUDIOS
                        val editor = settings.prefs.edit()
                        editor.putLong(PrefKey.AUDIOS_DATE.value, maxDate)
                        editor.apply()
                    }
                    2 -> { // IMAGES
                        val editor = settings.prefs.edit()
                        editor.putLong(PrefKey.IMAGES_DATE.value, maxDate)
                        editor.apply()
                    }
                    3 -> { // DOCS
                        val editor = settings.prefs.edit()
                        editor.putLong(PrefKey.DOCS_DATE.value, maxDate)
                        editor.apply()
                    }
                }
            }
        } else {
            root.findViewById<TextView>(ViewIds.badge).visibility = View.GONE
        }

        // Icon and title share one colour: colorPrimary for the selected tab, custom_gray_1
        // otherwise.
        root.findViewById<ImageView>(ViewIds.tabImage).setColorFilter(color)
        root.findViewById<TextView>(ViewIds.tabTitle).setTextColor(color)
    }
    //endregion


    //region Fragment base
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement CategoriesListener throws, so every host
        // activity needs the interface.
        if (context !is CategoriesFragment.CategoriesListener) {
            throw RuntimeException("$context must implement CategoriesPagerFragmentListener")
        }
        listener = context
    }

    /**
     * The layout is inflated without attaching it to the container, as fragments require. The !!
     * gives the override a non-null View.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
    = inflater.inflate(R.layout.fragment_categories, container, false)!!


    override fun onDestroy() {
        super.onDestroy()
        // Disposes the subscription from the most recent onStart.
        compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Убрать баннер
        requireView().findViewById<FrameLayout>(ViewIds.bannerContainer).removeAllViews()
    }

    override fun onResume() {
        super.onResume()
        // Убрать баннер
        val view = requireView().findViewById<FrameLayout>(ViewIds.bannerContainer)
        view.removeAllViews()

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // StoreBuild.isStore() decides which of the two App banner views is shown.
        if (StoreBuild.isStore()) {
            requireView().findViewById<FrameLayout>(ViewIds.bannerContainer).addView(App.bannerLayout, 0, params)
        } else {
            requireView().findViewById<FrameLayout>(ViewIds.bannerContainer).addView(App.bannerAdView, 0, params)
        }
    }

    override fun onStart() {
        // The four streams below each emit one Unit, run their filter and map on the io scheduler
        // with this fragment, and deliver on the main thread.
        super.onStart()

        // Подсчёт новых файлов по вкладкам
        val videoNewCount = Observable.just(Unit)
            .observeOn(Schedulers.io())
            .filter(ContextAvailablePredicate<Unit>(
                3,
                this
            ))
            .map(MediaStatsFunction<Unit, BadgeCount>(
                3,
                this
            ))
            .observeOn(AndroidSchedulers.mainThread())

        // Each stream passes its own index to both the predicate and the function.
        val audiosNewCount = Observable.just(Unit)
            .observeOn(Schedulers.io())
            .filter(ContextAvailablePredicate<Unit>(
                0,
                this
            ))
            .map(MediaStatsFunction<Unit, BadgeCount>(
                0,
                this
            ))
            .observeOn(AndroidSchedulers.mainThread())

        val imagesNewCount = Observable.just(Unit)
            .observeOn(Schedulers.io())
            .filter(ContextAvailablePredicate<Unit>(
                2,
                this
            ))
            .map(MediaStatsFunction<Unit, BadgeCount>(
                2,
                this
            ))
            .observeOn(AndroidSchedulers.mainThread())

        val docsNewCount = Observable.just(Unit)
            .observeOn(Schedulers.io())
            .filter(ContextAvailablePredicate<Unit>(
                1,
                this
            ))
            .map(MediaStatsFunction<Unit, BadgeCount>(
                1,
                this
            ))
            .observeOn(AndroidSchedulers.mainThread())

        // Объединить результаты всех вкладок
        // The sources follow the video, audio, image, document order of the badge list in
        // initTabs.
        val results = Observable.combineLatest(videoNewCount, audiosNewCount, imagesNewCount, docsNewCount,
                ItemQuartetCombiner<Any, Any, Any, Any, Any>())
            .subscribe(ResultConsumer(this))

        // combineLatest emits only after all four streams have emitted. If any filter drops its
        // Unit, ResultConsumer receives nothing on this start.
        compositeDisposable = CompositeDisposable()
        compositeDisposable.add(results)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Находит и создаёт фрагменты
        context?.let { context ->
            analyticsHelper = AnalyticsTracker(context, settings)
            // The pager, the tabs, analytics and the sort listener are all set up only when
            // context is non-null.
            pagerAdapter = MediaPagerAdapter(childFragmentManager, context, this)
            requireView().findViewById<CustomViewPager>(ViewIds.viewPager).adapter = pagerAdapter
                    // setupWithViewPager creates the tabs from the adapter; initTabs then
                    // decorates them.
                    requireView().findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(requireView().findViewById<CustomViewPager>(ViewIds.viewPager))
            initTabs()

            // Launch hints are read from shared_prefs_events. A non-zero finished-files badge
            // selects the tab stored in downloaded_file_type. Otherwise, either open_zip_file or
            // open_directory selects tab 5.
            val preferences = activity?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            // Если есть новые скачанные файлы, открыть вкладку их типа
            if (preferences?.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                val fileType = preferences?.getInt("downloaded_file_type", 0)
                // downloaded_file_type is used directly as a tab index, so 2 opens the images tab.
                // An index with no tab selects nothing.
                requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(fileType!!)?.select()
            } else { // открыть вкладку "Все файлы"
                if (preferences.getBoolean("open_zip_file", false)) {
                    // Переключить на вкладку "Все файлы".
                    requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(5)?.select()
                } else if (preferences.getBoolean("open_directory", false)) { // открыть папку
                    // Переключить на вкладку "Все файлы".
                    requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(5)?.select()
                }
            }

            // Открыть сортировку
            requireView().findViewById<ImageButton>(ViewIds.sort).setOnClickListener(
                SortMenuClickListener(
                    context,
                    this
                )
            )

            // Обновить иконки табов при нажатии на них
            val listener = object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Recolours every tab. For the newly selected tab, updateTabView also hides
                    // its badge and stores its last-seen date.
                    CategoriesFragment.initTabsOnUi(this@CategoriesFragment)

                    // Кнопка новой папки только на вкладке "Все файлы"
                    if (tab == requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(5)) {
                        requireView().findViewById<ImageButton>(ViewIds.newFolder).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageButton>(ViewIds.newFolder).visibility = View.GONE
                    }
                    // Вкладка сменилась
                    if (tabSelectPending) {
                        // Сбросить выбор файлов для конвертера
                        setConverterMode(true)
                        // setConverterMode(true) has just emptied the list, so the button ends up
                        // disabled and shows the choose-file label.
                        updateConvertButton()
                        tabSelectPending = false
                        // Отправить аналитику
                        when (tab?.position) {
                            // Each tab position sends its own storage_tap event; position 5 is the
                            // files tab.
                            0 -> analyticsHelper.trackEvent("storage", "click", "videos", eventName = "storage_tap_video")
                            1 -> analyticsHelper.trackEvent("storage", "click", "audios", eventName = "storage_tap_audio")
                            2 -> analyticsHelper.trackEvent("storage", "click", "images", eventName = "storage_tap_images")
                            3 -> analyticsHelper.trackEvent("storage", "click", "documents", eventName = "storage_tap_documents")
                            4 -> analyticsHelper.trackEvent("storage", "click", "downloads", eventName = "storage_tap_downloads")
                            5 -> analyticsHelper.trackEvent("storage", "click", "files", eventName = "storage_tap_files")
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Marks that a tab was left, so the next onTabSelected counts as a real
                    // switch.
                    tabSelectPending = true
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                }
            }
            // The listener is added after the launch selection above, so that selection runs none
            // of this handling.
            requireView().findViewById<TabLayout>(ViewIds.tabs).addOnTabSelectedListener(listener)
        }

        // Открыть диалог создания новой папки
        requireView().findViewById<ImageButton>(ViewIds.newFolder)
            .setOnClickListener(CategoriesClickListener(
                R.id.newFolder,
                this
            ))

        // Кнопка открытия поиска
        requireView().findViewById<ImageButton>(ViewIds.search)
            .setOnClickListener(CategoriesClickListener(
                R.id.search,
                this
            ))

        // Показать подсказку при первом заходе
        if ((activity?.application as? App)?.isFirstTimeInStorage == true) {
            // Hidden by the tooltip close click, which also clears the first-visit flag.
            requireView().findViewById<RelativeLayout>(ViewIds.rl_tooltip).visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(ViewIds.iv_tooltip_close).setOnClickListener(CategoriesClickListener(
            R.id.iv_tooltip_close,
            this
        ))

        // Кнопка для конвертации видео > аудиофайлы
        requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter)
            .setOnClickListener(CategoriesClickListener(
                R.id.fab_converter,
                this
            ))
        // Кнопка конвертировать в MP3
        requireView().findViewById<Button>(ViewIds.btn_convert_to_mp3)
            .setOnClickListener(CategoriesClickListener(
                R.id.btn_convert_to_mp3,
                this
            ))

        // Если идёт конвертация, показать прогресс
        if (App.filesForConverting.isNotEmpty()) {
            // filesForConverting is App-wide, so a non-empty list restores the progress strip and
            // labels when the view is created again.
            CategoriesFragment.showConverterProgressOnUi(this)
            val firstItem = App.filesForConverting.first()
            showConvertingFileSize(firstItem)
        }

        // Обновление конвертируемого файла на UI
        App.liveMessageData.observe(viewLifecycleOwner, Observer {
            // LiveData delivers only once the view lifecycle is started, after onViewCreated has
            // assigned converterAdapter. If items remain, the head item is shown. An empty list
            // resets the controls and selects tab 1, the audio tab.
            if (App.filesForConverting.isNotEmpty()) {
                CategoriesFragment.showConverterProgressOnUi(this)
                val item = App.filesForConverting.first()
                // Показываем имя и размер текущего файла
                showConvertingFileSize(item)
            } else {
                CategoriesFragment.resetConverterControls(this)
                requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(1)?.select()
            }

            // Обновить список конвертера
            converterAdapter.notifyDataSetChanged()
        })

        // Адаптер конвертации файлов
        context?.let { context ->
            converterAdapter = ConvertingAdapter(context, analyticsHelper)
        }
        // Needs the adapter assigned just above, which happens only when context is available.
        requireView().findViewById<RecyclerView>(ViewIds.recycler).adapter = converterAdapter

        // Если кликнули на фон, ничего не делаем
        requireView().findViewById<ConstraintLayout>(ViewIds.converterBg).setOnClickListener(NoOpClickListener)
        // Скрыть экран конвертера
        requireView().findViewById<ImageView>(ViewIds.backArrow).setOnClickListener(
            CategoriesClickListener(
                R.id.backArrow,
                this
            )
        )
        // Показать экран конвертера
        requireView().findViewById<LinearLayout>(ViewIds.converterProgress).setOnClickListener(
            CategoriesClickListener(
                R.id.converterProgress,
                this
            )
        )
    }
    //endregion

    companion object {
        /**
         * These companion helpers each forward to the given instance and are used by the click
         * listeners.
         */
        fun getAnalyticsHelper(fragment: CategoriesFragment): AnalyticsTracker {
            return fragment.analyticsHelper
        }

        fun showConverterProgressOnUi(fragment: CategoriesFragment) {
            fragment.showConverterProgress()
        }

        fun initTabsOnUi(fragment: CategoriesFragment) {
            fragment.initTabs()
        }

        /**
         * Returns the controls to idle: the FAB is visible with the convert icon, the progress
         * strip is hidden and the mode flag is off. setConverterMode(false) keeps the file list.
         */
        fun resetConverterControls(fragment: CategoriesFragment) {
            // Обновить иконку FAB
            fragment.requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).setImageResource(R.drawable.ic_convert)
            // Показать FAB
            fragment.requireView().findViewById<FloatingActionButton>(ViewIds.fab_converter).visibility = View.VISIBLE
            // Скрыть прогресс конвертации
            fragment.requireView().findViewById<LinearLayout>(ViewIds.converterProgress).visibility = View.GONE

            // Сбросить флаг режима конвертера
            App.isConverterMode = false

            // Обновить вкладки
            fragment.setConverterMode(false)
        }

        fun newInstance() =
            CategoriesFragment()
    }


    // Обновить вьюхи
    fun setConverterMode(converterMode: Boolean) {
        // The flag only decides whether the conversion list is cleared. Every call refreshes the
        // video and audio lists and the blocker views of the other four pages, skipping pages not
        // yet created.
        Log.d("commontag", "showConverterMode")

        // Сбросить выбранные файлы
        if (converterMode) App.filesForConverting.clear()

        // Обновить все вкладки
        pagerAdapter.videosFragment?.refreshAdapter()
        pagerAdapter.audiosFragment?.refreshAdapter()
        pagerAdapter.downloadsFragment?.updateBlockerVisibility()
        pagerAdapter.documentsFragment?.updateBlockerVisibility()
        pagerAdapter.imagesFragment?.updateBlockerVisibility()
        pagerAdapter.allFilesFragment?.updateBlockerVisibility()
    }

    /**
     * Implemented by the host activity, as onAttach enforces. This fragment forwards child-page
     * events through it.
     */
    interface CategoriesListener {
        fun onFileChecked(isCopy: Boolean, item: AppInfo?, fragment: FileManagerFragment)
        fun onPlayStarted()
        fun onCancel()
        fun onSearchRequested(searchFragment: SearchFragment)
        fun onConvertingChanged(converting: Boolean)
        fun onDirectoryOpened(fragment: FileManagerFragment, path: String?)
        fun onRefresh()
    }

    override fun onLoadComplete() {
        // A finished load on a page asks the activity to refresh.
        listener?.onRefresh()
    }

    override fun onPlayStarted() {
        listener?.onPlayStarted()
    }

    override fun onEmpty() {
        // An empty page moves the selection to the next tab; for example, empty images at 2 select
        // documents at 3. Past the last tab, getTabAt returns null and nothing changes.
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabs)
        val nextTab = tabLayout.selectedTabPosition + 1
        tabLayout.getTabAt(nextTab)?.select()
    }

    override fun onFragmentAdded(fileManagerFragment: FileManagerFragment, path: String?) {
        // Stores the file manager for the new-folder click before telling the activity which
        // directory was opened.
        this.fileManagerFragment = fileManagerFragment
        listener?.onDirectoryOpened(fileManagerFragment, path)
    }
}
