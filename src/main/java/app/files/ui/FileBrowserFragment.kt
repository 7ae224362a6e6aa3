/*
 * Hosts a file browser whose listing is rebuilt after every scan. openPath records the path and
 * starts a FileScanner with this fragment as its ScanListener. onScanComplete then sorts the items
 * and swaps a new FileManagerFragment into R.id.container. That child calls back through
 * FileManagerListener to open further paths or to pass actions to the outer Listener. On view
 * creation, a one-shot target stored in shared_prefs_events (a zip to unpack or a directory) is
 * opened, or else the empty path. Two LiveData observers read currentPath to reopen or remap the
 * shown directory.
 */
package app.files.ui

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.example.savefromNew.App
import com.savefrom.gp.R
import app.analytics.FileScanner
import app.analytics.DirectoryCache
import app.browser.FileManagerFragment
import app.location.ViewIds
import app.model.AppInfo
import app.model.NamePair
import java.io.File

/**
 * Container fragment that hosts the file-system browser (FileManagerFragment).
 * Scan results from [FileScanner] are sorted by the saved sort type and shown
 * in a new FileManagerFragment inside R.layout.fragment_all_files.
 */
class FileBrowserFragment : Fragment(), FileScanner.ScanListener, FileManagerFragment.FileManagerListener {

    /**
     * Outer callbacks: onFragmentAdded fires before the new child is committed, and
     * onEmptyPathChanged gets true whenever openPath receives an empty path.
     */
    interface Listener {
        fun onFragmentAdded(fragment: FileManagerFragment, parentPath: String?)
        fun onItemAction(isCopy: Boolean, item: AppInfo?, fragment: FileManagerFragment)
        fun onLoadingChanged(isLoading: Boolean)
        fun onEmptyPathChanged(isEmpty: Boolean)
    }

    /**
     * Set to null in onDetach, so every outward callback is skipped while the fragment is
     * detached.
     */
    var listener: Listener? = null
    /**
     * Path last passed to openPath; both LiveData observers read it to decide what to reopen.
     */
    var currentPath: String = ""
    /**
     * Replaced as a whole by the type 0 observer; maps the shown path to the path that should be
     * opened instead.
     */
    var directoryMap = HashMap<String, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_all_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh MutableLiveData replaces the shared one on every view creation, so anything
        // still holding the previous instance posts to an object this fragment no longer observes;
        // liveProgressData is reused as it is.
        App.liveDownloadData = MutableLiveData<Unit>()
        // Observer type 0 reloads the directory map and type 1 rescans the current path. Both are
        // bound to the view's lifecycle, so a destroyed view's observers go with it and a new view
        // adds its own.
        App.liveDownloadData.observe(viewLifecycleOwner, LiveDataObserver(0, this))
        App.liveProgressData.observe(viewLifecycleOwner, LiveDataObserver(1, this))

