/*
 * Shows the device's images in a three-column grid and reloads them on every resume and every
 * App.liveProgressData emission. loadImages scans files on a new thread and sorts them by the
 * stored sort type's ordinal. It then wraps them plainly or groups them by date or size label,
 * padding with null cells so each new group starts a fresh row, and hands the list to the adapter
 * on the main thread. Subscriptions are held in disposables, recreated in onViewCreated and
 * disposed in onDetach. In converter mode a blocker view covers the grid and swallows taps.
 */
package app.ui.images

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.App
import com.savefrom.gp.R
import app.browser.BaseFragment
import app.browser.listeners.GridSpacingDecoration
import app.gallery.adapter.ImageAdapter
import app.prefs.PrefKey
import app.analytics.FirstRunEventLogger
import app.analytics.MediaScanner
import app.model.AppInfo
import app.model.DocumentModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImagesFragment : BaseFragment(), ImageAdapter.OnImageClickListener {
    //region Fields
    private lateinit var adapter: ImageAdapter
    /**
     * Called when a finished load is empty while the FIRST_RUN preference reads false; a missing
     * key counts as false.
     */
    var emptyListener: EmptyListener? = null
    /**
     * These getters look the view up on every access through requireView, so they throw if the
     * fragment has no view at that moment.
     */
    private val recycler: RecyclerView get() = requireView().findViewById(R.id.recycler)
    private val blocker: View get() = requireView().findViewById(R.id.blocker)
    private val loading: View get() = requireView().findViewById(R.id.loading)
    private val emptyState: View get() = requireView().findViewById(R.id.emptyState)
    //endregion
    //region Events
    /**
     * Вызывается, когда фрагмент лишается активити.
     */
    override fun onDetach() {
        super.onDetach()
        // Disposing stops pending loads so their subscriber cannot touch the adapter after detach;
        // a disposed CompositeDisposable also disposes anything added later at once.
        disposables.dispose()
    }
    override fun onFileSelected(extension: String, fileName: String) {
        // Opening a file turns off the guide highlight.
        App.preferenceManager.prefs.edit().putBoolean(PrefKey.HIGHLIGHTED_GUIDE.value, false).apply()
        // The event is logged with the opened file's extension.
        trackEvent("play", "tab_images", extension)

        val activity = activity
        if (activity != null) {
            // cancelNotification is skipped when the fragment has no activity.
            cancelNotification(fileName, activity)
        }
    }
    //endregion
    //region Body
    interface EmptyListener { fun onEmpty() }

    /**
     * Reassigned in onViewCreated, because a set already disposed in onDetach would cancel every
     * new load immediately.
     */
    private var disposables = CompositeDisposable()
    /**
     * Вызывается после создания вью фрагмента.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to the view lifecycle, so these reloads stop when the view is destroyed; each
        // emission runs a full rescan.
        App.liveProgressData.observe(viewLifecycleOwner, Observer { loadImages() })
        disposables = CompositeDisposable()

        context?.let {
            val tracker = FirstRunEventLogger(activity)
            /* Получение экрана. */
            val wm = activity?.windowManager
            val display = wm?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            /* Считаем размер эл-та. */
            val imageWidth = (size.x - resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin_all)) / 3
            adapter = ImageAdapter(it, tracker, imageWidth, this@ImagesFragment)

            // The column count 3 must match the span count below and the modulus used when padding
            // groups.
            recycler.addItemDecoration(GridSpacingDecoration(3, resources.getDimensionPixelSize(R.dimen.images_horizontal_margin)))
            val manager = GridLayoutManager(it, 3)
            recycler.layoutManager = manager
            recycler.adapter = adapter
        }

        // Runs after the adapter setup, so the blocker state is right as soon as the view appears.
        blocker.setOnClickListener(BlockerClickListener)
        updateBlockerVisibility()
    }
    fun updateBlockerVisibility() {
        // Touching the view before the fragment is attached would fail.
        if (isAdded) {
            // Blocker visibility follows App.isConverterMode at each call.
            blocker.visibility = if (App.isConverterMode) View.VISIBLE else View.GONE
        }
    }
    /**
     * Вызывается, когда фрагмент видимый и находится сверху.
     */
    override fun onResume() {
        super.onResume()

        loadImages()
    }
    private fun loadImages() {
        disposables.add(
            Observable.just(Unit)
                /**
                 * Считываем файлы и переносим загрузку на фоновый поток.
                 */
                .observeOn(Schedulers.newThread()).map {
                    // The scan runs on the new thread chosen above, off the main thread.
                    val images = MediaScanner().queryImageFiles(this.context)
                    // Ordinals 0 and 3 sort by packageName ascending and descending, 1 and 4 by
                    // versionCode descending and ascending, and 2 and 5 by sizeBytes ascending and
                    // descending. Any other ordinal keeps scan order.
                    when (App.preferenceManager.getSortType().ordinal) {
                        0 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(x.packageName, y.packageName) })
                        1 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(y.versionCode, x.versionCode) })
                        2 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(x.sizeBytes, y.sizeBytes) })
                        3 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(y.packageName, x.packageName) })
                        4 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(x.versionCode, y.versionCode) })
                        5 -> if (images.size > 1) images.sortWith(Comparator { x, y -> compareValues(y.sizeBytes, x.sizeBytes) })
                    }
                    images
                }.map { images ->
                    when (App.preferenceManager.getSortType().ordinal) {
                        // Ordinals 0 and 3 get no group labels; 1 and 4 are grouped by day; all
                        // others, including 2 and 5, are grouped by size label.
                        0, 3 -> wrapUngrouped(images)
                        1, 4 -> groupByDate(images)
                        else -> groupByLabel(images)
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribe { mediaFiles ->
                    /**
                     * Если вью не уничтожено.
                     */
                    if (view != null) {
                        // The null check covers results that arrive after the view is gone while
                        // the fragment is still attached.
                        adapter.images = mediaFiles
                        adapter.notifyDataSetChanged()
                        /**
                         * Если папка не содержит файлов и метка первого запуска ложна.
                         */
                        if (mediaFiles.isEmpty() && !App.preferenceManager.prefs.getBoolean(PrefKey.FIRST_RUN.value, false)) {
                            emptyListener?.onEmpty()
                        }
                        App.preferenceManager.markFirstRun()

                        /* Обработка загрузки. */
                        loading.visibility = View.GONE
                        // Checks the list just given to the adapter, so the empty state and the
                        // grid are never both visible.
                        if (adapter.images.isEmpty()) {
                            recycler.visibility = View.GONE
                            emptyState.visibility = View.VISIBLE
                        } else {
                            recycler.visibility = View.VISIBLE
                            emptyState.visibility = View.GONE
                        }
                    }
                }
        )
    }

    /**
     * The view getters above rely on the ids in this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        /* Загружаем вью. */
        inflater.inflate(R.layout.fragment_images, container, false)

    /* Поглощает нажатия, чтобы элементы под блокером были недоступны. */
    private object BlockerClickListener: View.OnClickListener { override fun onClick(v: View?) {} }

    /**
     * An empty label on every entry means no group ever ends, so no padding is added.
     */
    private fun wrapUngrouped(images: List<AppInfo>): List<DocumentModel?> = images.map { DocumentModel("", it) }
    private fun groupByDate(images: List<AppInfo>): List<DocumentModel?> {
        val list = mutableListOf<DocumentModel?>()
        val formatter = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())
        images.forEach {
            // versionCode is passed to Date as milliseconds, and the day-level pattern makes all
            // entries from one day share a label.
            val model = DocumentModel(formatter.format(Date(it.versionCode)), it)
            // Cells still needed to finish the current row. Example: size 7 gives 7 % 3 = 1, so
            // offset 2; size 6 gives 0.
            val correctionOffset = if ((list.size % 3) == 0 ) 0 else 3 - (list.size % 3)

            // Groups are only contiguous because sort types 1 and 4 order by versionCode first,
            // so equal day labels stay adjacent.
            if (!list.isEmpty() && list.lastOrNull() != null &&
                (list.lastOrNull() as DocumentModel).date != model.date &&
                correctionOffset != 0) {
                // After padding, the new group's first model lands in column 0, e.g. size 7
                // becomes 9.
                for (i in 1..correctionOffset) list.add(null)
            }
            list.add(model)
        }
        return list
    }
    private fun groupByLabel(images: List<AppInfo>): List<DocumentModel?> {
        val list = mutableListOf<DocumentModel?>()
        images.forEach {
            // The size label is stored in the date field, which the comparison below uses to
            // detect a group change.
            val model = DocumentModel(sizeLabel(it), it)
            val correctionOffset = if ((list.size % 3) == 0 ) 0 else 3 - (list.size % 3)

            if (!list.isEmpty() && list.lastOrNull() != null &&
                (list.lastOrNull() as DocumentModel).date != model.date &&
                correctionOffset != 0) {
                // Same row padding as for date groups: nulls fill the rest of a partial row before
                // a new label starts.
                for (i in 1..correctionOffset) list.add(null)
            }
            list.add(model)
        }
        return list
    }
    //endregion
}
