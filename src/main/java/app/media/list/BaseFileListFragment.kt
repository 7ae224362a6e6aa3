/*
 * Base screen logic for a tab that lists downloaded media files above an active download queue,
 * shared by a video and an audio variant chosen through isVideoTab. refreshList sorts mediaFiles
 * by the stored sort preference, packs them into one- or two-item rows and swaps the rows into the
 * tab's adapter while keeping its download entries. Item actions (open, share, rename, delete) go
 * through dialogs whose callbacks change files on disk, cancel pending local-notification alarms,
 * rescan the media store and refresh the list. observeDownloads turns live download state into
 * adapter updates through two subjects, a zip and a 200 ms sample. compositeDisposable holds the
 * subscription from onViewCreated until onDetach.
 */
package app.media.list

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.analytics.AnalyticsTracker
import app.browser.BaseFragment
import app.browser.DeleteConfirmDialog
import app.browser.RenameFileDialog
import app.browser.ShareConfirmationDialog
import app.gallery.audio.DownloadingAdapter
import app.gallery.audio.GalleryAdapter
import app.gallery.audio.GalleryAdapter2
import d.a.a.callbacks.DownloadChangeListener
import d.a.a.callbacks.DownloadProgressListener
import d.a.a.callbacks.DownloadSelectCallback
import d.a.a.dao.FileRecordDaoImpl
import app.model.AppInfo
import app.model.DownloadObject
import app.model.DownloadedLiveDataObject
import app.model.GalleryItem
import app.model.MediaAdapterModel
import app.prefs.PrefKey
import com.example.savefromNew.App
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.example.savefromNew.room.AppDatabase
import com.downloader.PRDownloader
import app.analytics.FirstRunEventLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import com.savefrom.gp.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply isVideoTab, updateTabs, notifyDataChanged, onDownloadsReady and isDownloading.
 * The video tab works through adapter and the audio tab through audiosAdapter, and the branches
 * below pick one of the two through isVideoTab.
 */
