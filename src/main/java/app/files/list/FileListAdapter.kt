/*
 * Shows a list of DocumentModel rows as file cards, puts a date header above each run of rows that
 * share a date, and fills a second line with nothing, a modified date or a size, depending on the
 * saved sort type. The items list and listener are shared state: callers fill items and set the
 * listener, and each holder reads both when a click happens. A tap sends PDFs, images and media to
 * the listener. Archives are unpacked, and any other file goes to an external viewer through a
 * content URI. Before the unpack or the viewer, a stored local-notification alarm for that file
 * name is cancelled. A long press or the menu area opens a popup with share, delete and edit
 * actions.
 */
package app.files.list

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.DirectoryCache
import app.analytics.FileScanner
import app.analytics.MediaScanner
import app.location.ViewIds
import app.model.AppInfo
import app.model.DocumentModel
import com.example.savefromNew.App
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.google.android.material.snackbar.Snackbar
import com.savefrom.gp.R
import unnamed.FileMenuClickListener
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class FileListAdapter(
        val context: Context,
        @JvmField val isCompact: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Today and yesterday are formatted once, when the adapter is built, using the same pattern
     * the item dates must use for the labels to match. Yesterday is now minus 86,400,000 ms.
     */
    private val todayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date())
    private val yesterdayDate = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24).toLong()))
    @JvmField val analyticsHelper = AnalyticsTracker(context, App.preferenceManager)

    var items: MutableList<DocumentModel> = mutableListOf()
    @JvmField var listener: OnItemActionListener? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderView: FileViewHolder = holder as FileViewHolder

        // The header is hidden when the row's date is null or empty, or when the row is not first
        // and the previous row has the same date. For dates [A, A, B], headers show at positions 0
        // and 2 only.
        if (holderView.adapterPosition != 0 && (holderView.adapterPosition <= 0 || items[holderView.adapterPosition - 1].date == items[holderView.adapterPosition].date) || items[holderView.adapterPosition].date.isNullOrEmpty()) {
            holderView.rootView.findViewById<TextView>(ViewIds.date).visibility = View.GONE
        } else {
            holderView.rootView.findViewById<TextView>(ViewIds.date).visibility = View.VISIBLE
            holderView.rootView.findViewById<TextView>(ViewIds.date).text =
                    when (items[holderView.adapterPosition].date) {
                        // This is an exact string match, so a date written in another pattern or
                        // locale shows as its raw text instead of Today or Yesterday.
                        todayDate -> context.getString(R.string.today)
                        yesterdayDate -> context.getString(R.string.yesterday)
                        else -> items[holderView.adapterPosition].date
                    }
        }
        val item = items[holderView.adapterPosition].document
        holderView.rootView.findViewById<TextView>(ViewIds.textViewName).text = item.packageName
        // The icon is chosen from simpleName, which this adapter also treats as the file's
        // extension when it checks for PDFs.
        holderView.rootView.findViewById<ImageView>(ViewIds.imageViewIcon).setImageResource(
                MediaScanner().getIconRes(item.simpleName))
        val textViewModifiedDate = holderView.rootView.findViewById<TextView>(ViewIds.textViewModifiedDate)
        // Depending on the sort type the second line is hidden, shows the modification date or shows the size
        when (App.preferenceManager.getSortType().ordinal) {
            // Sort-type ordinals come in pairs: 0 and 3 hide the line, 1 and 4 show the modified
            // date, and 2 and 5 show the size. The text is cleared or rewritten each time because
            // holders are reused.
            0, 3 -> {
                holderView.rootView.findViewById<TextView>(ViewIds.textViewModifiedDate).visibility = View.GONE
                textViewModifiedDate.text = ""
            }
            1, 4 -> {
                holderView.rootView.findViewById<TextView>(ViewIds.textViewModifiedDate).visibility = View.VISIBLE
                val storagePath = "" + Environment.getExternalStorageDirectory()
                val calendar = Calendar.getInstance(Locale.ENGLISH)
                // versionCode is read as epoch milliseconds for the modified date.
                calendar.timeInMillis = item.versionCode
                textViewModifiedDate.text = context.getString(R.string.modified,
                        DateFormat.format("dd MMMM, yyyy", calendar).toString())
            }
            2, 5 -> {
                holderView.rootView.findViewById<TextView>(ViewIds.textViewModifiedDate).visibility = View.VISIBLE
                // Sizes whose getSizeMb() is above 1 are shown in MB. Otherwise they show whole
                // kilobytes by integer division, so 600,000 bytes shows as 585.
                textViewModifiedDate.text =
                        if (item.getSizeMb() > 1) context.getString(R.string.mb_size, item.getSizeMb())
                        else context.getString(R.string.kb_size, item.sizeBytes / 1024)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated against the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_item_file_new, parent, false)
        return FileViewHolder(view)
    }

    /**
     * The click handlers are set once per holder and look up the row through adapterPosition at
     * click time, so a reused holder always acts on the row it currently shows.
     */
    inner class FileViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        @JvmField val adapter: FileListAdapter = this@FileListAdapter

        init {
            rootView.setOnClickListener {
                // Nothing happens unless versionName is non-null. It is used as the file path.
                items[this.adapterPosition].document.versionName?.let { path ->
                    listener?.onOpenStarted()
                    listener?.onFileOpening(items[this.adapterPosition].document.simpleName, path)
                    if (items[this.adapterPosition].document.simpleName == "pdf") {
                        listener?.onPdfOpen(path, items[this.adapterPosition].document.packageName)
                    } else {
                        if (MediaScanner().getMimeType(items[this.adapterPosition].document) == "image/*") {
                            listener?.onImageOpen(items[this.adapterPosition].document)
                        } else if (MediaScanner().getMimeType(items[this.adapterPosition].document) ==
                                "video/*" || MediaScanner().getMimeType(items[this.adapterPosition].document)
                                == "audio/*") {
                            listener?.onMediaOpen(items[this.adapterPosition].document)
                        } else {
                            val file = File(path)
                            // A FileProvider content URI with a read grant lets the viewer app
                            // read the file. The authority string must match a provider declared
                            // in the manifest.
                            val sharedIntent = Intent(Intent.ACTION_VIEW,
                                    FileProvider.getUriForFile(context,
                                            "com.savefrom.gp.provider",
                                            file)
                            ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // setDataAndType replaces the data set in the constructor with the
                            // same URI, now paired with a MIME type.
                            sharedIntent.setDataAndType(
                                    FileProvider.getUriForFile(context,
                                            "com.savefrom.gp.provider",
                                            file),
                                    MediaScanner().getMimeType(items[this.adapterPosition].document))

                            val database = App.instance.database
                            val fileName = file.name
                            val localNotificationDao = database.fileLocalNotificationDao()
                            // A stored row for this file name marks a scheduled local
                            // notification. Its alarm is cancelled with a PendingIntent built from
                            // the same receiver intent and the request code kept in height,
                            // because a PendingIntent only matches on both. The row is then
                            // deleted.
                            val downloadModel = localNotificationDao.findByFileName(fileName)
                            if (downloadModel != null) {
                                val hashMap: HashMap<Any, Any>
                                val alarmManager: AlarmManager
                                hashMap = HashMap()
                                alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                val intent1 = Intent(context, LocalNotificationBroadcastReceiver::class.java)
                                val newRequestCode = downloadModel.height
                                alarmManager.cancel(PendingIntent.getBroadcast(context, newRequestCode, intent1, PendingIntent.FLAG_UPDATE_CURRENT))
                                localNotificationDao.delete(downloadModel)
                            }
                            val string = "" + Environment.getExternalStorageDirectory()
                            val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                            // rar, tar and zip files are not opened in a viewer. They are unpacked
                            // into the file's parent folder, and the path returned by unzipFile
                            // goes to onUnzipped. An IOException is only printed, and then no
                            // callback fires.
                            if (extension == "rar" || extension == "tar" || extension == "zip") {
                                try {
                                    listener?.onUnzipped(FileScanner().unzipFile(file,
                                            file.getParentFile(),
                                            context))
                                    val documentUtils = DirectoryCache(context)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            } else {
                                try {
                                    // When no installed app handles the intent, a short Snackbar
                                    // tells the user.
                                    context.startActivity(sharedIntent)
                                } catch (exception: ActivityNotFoundException) {
                                    Snackbar.make(rootView,
                                            R.string.no_application, Snackbar.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }
            rootView.findViewById<View>(ViewIds.viewClickAreaMenu).setOnClickListener {
                showPopupMenu(it)
            }
            rootView.setOnLongClickListener {
                showPopupMenu(it)
                // Returning true consumes the long press, so a plain click is not also delivered.
                return@setOnLongClickListener true
            }
        }

        /**
         * The row is captured when the popup opens. The focusable popup takes input and is
         * dismissed by an outside touch. Each action gets a FileMenuClickListener built with a
         * distinct int, this holder, that row and the popup window.
         */
        private fun showPopupMenu(view: View) {
            val document = items[this.adapterPosition]
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = layoutInflater.inflate(R.layout.popup_gallery, null)
            val popupWindow = PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            popupWindow.isFocusable = true
            popupWindow.elevation = 10.0f
            popupWindow.showAsDropDown(view)
            popupView.findViewById<TextView>(ViewIds.share).setOnClickListener(
                    FileMenuClickListener(0, this, document, popupWindow))
            popupView.findViewById<TextView>(ViewIds.delete).setOnClickListener(
                    FileMenuClickListener(1, this, document, popupWindow))
            popupView.findViewById<TextView>(ViewIds.edit).setOnClickListener(
                    FileMenuClickListener(2, this, document, popupWindow))

        }

    }

    /**
     * Callbacks the host screen implements. When a file opens, onOpenStarted and onFileOpening
     * come first, then at most one of onPdfOpen, onImageOpen, onMediaOpen or onUnzipped.
     */
    interface OnItemActionListener {

        fun onItemShare(item: AppInfo)

        fun onItemRename(item: AppInfo, position: Int)

        fun onItemDelete(item: AppInfo, position: Int)

        fun onFileOpening(extension: String, path: String)

        fun onMediaOpen(item: AppInfo)

        fun onImageOpen(item: AppInfo)
        fun onUnzipped(unzippedPath: String)
        fun onOpenStarted()
        fun onPdfOpen(path: String, filename: String)

    }

}
