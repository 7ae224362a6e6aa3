/*
 * Shows downloaded files in a recycler and refreshes the list on a background thread each time the
 * fragment resumes and each time App.liveProgressData emits. showItems moves its view work onto
 * the UI thread, swaps the adapter's items and switches between the list and an empty-state
 * layout. It then stores the item count in shared preferences. Item taps come back through adapter
 * callbacks: images open ImagesActivity, and media open VideoPlayerActivity or, for some audio
 * formats, an external app through a FileProvider URI. Views are found through a per-view cache
 * that onDestroyView clears.
 */
package app.downloads

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.location.ViewIds
import app.analytics.FileScanner
import d.a.a.callbacks.StringPairCallback
import d.a.a.dao.FileRecordDaoImpl
import app.files.list.FileListAdapter
import app.model.AppInfo
import app.model.DocumentModel
import app.model.FileRecord
import com.example.savefromNew.App
import com.example.savefromNew.activity.ImagesActivity
import com.example.savefromNew.activity.videoPlayer.VideoPlayerActivity
import com.example.savefromNew.broadcastReceiver.LocalNotificationBroadcastReceiver
import com.example.savefromNew.room.AppDatabase
import com.savefrom.gp.R
import java.io.File

class DownloadsFragment : BaseFileListFragment() {
    /**
     * Called by the download button; while null, tapping the button does nothing.
     */
    var listener: DownloadRequestListener? = null
    /**
     * Receives the pair ("Download", folder) after an archive is unzipped to a non-empty folder.
     */
    var fileManager: StringPairCallback? = null

    // Views looked up by id, kept until the fragment's view is destroyed
    var viewCache: HashMap<Int, View?>? = null

    interface DownloadRequestListener {
        fun onDownloadRequested()
    }

