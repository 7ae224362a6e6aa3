/*
 * Abstract fragment base that turns a scanned list of AppInfo entries into sorted, labelled rows
 * and handles rename, delete, share and PDF-open actions on those rows. FileScanner results arrive
 * in onListed, which sorts them by the stored sort preference, wraps each in a DocumentModel with
 * a date, size or empty label, and passes them to the subclass through showItems. Item actions
 * from the adapter open dialogs, and their confirmations return to onRenameConfirmed and
 * onDeleteConfirmed. Those methods change the file on disk, rescan it and update the adapter row
 * at the given position. adapter is never assigned here, so a subclass must set it before any
 * confirmation arrives.
 */
package app.downloads

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.savefromNew.App
import com.example.savefromNew.activity.PdfViewerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.savefrom.gp.R
import app.files.list.FileListAdapter
import app.browser.BaseFragment
import app.browser.DeleteConfirmDialog
import app.browser.RenameFileDialog
import app.browser.ShareConfirmationDialog
import app.analytics.FileScanner
import app.analytics.MediaScanner
import app.model.AppInfo
import app.model.DocumentModel
import app.analytics.FirstRunEventLogger
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseFileListFragment : BaseFragment(),
    FileScanner.FileResultListener,
    FileListAdapter.OnItemActionListener,
    RenameFileDialog.OnRenameListener,
    DeleteConfirmDialog.OnDeleteListener {

    lateinit var adapter: FileListAdapter
    /**
     * Created in onCreate and disposed in onDetach, so subscriptions added to it live only while
     * the fragment is attached.
     */
    lateinit var disposable: CompositeDisposable
    /**
     * Assigned only in onItemRename; onRenameConfirmed dismisses it, so a rename confirmation must
     * follow an onItemRename call.
     */
    lateinit var renameFileDialogFragment: RenameFileDialog

    abstract fun showItems(items: MutableList<DocumentModel>)
    abstract fun isDownloadsTab(): Boolean

    override fun onListed(list: ArrayList<AppInfo>?) {
        // Results that arrive after the fragment has lost its context are dropped, and showItems
        // is not called.
        if (context != null) {
            // Each preference ordinal maps to a SortComparator key: 0→5, 1→3, 2→4, 3→2, 4→0, 5→1.
            // For example, ordinal 1 sorts by versionCode, newest first. Lists of zero or one
            // element are not sorted, and a null list produces an empty result.
            when (App.preferenceManager.getSortType().ordinal) {
                0 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(5))
                    }
                }
                1 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(3))
                    }
                }
                2 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(4))
                    }
                }
                3 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(2))
                    }
                }
                4 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(0))
                    }
                }
                5 -> {
                    if (list != null) {
                        if (list.size > 1) list.sortWith(SortComparator<AppInfo>(1))
                    }
                }
            }

            val documentItems = ArrayList<DocumentModel>()
            // Date(it.versionCode) reads versionCode as epoch milliseconds, so the date labels
            // depend on versionCode holding a timestamp.
            val formatter = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())

            list?.forEach {
                // The label follows the sort field: ordinals 0 and 3 sort by name and get no
                // label, 1 and 4 sort by versionCode and get a date, and 2 and 5 sort by size and
                // get sizeLabel.
                val date = when (App.preferenceManager.getSortType().ordinal) {
                    0 -> ""
                    1 -> formatter.format(Date(it.versionCode))
                    3 -> ""
                    4 -> formatter.format(Date(it.versionCode))
                    else -> sizeLabel(it)
                }
                documentItems.add(DocumentModel(date, it))
            }

            showItems(documentItems)
        }
    }

    override fun onItemRename(fileManagerItem: AppInfo, position: Int) {
        renameFileDialogFragment =
            RenameFileDialog.newInstance(fileManagerItem.packageName, childFragmentManager, fileManagerItem, position)
        renameFileDialogFragment.listener = this

        if (isDownloadsTab()) {
            trackEvent("rename", "tab_downloads", fileManagerItem.simpleName)
        } else {
            trackEvent("rename", "tab_doc", fileManagerItem.simpleName)
        }
    }

    override fun onRenameConfirmed(fileName: String, fileManagerItem: AppInfo, position: Int) {
        // The new name is checked against packageName in every row with an exact, case-sensitive
        // match. On a match a toast is shown and the dialog stays open.
        val existing = adapter.items.filter {
            it.document.packageName == fileName
        }.firstOrNull()
        if (existing == null) {
            val oldPath = fileManagerItem.versionName
            val from = File(oldPath)

            // The target path cuts packageName's length from the end of versionName and appends
            // the new name. For example, "/dl/a.mp4" with packageName "a.mp4" (5 chars) becomes
            // "/dl/" + "b.mp4". This relies on versionName ending with packageName.
            val to = File(
                fileManagerItem.versionName
                    .substring(
                        0, fileManagerItem.versionName.length - fileManagerItem.packageName.length
                    )
                    .plus(fileName)
            )

            // A rename that fails on disk leaves the item and the media store as they were.
            if (from.renameTo(to)) {
                // Both paths are scanned so the media store picks up the new file and drops the
                // old entry.
                notifyMediaScanner(to.path)
                notifyMediaScanner(oldPath)

                // The passed AppInfo is changed in place and put back into the row at position, so
                // position must still index the same row.
                adapter.apply {
                    this.items[position].apply {
                        fileManagerItem.apply {
                            packageName = fileName
                            versionName = to.path
                        }
                        this.document = fileManagerItem
                    }
                    notifyItemChanged(position)
                }
            }

            // The dialog is dismissed whether or not renameTo succeeded.
            renameFileDialogFragment.dismiss()

            val file = File(adapter.items[position].document.versionName ?: "")
        } else {
            // The toast runs through the dialog's activity, so if that activity is null, nothing
            // is shown.
            renameFileDialogFragment.activity?.runOnUiThread {
                Toast.makeText(
                    context,
                    renameFileDialogFragment.activity!!.resources.getString(R.string.such_file_name_already_exists),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun notifyMediaScanner(path: String) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = "file://$path"
        intent.data = Uri.parse(contentUri)
        activity?.sendBroadcast(intent)
    }


    override fun clearViews() {
    }

    // Keys 0-2 sort ascending by date, size and name; keys 3-5 sort descending by the same fields.
    class SortComparator<T>(val sortKey: Int) : Comparator<T> {
        /**
         * Both arguments are cast to AppInfo, so any other element type throws ClassCastException.
         * A key outside 0–5 throws NullPointerException.
         */
        override fun compare(o1: T, o2: T): Int {
            return when (sortKey) {
                0 -> compareValues((o1 as AppInfo).versionCode, (o2 as AppInfo).versionCode)
                1 -> compareValues((o1 as AppInfo).sizeBytes, (o2 as AppInfo).sizeBytes)
                2 -> compareValues((o1 as AppInfo).packageName, (o2 as AppInfo).packageName)
                3 -> compareValues((o2 as AppInfo).versionCode, (o1 as AppInfo).versionCode)
                4 -> compareValues((o2 as AppInfo).sizeBytes, (o1 as AppInfo).sizeBytes)
                5 -> compareValues((o2 as AppInfo).packageName, (o1 as AppInfo).packageName)
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        disposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = CompositeDisposable()
        // activity!! throws if the fragment is not attached to an activity when onCreate runs.
        val context = activity!!
        FirstRunEventLogger(context)
    }

    override fun onDeleteConfirmed(position: Int) {
        val filePath = adapter.items[position].document.versionName ?: ""
        val file = File(filePath)
        val context = activity
        val zipNotificationDao = App.instance.database.fileLocalNotificationDao()
        // The PendingIntent is rebuilt with the stored request code item.height so that
        // AlarmManager.cancel matches the alarm scheduled for this file. The database row is
        // removed after the alarm is cancelled.
        zipNotificationDao.findByFileName(file.name)?.let { item ->
            val alarmService = (context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val notifyIntent = Intent(context, LocalNotificationBroadcastReceiver::class.java)

            val notifyPendingIntent = PendingIntent.getBroadcast(
                context,
                item.height, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            val bundle = HashMap<Any, Any>()
            alarmService.cancel(notifyPendingIntent)
            zipNotificationDao.delete(item)
        }
        // Deletion is tried in three steps, each only if the file still exists: the path as given,
        // then the canonical path, then an app-private file with the same name.
        file.delete()
        if (file.exists()) {
            try {
                file.canonicalFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (file.exists()) {
                getContext()?.apply {
                    applicationContext?.deleteFile(file.name)
                }
            }
        }
        // The row's path is read for the rescan before the row is removed. The row is removed even
        // if every delete attempt failed.
        notifyMediaScanner(adapter.items[position].document.versionName)
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    override fun onItemDelete(fileManagerItem: AppInfo, position: Int) {
        // Only the confirmation dialog is shown here; the actual deletion happens in
        // onDeleteConfirmed when the dialog calls back with the same position.
        DeleteConfirmDialog(
            this, position, fileManagerItem.packageName, context,
            if (isDownloadsTab()) "tab_downloads" else "tab_doc", fileManagerItem.simpleName
        ).show(childFragmentManager, "dialog_fragment_tag_confirm_delete")
        if (isDownloadsTab()) {
            trackEvent("delete", "tab_downloads", fileManagerItem.simpleName)
        } else {
            trackEvent("delete", "tab_doc", fileManagerItem.simpleName)
        }

    }

    override fun onItemShare(fileManagerItem: AppInfo) {
        val type = MediaScanner().getMimeType(fileManagerItem)
        val file = File(fileManagerItem.versionName)
        // PDFs (by simpleName) and image, video and audio types (by MediaScanner) open
        // ShareConfirmationDialog with indexes 4, 3, 1 and 2. These branches apply only when
        // fragmentManager is non-null; everything else goes to the system chooser.
        when {
            (fragmentManager != null && fileManagerItem.simpleName == "pdf") ->
                showShareDialog(4, fileManagerItem)
            (fragmentManager != null && type == "image/*") ->
                showShareDialog(3, fileManagerItem)
            (fragmentManager != null && type == "video/*") ->
                showShareDialog(1, fileManagerItem)
            (fragmentManager != null && type == "audio/*") ->
                showShareDialog(2, fileManagerItem)
            else -> {
                context?.also {
                    // The content URI comes from FileProvider under this authority, and the
                    // read-grant flag lets the receiving app open it.
                    val intent = Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(it, "com.savefrom.gp.provider", file))
                    intent.apply {
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(it, "com.savefrom.gp.provider", file))
                        putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(it, "com.savefrom.gp.provider", file))
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val sdCard = Environment.getExternalStorageDirectory().toString()
                        val uri = Uri.fromFile(file)
                        // Uri.fromFile always yields a file scheme, so the type comes from the
                        // extension. For example, "notes.TXT" gives "txt" and then "text/plain". A
                        // missing or unknown extension leaves the type null.
                        val mimeType: String? = when {
                            uri.scheme == ContentResolver.SCHEME_CONTENT -> it.contentResolver.getType(uri)
                            else -> {
                                val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                                MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(extension.lowercase())
                            }
                        }
                        setType(mimeType)
                    }
                    it.startActivity(Intent.createChooser(intent, it.resources.getString(R.string.share)))
                }
            }
        }
    }

    /**
     * fragmentManager!! is safe only for callers that checked fragmentManager first, as
     * onItemShare does.
     */
    fun showShareDialog(index: Int, fileManagerItem: AppInfo) {
        ShareConfirmationDialog.create(
            index, context, File(fileManagerItem.versionName),fileManagerItem,
            if (isDownloadsTab()) "tab_downloads" else "tab_doc"
        ).show(
            fragmentManager!!,
            "dialog_fragment_tag_confirm_sharing"
        )
        if (isDownloadsTab()) {
            trackEvent("share", "tab_downloads", fileManagerItem.simpleName)
        } else {
            trackEvent("share", "tab_doc", fileManagerItem.simpleName)
        }

    }

    override fun onOpenStarted() {
    }

    /**
     * The notification tied to this file name is cancelled before the viewer opens, and the viewer
     * receives the path, name and current tab as extras.
     */
    override fun onPdfOpen(path: String, name: String) {
        activity?.let {
            cancelNotification(name, it)
        }
        startActivity(
            Intent(activity, PdfViewerActivity::class.java).putExtra("fileKey", path)
                .putExtra("fileName", name)
                .putExtra("senderTab", if (isDownloadsTab()) "tab_downloads" else "tab_doc")
        )
    }
}