abstract class BaseFileListFragment :
    BaseFragment(),
    GalleryAdapter.ItemActionListener,
    GalleryAdapter2.ItemActionListener,
    DownloadingAdapter.ItemActionListener,
    RenameFileDialog.OnRenameListener,
    DeleteConfirmDialog.OnDeleteListener {

    companion object {
        /**
         * Handed to the dialogs and used as the tab label of tracked events.
         */
        @JvmStatic
        protected val TAB_VIDEO = "tab_video"
        @JvmStatic
        protected val TAB_AUDIO = "tab_audio"
        /**
         * Used only in onOpen, where it decides whether the "play" event is tracked under the
         * video or the audio tab.
         */
        private val VIDEOS_EXTENSIONS: List<String> = listOf("mp4", "webm", "3gp")
        /**
         * Items whose simpleName is in this list are left out of the built-in player queue and are
         * opened by another app through an ACTION_VIEW intent.
         */
        private val AUDIOS_EXTENSIONS: List<String> = listOf("flac", "ape", "wv", "mid", "tta", "tak", "midi")
        /**
         * Request code under which onOpen starts the player for a result.
         */
        private val REQUEST_CODE_OPEN_FILE = 7848
        private val SHARED_PREFS_EVENT_FIRST_RUN = "shared_prefs_event_first_run"
        private val SHARED_PREFS_EVENTS_NAME = "shared_prefs_events"
    }


    /**
     * Selects the adapter, the tab constant and the dialog type in most of the branches below.
     */
    abstract fun isVideoTab(): Boolean

    abstract fun updateTabs()

    abstract fun notifyDataChanged()

    var analyticsHelper: AnalyticsTracker? = null

    /**
     * Backing list shown by the tab. refreshList sorts it in place and copies its input into it.
     * onDelete and onRename take indexes into it, so an index stays valid only until the next
     * re-sort.
     */
    var mediaFiles: MutableList<AppInfo> = ArrayList()
    /**
     * Host callbacks. Cleared in onDetach, which is why every call goes through ?. and is skipped
     * while detached.
     */
    var listener: FileListListener? = null

    /**
     * Carries the download at the front of the queue. Each onNext here is followed by one on
     * downloadsQueueSubject, which keeps the zip in observeDownloads pairing emissions from the
     * same update.
     */
    var downloadedSubject: PublishSubject<DownloadedLiveDataObject> = PublishSubject.create<DownloadedLiveDataObject>()
    var downloadsQueueSubject: PublishSubject<ArrayList<DownloadObject>> = PublishSubject.create<ArrayList<DownloadObject>>()

    /**
     * Title of the download shown at the front of the queue, or empty before the first live state.
     * observeDownloads compares incoming titles with it to choose between updating the front entry
     * and rebuilding the queue.
     */
    var currentFileName: String = ""


    /**
     * Called on every liveProgressData change while the view exists, and when an audio download
     * completes.
     */
    abstract fun onDownloadsReady()

    /**
     * Both adapters must be set before refreshList, observeDownloads or onDeleteDownload touch them;
     * reading an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: GalleryAdapter
    lateinit var audiosAdapter: GalleryAdapter2

    interface FileListListener {
        fun onEmpty()
        fun onLoadComplete()
        fun onItemAdded(item: AppInfo)
        fun onItemShared(item: AppInfo)
        fun onDownloadRequested()
        fun onPlayStarted()
    }

    /**
     * A disposed CompositeDisposable also disposes anything added to it later, so onViewCreated
     * creates a fresh one.
     */
    override fun onDetach() {
        super.onDetach()
        this.compositeDisposable.dispose()
        this.listener = null
    }

    /**
     * Kept so onRenameConfirmed can dismiss the dialog and reach its activity. onRename must run
     * first, or reading this property throws.
     */
    lateinit var renameDialog: RenameFileDialog

    /**
     * Opens the delete confirmation. The index passed comes back as position in
     * onDeleteConfirmed, and the event is tracked as "delete".
     */
    override fun onDelete(fileManagerItem: AppInfo) {

        // indexOf matches by equals and gives -1 when the item is not in mediaFiles.
        val position = mediaFiles.indexOf(fileManagerItem)
        val deleteFragment = DeleteConfirmDialog(this, position, fileManagerItem.packageName,
                                context, if (isVideoTab()) TAB_VIDEO else TAB_AUDIO, fileManagerItem.simpleName )
        deleteFragment.show(childFragmentManager, "dialog_fragment_tag_confirm_delete")
        // The event is tracked as soon as the dialog opens, before the user confirms.
        if (isVideoTab()) {
            trackEvent("delete", TAB_VIDEO, fileManagerItem.simpleName!!)
        } else {
            trackEvent("delete", TAB_AUDIO, fileManagerItem.simpleName!!)
        }
    }

    /**
     * Replaced in onViewCreated and disposed in onDetach. observeDownloads adds its sampled
     * subscription to it.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            analyticsHelper = AnalyticsTracker(it, App.preferenceManager)
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // onDownloadsReady runs only while a view exists.
        App.liveProgressData.observe(viewLifecycleOwner, Observer {
            onDownloadsReady()
        })

        // The old container may already have been disposed in onDetach, and it would dispose any
        // new subscription immediately.
        compositeDisposable = CompositeDisposable()
        val context2: Context = activity!!
        FirstRunEventLogger(context2)
    }

    override fun clearViews() {
    }

    /**
     * clearViews has an empty body here. Subclasses can override it to release their view
     * references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Starts playback of the tapped item. If its simpleName is in AUDIOS_EXTENSIONS, the file goes
     * to an external app through a FileProvider URI. Otherwise it goes to VideoPlayerActivity
     * together with every same-category item not in that list, so the player can move through
     * them.
     */
    override fun onOpen(fileManagerItem: AppInfo) {
        activity?.let { cancelNotification(fileManagerItem.packageName, it) }
        App.preferenceManager.incrementFileOpenedCount()

        // The context!! and activity!! calls further down throw when this is null, so this path
        // expects an attached fragment.
        val context = activity
        val intent = Intent(context, VideoPlayerActivity::class.java)

        // Set the index of the calling tab
        intent.putExtra("calling_tab_index", if (isVideoTab()) 1 else 2)

        // Set the sender tab
        intent.putExtra("senderTab", if (isVideoTab()) "videos" else "audios")

        // List of files to be played
        val filesToPlay = ArrayList<AppInfo>()

        // Filter files based on the category of the file being played
        val matchingFiles = mediaFiles
            .filter { it.category == fileManagerItem.category }
            .filterNot {
                // Formats that are opened by an external app are left out
                it.simpleName!! in AUDIOS_EXTENSIONS
            }
            .toMutableList()

        // Add filtered files to the list for playback
        for (file in matchingFiles) {
            filesToPlay.add(file)
        }

        // Special case for the sample video file
        if (fileManagerItem.packageName?.contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download") == true) {
            // For the built-in sample item the listener's onPlayStarted is not called.
            onListChanged()
        } else {
            listener?.onPlayStarted()
        }

        // Pass the list of files and the initial playback position to the activity
        intent.putParcelableArrayListExtra("files", filesToPlay)
        // Start index for the player. Example: if the same-category items are [a, b, c] and b was
        // tapped, the value is 1.
        intent.putExtra("videoPosition", filesToPlay.indexOf(fileManagerItem))

        // Cancel the scheduled local notification for the file
        val packageName = fileManagerItem.packageName
        // A broadcast PendingIntent built with the record's height as request code and the same
        // receiver matches the scheduled one, so AlarmManager.cancel removes that alarm. The
        // record is then deleted.
        val db: AppDatabase = App.instance.database
        val recordDao = db.fileLocalNotificationDao() as FileRecordDaoImpl
        // This lookup uses packageName. The external-app branch below looks up again, using the
        // file name taken from versionName.
        val record = recordDao.findByFileName(packageName)
        if (record != null) {
            val alarmId = record.height
            val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = Intent(context, LocalNotificationBroadcastReceiver::class.java)
            val alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                alarmId,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(alarmPendingIntent)
            recordDao.delete(record)
        }

        // Track the play event in analytics
        if (fileManagerItem.simpleName!! in VIDEOS_EXTENSIONS) {
            trackEvent("play", TAB_VIDEO, fileManagerItem.simpleName!!)
        } else {
            trackEvent("play", TAB_AUDIO, fileManagerItem.simpleName!!)
        }

        // Play in the built-in player, or open the other audio formats with an external app
        if (fileManagerItem.simpleName!! !in AUDIOS_EXTENSIONS) {
            App.isPlaylistLoaded = false
            // The player is started for a result under REQUEST_CODE_OPEN_FILE, and the slide
            // animation is applied right after the start call.
            startActivityForResult(intent, REQUEST_CODE_OPEN_FILE)
            activity?.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_to_top)
        } else {
            val fileToOpen = File(fileManagerItem.versionName)
            val authority = "com.savefrom.gp.provider"
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException. The read-permission flag lets the receiving app open the
            // content URI.
            val fileUri = FileProvider.getUriForFile(activity!!, authority, fileToOpen)
            val openIntent = Intent(Intent.ACTION_VIEW, fileUri)
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val type = "audio/*"
            // setDataAndType replaces the data given to the constructor. Calling setType alone
            // would clear that data, so data and type are set together.
            openIntent.setDataAndType(FileProvider.getUriForFile(activity!!, authority, fileToOpen), type)

            val context2: Context = activity!!
            val fileName = fileToOpen.name
            val db2: AppDatabase = App.instance.database
            val recordDao2 = db2.fileLocalNotificationDao() as FileRecordDaoImpl
            val record2 = recordDao2.findByFileName(fileName)
            if (record2 != null) {
                val alarmId2 = record2.height
                val alarmManager2 = context2.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmIntent2 = Intent(context2, LocalNotificationBroadcastReceiver::class.java)
                val alarmPendingIntent2 = PendingIntent.getBroadcast(
                    context2,
                    alarmId2,
                    alarmIntent2,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                alarmManager2.cancel(alarmPendingIntent2)
                recordDao2.delete(record2)
            }

            startActivity(openIntent)
        }
    }


    /**
     * Turns the raw download queue into list entries in the same order. Each DownloadObject
     * becomes a DownloadedLiveDataObject holding its title and the object itself, with the numeric
     * fields set to zero. An empty queue gives an empty list.
     */
    private class DownloadToItemMapper : Function<ArrayList<DownloadObject>, ArrayList<DownloadedLiveDataObject>> {
        override fun apply(t: ArrayList<DownloadObject>): ArrayList<DownloadedLiveDataObject> {
            val filteredList = ArrayList<DownloadedLiveDataObject>()

            for (item in t) {
                val downloadedLiveDataObject = DownloadedLiveDataObject(
                    0,
                    item.title,
                    0L,
                    0L,
                    item
                )
                filteredList.add(downloadedLiveDataObject)
            }

            return filteredList
        }
    }

    /**
     * Orders AppInfo by one of three keys. Types 0–2 sort ascending by versionCode, sizeBytes and
     * packageName; types 3–5 use the same keys descending by swapping the arguments. compareValues
     * puts null before any value. Example: type 4 with sizes 10 and 30 calls compareValues(30,
     * 10), gets a positive result, and so places 30 first.
     */
    private class SortComparator<T> (
        val sortType: Int
    ) : Comparator<T?> {

        override fun compare(first: T?, second: T?): Int {
            return when (sortType) {
                0 -> compareValues((first as AppInfo).versionCode, (second as AppInfo).versionCode)
                1 -> compareValues((first as AppInfo).sizeBytes, (second as AppInfo).sizeBytes)
                2 -> compareValues((first as AppInfo).packageName, (second as AppInfo).packageName)
                3 -> compareValues((second as AppInfo).versionCode, (first as AppInfo).versionCode)
                4 -> compareValues((second as AppInfo).sizeBytes, (first as AppInfo).sizeBytes)
                5 -> compareValues((second as AppInfo).packageName, (first as AppInfo).packageName)
                else -> throw NullPointerException()
            }
        }
    }


    /**
     * position must index mediaFiles; it is the value handed to DeleteConfirmDialog in onDelete.
     * Any pending local-notification alarm for the file name is cancelled and its record removed
     * before the file is deleted.
     */
    override fun onDeleteConfirmed(position: Int) {
        // position must be in range for mediaFiles. An index of -1 coming from onDelete makes this
        // throw IndexOutOfBoundsException.
        val selectedFile = mediaFiles[position]
        val fileToDelete = File(selectedFile.versionName)
        val currentActivity: Context? = activity
        // The notification record is looked up by the bare file name taken from the path, as in
        // the external-app branch of onOpen.
        val packageName = fileToDelete.name
        val db: AppDatabase = App.instance.database
        val recordDao = db.fileLocalNotificationDao() as FileRecordDaoImpl
        val record = recordDao.findByFileName(packageName)
        if (record != null) {
            val alarmId = record.height
            val alarmManager = currentActivity!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = Intent(currentActivity, LocalNotificationBroadcastReceiver::class.java)
            val alarmPendingIntent = PendingIntent.getBroadcast(
                currentActivity,
                alarmId,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(alarmPendingIntent)
            recordDao.delete(record)
        }

        // Deletion tries three ways: the path as given, then its canonical form, then the app's
        // private files under the same name. Each later step runs only while the file still
        // exists.
        fileToDelete.delete()

        if (fileToDelete.exists()) {
            try {
                fileToDelete.canonicalFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (fileToDelete.exists()) {
                val context = context
                if (context != null) {
                    val applicationContext = context.applicationContext
                    if (applicationContext != null) {
                        applicationContext.deleteFile(fileToDelete.name)
                    }
                }
            }

        }
        // The path is read before removeAt so the deleted file is rescanned and the media store
        // drops it.
        scanMediaFile(mediaFiles[position].versionName!!)
        mediaFiles.removeAt(position)
        refreshList(mediaFiles)
    }


    /**
     * The rename goes ahead when no item already has newName, or when the item that has it reports
     * a size of zero. Otherwise a toast reports the name as taken. Example: renaming to "b.mp4"
     * while a 2048-byte item named "b.mp4" exists shows the toast.
     */
    override fun onRenameConfirmed(newName: String, fileManagerItem: AppInfo, i: Int) {
        if ((mediaFiles.firstOrNull { it.packageName == newName }?.sizeBytes?.toInt() ?: 0) == 0) {
            val oldPath = fileManagerItem.versionName
            // Example: path /m/a.mp4 with name a.mp4 renamed to b.mp4 gives /m/b.mp4, both in the
            // item and as the disk target. The target cuts packageName's length off the path,
            // which gives the same result whether or not fileManagerItem is the same object as
            // mediaFiles[i].
            val file = File(oldPath)
            val oldName = mediaFiles[i].packageName
            mediaFiles[i].packageName = newName
            // Only the file name at the end of the path changes, not a folder of the same name.
            mediaFiles[i].versionName = mediaFiles[i].versionName!!.removeSuffix(oldName!!) + newName
            // A rename that fails on disk puts the old name and path back.
            if (!file.renameTo(File(fileManagerItem.versionName.substring(0, fileManagerItem.versionName.length - fileManagerItem.packageName.length) + newName))) {
                mediaFiles[i].packageName = oldName
                mediaFiles[i].versionName = oldPath
            }
            refreshList(mediaFiles)
            // Both paths are scanned so the media store picks up the new name and drops the old
            // one. refreshList may have re-sorted mediaFiles, so the renamed item is read directly.
            scanMediaFile(fileManagerItem.versionName!!)
            scanMediaFile(oldPath!!)
            renameDialog.dismiss()
        } else {
            // The toast is posted to the UI thread of the dialog's activity. Nothing is shown if
            // the dialog has no activity.
            renameDialog.activity?.runOnUiThread {
                Toast.makeText(context, renameDialog.activity!!.resources.getString(R.string.such_file_name_already_exists)
                    , Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onListChanged() {}

    // Override the method to handle sharing of a media item
    override fun onShare(fileManagerItem: AppInfo, isVideo: Boolean) {
        // Create and show a share confirmation dialog fragment based on the media type
        if (fragmentManager != null) {
            // Type code 1 is video and 2 is audio, the same numbering as calling_tab_index in
            // onOpen. The dialog type follows the isVideo argument, while the tracked label
            // follows isVideoTab.
            val shareConfirmationFragment = if (isVideo) {
                ShareConfirmationDialog.create(
                    1,
                    context,
                    File(fileManagerItem.versionName),
                    fileManagerItem,
                    TAB_VIDEO
                )
            } else {
                ShareConfirmationDialog.create(
                    2,
                    context,
                    File(fileManagerItem.versionName),
                    fileManagerItem,
                    TAB_AUDIO
                )
            }

            // This dialog is shown on the fragment's fragmentManager, while the delete and rename
            // dialogs use childFragmentManager. The event below is tracked even when no dialog is
            // shown.
            shareConfirmationFragment.show(fragmentManager!!, "dialog_fragment_tag_confirm_sharing")
        }

        // Track the event based on the media type
        if (isVideoTab()) {
            trackEvent("share", TAB_VIDEO, fileManagerItem.simpleName!!)
        } else {
            trackEvent("share", TAB_AUDIO, fileManagerItem.simpleName!!)
        }
    }

    /**
     * The index from indexOf travels through the dialog and comes back to onRenameConfirmed as i.
     * Setting listener routes the confirmation back to this fragment.
     */
    override fun onRename(fileManagerItem: AppInfo, isVideo: Boolean) {
        renameDialog = RenameFileDialog.newInstance(
            fileManagerItem.packageName,
            childFragmentManager,
            fileManagerItem,
            mediaFiles.indexOf(fileManagerItem)
        )
        renameDialog.listener = this
        if (isVideoTab()) {
            trackEvent("rename", TAB_VIDEO, fileManagerItem.simpleName!!)
        } else {
            trackEvent("rename", TAB_AUDIO, fileManagerItem.simpleName!!)
        }
    }


    /**
     * Packs the list in order, two items per row, each row with an empty label. Example: five
     * items give three rows, and the last row holds the fifth item with null as its second item.
     */
    fun buildUngroupedRows(list: List<AppInfo>): List<GalleryItem> {
        val rows = mutableListOf<GalleryItem>()
        for (pos in 0 until list.size step 2) {
            val item1 = list[pos]
            val item2 = if (list.size > pos + 1) list[pos + 1] else null
            rows += GalleryItem("", item1, item2)
        }
        return rows
    }

    /**
     * Each row is labelled with the sizeLabel of its first file. In grid mode two neighbours share
     * a row only when their labels match, so a label change starts a new row. Example: labels A,
     * A, B, B, B give rows [A: 1, 2], [B: 3, 4], [B: 5]. List mode gives one row per file.
     */
    fun buildGroupedRows(
        files: List<AppInfo>,
        isGrid: Boolean
    ): List<GalleryItem> {

        val rows = mutableListOf<GalleryItem>()

        if (isGrid) {
            var index = 0

            while (index < files.size) {

                val first = files[index]
                val label = sizeLabel(first)

                val row = GalleryItem(label, first)

                if (index + 1 < files.size) {

                    val second = files[index + 1]
                    val nextLabel = sizeLabel(second)

                    // When the labels differ, the second file is not consumed; it starts the next
                    // row instead.
                    if (nextLabel == row.date) {
                        row.second = second
                        index += 2
                    } else {
                        index += 1
                    }

                } else {
                    index += 1
                }

                rows.add(row)
            }

        } else {

            for (file in files) {

                rows.add(
                    GalleryItem(sizeLabel(file), file)
                )
            }
        }

        return rows
    }

    /**
     * Labels each row with versionCode formatted as a day, so versionCode is read as epoch
     * milliseconds. On the video tab two consecutive items share a row when their days match; the
     * audio tab gets one item per row. Example: days 1 Mar, 1 Mar, 1 Mar, 2 Mar give rows [a, b],
     * [c], [d].
     */
    fun groupByDate(list: List<AppInfo>): List<GalleryItem> {

        // The default locale is used, so labels follow the device language. Items from the same
        // day produce identical strings, which is what the grouping compares.
        val formatter = SimpleDateFormat(
            "dd, MMM yyyy",
            Locale.getDefault()
        )

        val grouped = mutableListOf<GalleryItem>()

        if (isVideoTab()) {

            var pos = 0

            while (pos < list.size) {

                // create first item of row
                val row = GalleryItem(
                    formatter.format(Date(list[pos].versionCode)),
                    list[pos++]
                )

                // check second item in the same group
                if (pos < list.size &&
                    formatter.format(Date(list[pos].versionCode)) == row.date
                ) {

                    // add second item
                    row.second = list[pos++]

                }

                grouped += row
            }

        } else {

            for (file in list) {
                grouped += GalleryItem(formatter.format(Date(file.versionCode)), file)
            }
        }

        return grouped
    }

    /**
     * Stops the transfer and deletes the partial file under DownloadHelper named after
     * App.currentDownloadName. It then removes the entry whose currentDownloadObject equals this
     * object from adapter's queue and tells the host activity.
     */
    override fun onDeleteDownload(downloadObject: DownloadObject, isCanceled: Boolean) {

        PRDownloader.cancel(downloadObject.id)

        File(
            "${context?.getExternalFilesDir(null)?.absolutePath}/DownloadHelper/${App.currentDownloadName}"
        ).run {
            if (exists()) delete()
        }

        val queue = adapter.gallery.downloads

        val index = queue.indexOfFirst {
            it.currentDownloadObject == downloadObject
        }

        queue.removeAt(index)

        notifyDataChanged()

        // The host activity must implement DownloadChangeListener, or the cast throws. isDeleted
        // is set after the callback; observeDownloads drops live states of deleted downloads
        // unless currentFileName is set.
        if (activity != null) {

            (activity as DownloadChangeListener)
                .onDownloadChanged(downloadObject)

            downloadObject.isDeleted = true
        }

        onListChanged()
    }

    /**
     * The host activity must implement DownloadSelectCallback. apply marks the object as canceled
     * before it is handed over. While detached only the cancel itself happens.
     */
    override fun onCancelDownload(downloadObject: DownloadObject) {

        PRDownloader.cancel(downloadObject.id)

        if (activity != null) {

            (activity as DownloadSelectCallback)
                .onDownloadSelected(
                    downloadObject.apply {
                        isCanceled = true
                    }
                )

            onListChanged()
        }
    }

    /**
     * Passes action unchanged to the host's DownloadProgressListener, which the host activity must
     * implement.
     */
    override fun onRestartDownload(downloadObject: DownloadObject, action: Int) {

        if (activity != null) {

            (activity as DownloadProgressListener)
                .onDownloadProgress(downloadObject, action)
        }

        onListChanged()
    }


    fun scanMediaFile(path: String) {
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanFileIntent.data = Uri.parse("file://$path")
        activity?.sendBroadcast(scanFileIntent)
    }


    /**
     * Sorts videos in place, makes mediaFiles match it, turns it into rows and puts them into the
     * active tab's adapter together with that adapter's existing downloads, then calls
     * notifyDataChanged. Returns at once while detached. videos may be mediaFiles itself.
     */
    fun refreshList(videos: MutableList<AppInfo>) {
        context ?: return

        // --- Sorting ---
        when (App.preferenceManager.getSortType().ordinal) {
            // Ordinal to order: 0 name descending, 1 versionCode descending, 2 size descending, 3
            // name ascending, 4 versionCode ascending, 5 size ascending. Lists of zero or one item
            // are not sorted.
            0 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(5))
            1 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(3))
            2 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(4))
            3 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(2))
            4 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(0))
            5 -> if (videos.size > 1) videos.sortWith(SortComparator<AppInfo>(1))
        }

        // Update internal list
        if (mediaFiles != videos) {
            // != compares contents, so when videos is mediaFiles itself (as from
            // onDeleteConfirmed) this block is skipped. Clearing there would empty both lists.
            mediaFiles.clear()
            mediaFiles.addAll(videos)
        }

        if (videos.isNotEmpty()) {
            // --- Grouping ---
            val sortedGroups: List<GalleryItem> = if (isVideoTab()) {
                when (App.preferenceManager.getSortType().ordinal) {
                    // Name sorts (0, 3) give plain pairs, versionCode sorts (1, 4) group by day,
                    // and size sorts (2, 5) group by size label. Only the grid flag differs
                    // between the two tabs.
                    0, 3 -> buildUngroupedRows(videos)
                    1, 4 -> groupByDate(videos)
                    else -> buildGroupedRows(videos, true)
                }
            } else {
                when (App.preferenceManager.getSortType().ordinal) {
                    0, 3 -> buildUngroupedRows(videos)
                    1, 4 -> groupByDate(videos)
                    else -> buildGroupedRows(videos, false)
                }
            }

            // --- Update UI adapters ---
            if (isVideoTab()) {
                val downloads = adapter.gallery.downloads
                // A new MediaAdapterModel is built around the old downloads list so queued
                // downloads stay visible.
                adapter.gallery = MediaAdapterModel(sortedGroups, downloads)
            } else {
                val downloads = audiosAdapter.mediaModel.downloads
                audiosAdapter.mediaModel = MediaAdapterModel(sortedGroups, downloads)
            }

            App.preferenceManager.markFirstRun()

        } else {
            // --- Empty list ---
            if (!App.preferenceManager.prefs.getBoolean(PrefKey.FIRST_RUN.value, false)) {
                // While FIRST_RUN reads false (the default passed here), an empty list is reported
                // as onEmpty and the adapter is left as it was. Once it reads true, the adapter
                // gets zero rows but keeps its downloads.
                listener?.onEmpty()
            } else {
                if (isVideoTab()) {
                    val emptyList = ArrayList<GalleryItem>()
                    val downloads = adapter.gallery.downloads
                    adapter.gallery = MediaAdapterModel(emptyList, downloads)
                } else {
                    val emptyList = ArrayList<GalleryItem>()
                    val downloads = audiosAdapter.mediaModel.downloads
                    audiosAdapter.mediaModel = MediaAdapterModel(emptyList, downloads)
                }
            }
        }

        // Notify UI
        notifyDataChanged()
    }



    abstract fun isDownloading(downloadObject: DownloadObject): Boolean

    /**
     * Registers a live-state observer tied to the fragment's lifecycle and a sampled zip
     * subscription held in compositeDisposable. Each call adds another of each.
     */
    fun observeDownloads() {

        // Handle both video and audio download states
        App.liveStateData.observe(
            this,
            Observer { value ->

                val livedate = value as DownloadedLiveDataObject

                when (isVideoTab()) {

                    // && binds tighter than ||, so a state passes when it is unfinished and not
                    // deleted, or whenever currentFileName is set. Example: progress 100 with an
                    // empty currentFileName is dropped; the same state after a title has been
                    // recorded is handled.
                    false -> {

                        // Ignore notifications for completed or deleted downloads if empty
                        if (livedate.progress != 100 && !livedate.currentDownloadObject.isDeleted || currentFileName.isNotEmpty()) {

                            // A state whose title matches the tracked one replaces the front
                            // entry, which PrependItemCombiner placed first. A new title is
                            // recorded instead, and the queue is rebuilt through both subjects.
                            if (livedate.title == this@BaseFileListFragment.currentFileName &&
                                this@BaseFileListFragment.audiosAdapter.mediaModel.downloads.isNotEmpty()
                            ) {

                                // Update progress in existing item
                                val queue =
                                    this@BaseFileListFragment.audiosAdapter.mediaModel.downloads
                                queue[0] = livedate

                                // If download completed, refresh the list
                                if (livedate.progress == 100) {

                                    // Only the audio branch calls onDownloadsReady when a download
                                    // completes.
                                    this@BaseFileListFragment.onDownloadsReady()

                                    val currentItems = App.liveListData.value

                                    // With nothing left in the live list, the download section is
                                    // emptied while the media rows stay.
                                    if (currentItems == null || currentItems.isEmpty()) {

                                        this@BaseFileListFragment.audiosAdapter
                                            .mediaModel =
                                                MediaAdapterModel(
                                                    this@BaseFileListFragment.audiosAdapter.mediaModel.mediaFiles,
                                                    ArrayList()
                                                )

                                        this@BaseFileListFragment.notifyDataChanged()
                                    }
                                }

                                // When the holder of the active item is bound, only that holder is
                                // refreshed; otherwise the whole downloading list is rebound.
                                val holder =
                                    this@BaseFileListFragment.audiosAdapter.downloadingAdapter.currentHolder
                                if (holder != null) {
                                    holder.updateProgress()
                                } else {
                                    this@BaseFileListFragment.audiosAdapter.downloadingAdapter
                                        .notifyDataSetChanged()
                                }

                            } else {

                                // Add new download item
                                this@BaseFileListFragment.currentFileName = livedate.title

                                // downloadedSubject emits first and the queue second, so zip
                                // combines them as a single update.
                                downloadedSubject.onNext(livedate)

                                downloadsQueueSubject.onNext(
                                    App.liveListData.value
                                        ?: arrayListOf()
                                )
                            }
                        }
                    }

                    true -> {

                        if (livedate.progress != 100 && !livedate.currentDownloadObject.isDeleted || this@BaseFileListFragment.currentFileName.isNotEmpty()) {

                            if (livedate.title == this@BaseFileListFragment.currentFileName &&
                                this@BaseFileListFragment.adapter.gallery.downloads.isNotEmpty()
                            ) {

                                val queue =
                                    this@BaseFileListFragment.adapter.gallery.downloads
                                queue[0] = livedate

                                if (livedate.progress == 100) {

                                    val currentItems = App.liveListData.value

                                    if (currentItems == null || currentItems.isEmpty()) {

                                        this@BaseFileListFragment.adapter
                                            .gallery =
                                                MediaAdapterModel(
                                                    this@BaseFileListFragment.adapter.gallery.mediaFiles,
                                                    ArrayList()
                                                )

                                        this@BaseFileListFragment.notifyDataChanged()
                                    }

                                    if (isVideoTab()) {

                                        // The finished title is stored as highlightedPath before
                                        // updateTabs runs.
                                        adapter.highlightedPath = this@BaseFileListFragment.currentFileName

                                    } else {

                                        audiosAdapter.newFileTitle = this@BaseFileListFragment.currentFileName
                                    }

                                    updateTabs()
                                }

                                val adapter =
                                    this@BaseFileListFragment.adapter.downloadingAdapter
                                val holder = adapter.currentHolder
                                if (holder != null) {
                                    holder.updateProgress()
                                } else {
                                    adapter.notifyDataSetChanged()
                                }

                            } else {

                                this@BaseFileListFragment.currentFileName = livedate.title

                                downloadedSubject.onNext(livedate)

                                downloadsQueueSubject.onNext(
                                    App.liveListData.value
                                        ?: arrayListOf()
                                )
                            }
                        }
                    }

                }
            })

        // Map the queued downloads to list items off the main thread
        val downloadsQueueObs: Observable<ArrayList<DownloadedLiveDataObject>> =
            downloadsQueueSubject.subscribeOn(Schedulers.io())
                .map(DownloadToItemMapper())

        // Pair the current download with the queue, current one first
        val combiner = PrependItemCombiner<DownloadedLiveDataObject, ArrayList<DownloadedLiveDataObject>, MutableList<DownloadedLiveDataObject>>()
        // zip pairs the n-th current download with the n-th mapped queue, so both subjects must
        // emit in step, as the observer does. sample then passes on only the latest pair in each
        // 200 ms window, on the computation scheduler, which is why the adapter update is posted
        // with runOnUiThread.
        val zipped = Observable.zip(downloadedSubject, downloadsQueueObs, combiner)

        // 200 paired with the MILLISECONDS unit means 200 ms.
        zipped.sample(200L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe(Consumer<MutableList<DownloadedLiveDataObject>> { list ->

                    activity?.runOnUiThread {
                        // Only the downloads part is replaced; the media rows of the current model
                        // are carried over.
                        if (isVideoTab()) {
                            adapter.gallery = MediaAdapterModel(adapter.gallery.mediaFiles, list)
                        } else {
                            audiosAdapter.mediaModel = MediaAdapterModel(audiosAdapter.mediaModel.mediaFiles, list)
                        }

                        notifyDataChanged()
                    }
                }
                ).let { compositeDisposable.add(it) }

    }

    /**
     * Inserts the current download at index 0 of the mapped queue list and returns that same list,
     * so the front entry is the one observeDownloads later overwrites through queue[0]. The casts
     * rely on the concrete types used at its single call in observeDownloads.
     */
    private class PrependItemCombiner<T1, T2, R> : BiFunction<T1, T2, R> {
        override fun apply(t1: T1 & Any, t2: T2 & Any): R & Any {
            val list = t2 as MutableList<DownloadedLiveDataObject>
            list.add(0, t1 as DownloadedLiveDataObject)
            return list as (R & Any)
        }
    }
}