    /**
     * Consumes clicks on the blocker overlay, which makes it clickable so taps do not reach the
     * views beneath it while it is visible.
     */
    class NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}

        companion object {
            val instance: NoOpClickListener = DownloadsFragment.NoOpClickListener()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_downloads, container, false)
    }

    override fun onResume() {
        super.onResume()
        ("" + Environment.getExternalStorageDirectory()).toString()
        ArrayList<Any?>()
        ArrayList<Any?>()
        // The scan runs off the main thread, so showItems must post its view work to the UI thread
        // rather than touch views directly.
        Thread {
            FileScanner.listDownloads(this)

        }.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedViewById(ViewIds.downloadSomething) as Button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.onDownloadRequested()
                }
            }
        })
        // Bound to viewLifecycleOwner, so emissions stop after onDestroyView; any emitted value,
        // whatever it holds, starts a new scan.
        App.liveProgressData.observe(
            viewLifecycleOwner,
            object : Observer<Any?> {
                override fun onChanged(em: Any?) {
                    ("" + Environment.getExternalStorageDirectory()).toString()
                    ArrayList<Any?>()
                    ArrayList<Any?>()
                    Thread {
                        FileScanner.listDownloads(this@DownloadsFragment)
                    }.start()
                }
            })
        // The adapter is created only while a context is attached, and showItems later relies on
        // it being set.
        if (getContext() != null) {
            adapter = FileListAdapter(getContext()!!, true)
            adapter.listener = this
            val recycler = findCachedViewById(ViewIds.recycler) as RecyclerView
            recycler.adapter = adapter
        }
        // The blocker click is registered before its visibility is first set from converter mode.
        findCachedViewById(ViewIds.blocker)!!.setOnClickListener(
            DownloadsFragment.NoOpClickListener.instance
        )
        updateBlockerVisibility()
    }

    override fun onImageOpen(imageItem: AppInfo) {
        // The item's versionName is the only entry in list_uris, so position 0 selects it.
        val filenames: Array<String?> = arrayOf<String?>(imageItem.versionName)
        val intent = Intent(getContext(), ImagesActivity::class.java)
        intent.putExtra("calling_tab_index", 5)
        intent.putExtra("list_uris", filenames)
        intent.putExtra("position", 0)
        if (getContext() != null) {
            getContext()!!.startActivity(intent)
        }
    }

    override fun onFileOpening(extension: String, file: String) {
    }

    override fun onMediaOpen(playableItem: AppInfo) {
        val intent = Intent(getActivity(), VideoPlayerActivity::class.java)
        intent.putExtra("calling_tab_index", 5)
        // The list holds just this item, so indexOf returns 0 and the player starts on it.
        val items = ArrayList<AppInfo>()
        items.add(playableItem)
        intent.putParcelableArrayListExtra("files", items)
        intent.putExtra("videoPosition", items.indexOf(playableItem))
        intent.putExtra("senderTab", "downloads")
        val downloadsDirectory: String =
            "" + Environment.getExternalStorageDirectory()

        // The comparison is case-sensitive, so an extension of "FLAC" does not match and that file
        // goes to the built-in player.
        val ext: String = playableItem.simpleName
        // Audio formats the built-in player can't handle go to an external app
        if (ext.equals("flac") || ext.equals("ape") || ext.equals("wv") || ext.equals("mid") || ext.equals(
                "tta"
            ) || ext.equals("tak") || ext.equals("midi")
        ) {
            val myFile = File(playableItem.versionName)
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws.
            val audioUri =
                FileProvider.getUriForFile(getActivity()!!, "com.savefrom.gp.provider", myFile)
            val intent2 = Intent(Intent.ACTION_VIEW, audioUri)
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val mime = "audio/*"
            intent2.setDataAndType(
                FileProvider.getUriForFile(
                    getActivity()!!,
                    "com.savefrom.gp.provider",
                    myFile
                ), mime
            )
            val context = (getActivity())!!
            val db: AppDatabase = App.instance.database
            val name: String = myFile.getName()
            val dao: FileRecordDaoImpl = db.fileLocalNotificationDao() as FileRecordDaoImpl
            // A record stored under this file name means a local notification was scheduled for
            // it; its height is the request code of that alarm.
            val record: FileRecord? = dao.findByFileName(name)
            if (record != null) {
                val mNotificationId: Int = record.height
                HashMap<Any?, Any?>()
                val mAlarmManager: AlarmManager = context.getSystemService(
                    Context.ALARM_SERVICE
                ) as AlarmManager
                val receiverIntent: Intent = Intent(
                    context,
                    LocalNotificationBroadcastReceiver::class.java
                )

                /**
                 * AlarmManager.cancel matches by request code and an equal intent, so rebuilding
                 * the PendingIntent with the same id and receiver cancels the pending alarm.
                 * Deleting the record afterwards means the next open finds no record to cancel.
                 */
                val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                    context, mNotificationId,
                    receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                mAlarmManager.cancel(pendingIntent)
                dao.delete(record)
            }
            startActivity(intent2)
        } else {
            // The flag is cleared before the player activity starts.
            App.isPlaylistLoaded = false
            startActivity(intent)
            if (getActivity() != null) {
                getActivity()!!.overridePendingTransition(
                    R.anim.slide_in_bottom,
                    R.anim.slide_to_top
                )
            }
        }
    }

    override fun onUnzipped(folder: String) {
        // An empty folder path is ignored, so fileManager is never called with it.
        if (folder != "") {
            if (fileManager != null) {
                fileManager!!.onPairResult("Download", folder)
            }
        }
    }

    fun updateBlockerVisibility() {
        // isAdded guards against the fragment having left its activity, where the lookup would
        // find no view.
        if (isAdded) {
            findCachedViewById(ViewIds.blocker)!!
                .setVisibility(if (App.isConverterMode) View.VISIBLE else View.GONE)
        }
    }

    override fun showItems(items: MutableList<DocumentModel>) {
        if (getActivity() != null) {
            getActivity()!!.runOnUiThread(object : Runnable {
                override fun run() {
                    // A null result means the fragment has no view yet or it was destroyed, so the
                    // update is dropped.
                    if ((findCachedViewById(ViewIds.loading) as LinearLayout?) == null) return
                    adapter.items = items
                    adapter.notifyDataSetChanged()
                    val loading = findCachedViewById(ViewIds.loading) as LinearLayout
                    loading.setVisibility(View.GONE)

                    // With zero items the recycler is hidden and the empty-state layout is shown;
                    // with one or more it is the other way round.
                    if (adapter.items.size == 0) {
                        val recyclerView = findCachedViewById(ViewIds.recycler) as RecyclerView
                        recyclerView.setVisibility(View.GONE)

                        val emptyState = findCachedViewById(ViewIds.emptyState) as LinearLayout
                        emptyState.setVisibility(View.VISIBLE)
                    } else {
                        val recyclerView = findCachedViewById(ViewIds.recycler) as RecyclerView
                        recyclerView.setVisibility(View.VISIBLE)

                        val emptyState = findCachedViewById(ViewIds.emptyState) as LinearLayout
                        emptyState.setVisibility(View.GONE)
                    }
                }
            })
        }
        // The count is written whether or not the UI update ran. apply writes asynchronously, so
        // the latest scan's size overwrites the previous one.
        if (getContext() == null) return
        val events = getContext()!!
            .getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
            ?.edit()
            ?.putInt("tab_downloads_files", items.size)
        if (events != null) {
            events.apply()
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun isDownloadsTab(): Boolean {
        return true
    }

    fun findCachedViewById(id: Int): View? {
        // The map is created on first lookup, so the lookup also works after the cache is cleared.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A view not found is stored as null, so the next call searches the view tree again
        // instead of treating null as cached.
        if (view == null) {
            // Without a root view nothing is cached, so a later call after onViewCreated can still
            // succeed.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so a recreated view does not get references to the destroyed one.
        clearViewCache()
    }
}