        // The !! throws if the fragment has no activity; mode 0 is MODE_PRIVATE.
        val sharedPref = activity?.getSharedPreferences("shared_prefs_events", 0)!!
        // At most one start-up target is handled: a pending zip wins over a pending directory, and
        // each branch clears its flags before opening so the request runs only once.
        if (sharedPref.getBoolean("open_zip_file", false)) {
            val externalStorageFilePath = StringBuilder("")
                .append(Environment.getExternalStorageDirectory()).append(File.separator).toString()
            val parentPath = sharedPref.getString("zip_file_parent_path", "")
            // A parent path that already starts with the storage root is taken as the zip file's
            // full path. Example: root /sdcard/ and /sdcard/Download/a.zip give Download after
            // removing /a.zip and then the root.
            if (parentPath?.startsWith(externalStorageFilePath) == true) {
                val fileName = sharedPref.getString("zip_file_name", "")
                val sharedPrefEditor = sharedPref.edit()
                sharedPrefEditor.putBoolean("open_zip_file", false)
                sharedPrefEditor.putString("zip_file_name", "")
                sharedPrefEditor.putString("zip_file_parent_path", "").apply()

                val zipFile = File(parentPath)
                val currentDirPath = parentPath.replace("/" + zipFile.name, "", false).replace(externalStorageFilePath, "", false)
                // Whatever unzipFile returns is passed as the zip name for the listing of that
                // directory.
                openPath(currentDirPath, FileScanner().unzipFile(zipFile, File(zipFile.parent), activity))
            } else {
                val fileName = sharedPref.getString("zip_file_name", "")
                val sharedPrefEditor = sharedPref.edit()
                sharedPrefEditor.putBoolean("open_zip_file", false)
                sharedPrefEditor.putString("zip_file_name", "")
                sharedPrefEditor.putString("zip_file_parent_path", "").apply()

                // Otherwise the parent path is treated as relative to the root and joined with the
                // file name: Download and a.zip give /sdcard/Download/a.zip, and the listed
                // directory stays Download.
                val zipFilePath = "$externalStorageFilePath$parentPath${File.separator}$fileName"
                val zipFile = File(zipFilePath)
                // A null parent path lists the empty path.
                val currentDirPath = parentPath?.replace("/" + zipFile.name, "", false)
                    ?.replace(externalStorageFilePath, "", false) ?: ""
                openPath(currentDirPath, FileScanner().unzipFile(zipFile, File(zipFile.parent), activity))
            }
        } else if (sharedPref.getBoolean("open_directory", false)) {
            val fileOpenDirectoryName = sharedPref.getString("open_directory_name", "")
            val fileOpenDirectoryPath = sharedPref.getString("open_directory_path", "")
            val sharedPrefEditor = sharedPref.edit()
            sharedPrefEditor.putBoolean("open_directory", false)
            sharedPrefEditor.putString("open_directory_name", "")
            sharedPrefEditor.putString("open_directory_path", "").apply()
            // The stored directory name goes in as openPath's second argument, which FileScanner
            // receives as its zip name; a missing path opens the empty path.
            openPath(fileOpenDirectoryPath ?: "", fileOpenDirectoryName)
        } else {
            openPath("", null)
        }

        // The blocker swallows clicks while it is shown.
        view.findViewById<View>(ViewIds.blocker).setOnClickListener(NoOpClickListener)
        // The blocker is visible only in converter mode. Otherwise it is GONE and clicks reach the
        // list.
        updateBlockerVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // ── ScanListener ──────────────────────────────────────────────────────────

    override fun onScanComplete(items: ArrayList<AppInfo>?,
                                 isExternalStorage: Boolean,
                                 path: String?,
                                 currentDirName: String?,
                                 currentDirPath: String?,
                                 isSearching: Boolean,
                                 searchResultsVisible: Boolean,
                                 searchQuery: String?,
                                 zipFileName: String?,
                                 colorList: ArrayList<NamePair>?) {
        // Results that arrive after the fragment is detached are dropped, so no child transaction
        // runs without a host.
        if (isAdded) {
            // Each sort-type ordinal picks one of the SortComparator orders.
            when (App.preferenceManager.getSortType().ordinal) {
                // Ordinal mapping, as FileListAdapter.sortBy: 0 name ascending, 1 date descending,
                // 2 size ascending, 3 name descending, 4 date ascending, 5 size descending. Null
                // lists and lists of 0 or 1 items are left as they are.
                0 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(0))
                // Ordinals 1 and 4 use comparator types 4 and 1, which order by versionCode
                // descending and ascending; every other ordinal uses the comparator type of the
                // same number. Sorting happens in place, so the scanner's list is reordered too.
                1 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(4))
                2 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(2))
                3 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(3))
                4 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(1))
                5 -> if ((items?.size ?: 0) > 1) items?.sortWith(SortComparator(5))
            }
            val fragment = FileManagerFragment.newInstance(
                items, this, path, currentDirName, currentDirPath, searchQuery, zipFileName, colorList, false
            )
            // The outer listener sees the child before it is committed, together with the scanned
            // directory path.
            listener?.onFragmentAdded(fragment, currentDirPath)
            // replace drops the previous listing. commitAllowingStateLoss lets a scan that
            // finishes after onSaveInstanceState still commit instead of throwing, but the change
            // can be lost if state is restored.
            childFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        }
    }

    // ── Listener ──────────────────────────────────────────────────────────────

    override fun onPathSelected(name: String, currentDirName: String?) {
        // The directory name from the child is ignored, and every navigation clears the zip name.
        openPath(name, null)
    }

    /**
     * Both this and setProgressVisible only forward to the outer Listener and do nothing when none
     * is attached.
     */
    override fun onFileAction(isCopy: Boolean, item: AppInfo?, fragment: FileManagerFragment) {
        listener?.onItemAction(isCopy, item, fragment)
    }

    override fun setProgressVisible(isLoading: Boolean) {
        listener?.onLoadingChanged(isLoading)
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    fun updateBlockerVisibility() {
        // Callers outside the lifecycle may call this; it does nothing when the fragment is not
        // added.
        if (!isAdded) return
        val blocker = requireView().findViewById<View>(ViewIds.blocker)
        blocker.visibility = if (App.isConverterMode) View.VISIBLE else View.GONE
    }

    /** Scans [name] and opens it in the fragment container. */
    fun openPath(name: String, zipFileName: String?) {
        // currentPath is set before the scan starts, so an observer that fires mid-scan works on
        // the new path.
        currentPath = name
        listener?.onEmptyPathChanged(name.isEmpty())
        // Only the constructor is called and the instance is not kept; results come back through
        // onScanComplete.
        FileScanner(name, this, true, false, false, zipFileName)
    }

    // ── LiveDataObserver ──────────────────────────────────────────────────────

    private class LiveDataObserver(
        private val type: Int,
        private val ownerFragment: FileBrowserFragment
    ) : Observer<Unit> {
        /**
         * Type 0 rereads the directory map (with null preferences if there is no activity) and
         * opens the mapped path only when currentPath has an entry; an unmapped path leaves the
         * listing alone. Type 1 rescans currentPath. Only types 0 and 1 are created; any other
         * type throws.
         */
        override fun onChanged(event: Unit) {
            when (type) {
                0 -> {
                    val context = ownerFragment.activity
                    val sharedPreferences = context?.getSharedPreferences("shared_prefs_events", 0)
                    ownerFragment.directoryMap = DirectoryCache.loadDirectoryMap(sharedPreferences, ownerFragment.activity)
                    val path = ownerFragment.directoryMap[ownerFragment.currentPath]
                    if (path != null) {
                        ownerFragment.openPath(path, null)
                    }
                    return
                }
                1 -> ownerFragment.openPath(ownerFragment.currentPath, null)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * A single shared listener. Attaching any click listener makes the blocker clickable, which is
     * what lets it consume taps.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(clickedView: View?) {}
    }

    // ── SortComparator ────────────────────────────────────────────────────────

    private class SortComparator<T : AppInfo> internal constructor(private val type: Int) : Comparator<T> {
        /**
         * compareValues sorts null before any non-null value. Types 3 to 5 swap the arguments to
         * reverse types 0 to 2: with packageNames b and a, type 3 calls compareValues(a, b), which
         * is negative, so b sorts first.
         */
        override fun compare(file1: T, file2: T): Int {
            return when (this.type) {
                0 -> compareValues(file1.packageName, file2.packageName)
                1 -> compareValues(file1.versionCode, file2.versionCode)
                2 -> compareValues(file1.sizeBytes, file2.sizeBytes)
                3 -> compareValues(file2.packageName, file1.packageName)
                4 -> compareValues(file2.versionCode, file1.versionCode)
                5 -> compareValues(file2.sizeBytes, file1.sizeBytes)
                else -> throw NullPointerException()
            }
        }
    }
}
