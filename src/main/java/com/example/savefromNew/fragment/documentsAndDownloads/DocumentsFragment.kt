/*
 * Lists the device's document files in a recycler view. onResume and every change of
 * App.liveProgressData start a FileScanner on a background thread with this fragment passed in,
 * and the results arrive in showItems. showItems fills the adapter and switches between the
 * loading, list and empty-state views on the UI thread, then stores the count in shared
 * preferences. Views are found through a lazily built id-to-view cache that is emptied when the
 * view is destroyed. A blocker view covers the list in converter mode, and scrollLocked can freeze
 * vertical scrolling.
 */
package com.example.savefromNew.fragment.documentsAndDownloads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.savefromNew.App
import com.savefrom.gp.R
import app.location.ViewIds
import app.analytics.FileScanner
import app.downloads.BaseFileListFragment
import app.files.list.FileListAdapter
import app.model.AppInfo
import app.model.DocumentModel

class DocumentsFragment : BaseFileListFragment() {
    /**
     * Read by the layout manager on every scroll check, so changing it takes effect at once
     * without rebuilding the list.
     */
    var scrollLocked = false
    /**
     * The empty handler still makes the blocker consume taps, so they never reach the views
     * underneath it.
     */
    private object BlockerClickListener: View.OnClickListener {
        override fun onClick(view: View) { }
    }
    /**
     * Maps a view id to the view found in the current hierarchy; it stays null until the first
     * lookup and is cleared on destroy.
     */
    private var viewCache: HashMap<Int, View>? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun showItems(files: MutableList<DocumentModel>) {
        // The scan runs on a background thread, so adapter and visibility changes are posted to
        // the UI thread.
        activity?.runOnUiThread {
            // A missing loading view means there is no view hierarchy, so the whole UI update is
            // skipped.
            if (getCachedView<LinearLayout>(ViewIds.loading) != null) {
                adapter.items = files
                adapter.notifyDataSetChanged()

                getCachedView<LinearLayout>(ViewIds.loading)?.visibility = View.GONE
                // An empty result hides the list and shows the empty-state view instead.
                if (adapter.items.isEmpty()) {
                    getCachedView<RecyclerView>(ViewIds.recycler)!!.visibility = View.GONE
                    getCachedView<LinearLayout>(ViewIds.emptyState)!!.visibility = View.VISIBLE
                } else {
                    getCachedView<RecyclerView>(ViewIds.recycler)?.visibility = View.VISIBLE
                    getCachedView<LinearLayout>(ViewIds.emptyState)?.visibility = View.GONE
                }
            }
        }
        // Remember how many documents were found for the events tab
        val sharedPref = context?.getSharedPreferences(
                "shared_prefs_events", Context.MODE_PRIVATE) ?: return
        // This write runs on the calling thread and also happens when the view update was skipped;
        // a null context returns before it.
        with(sharedPref.edit()) {
            this?.putInt("tab_doc_files", files.size)?.apply()
        }
    }

    fun updateBlockerVisibility() {
        if (isAdded) {
            // The blocker follows App.isConverterMode only when this is called, so a mode change
            // needs another call to take effect.
            getCachedView<View>(ViewIds.blocker)!!.visibility = if(App.isConverterMode) View.VISIBLE else View.GONE
        }
    }

    /**
     * No-op: this tab does nothing extra for these base-class callbacks.
     */
    override fun onMediaOpen(fileManagerItem: AppInfo) { }

    override fun onImageOpen(fileManagerItem: AppInfo) { }

    override fun onPdfOpen(path: String, name: String) {
        super.onPdfOpen(path, name)
        // After the base class handles the PDF, the app-wide opened-file counter is incremented.
        App.preferenceManager.incrementFileOpenedCount()
    }

    override fun onFileOpening(extension: String, filePath: String) { }

    override fun onUnzipped(fileName: String) { }

    override fun isDownloadsTab(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    override fun onResume() {
        super.onResume()
        val scanner = FileScanner()
        // A fresh scan on every resume refreshes the list after the user returns to the tab.
        Thread{
            scanner.listAllDocuments(this)
        }.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.currentTimeMillis()
        // Rescan documents whenever the app-wide progress changes
        App.liveProgressData.observe(
            viewLifecycleOwner,
            Observer { _ ->
                val scanner = FileScanner()
                Thread{
                    scanner.listAllDocuments(this)
                }.start()
            }
        )
        context?.let {
            // The adapter is built only when a context exists, and its listener routes item
            // callbacks such as onPdfOpen back to this fragment.
            adapter = FileListAdapter(it, false)
            adapter.listener = this
            val recycler = getCachedView<RecyclerView>(ViewIds.recycler)!!
            recycler.adapter = this.adapter
        }

        val recycler = getCachedView<RecyclerView>(ViewIds.recycler)!!
        // canScrollVertically reads scrollLocked on each call, so scrolling stops or resumes
        // without a new layout manager.
        recycler.layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return !scrollLocked
                }
            }

        // The click listener is attached before the first visibility update, so the blocker
        // swallows taps as soon as it is shown.
        getCachedView<View>(ViewIds.blocker)!!.setOnClickListener(BlockerClickListener)
        updateBlockerVisibility()
    }

    override fun clearViews() {
        viewCache?.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T: View?> getCachedView(id: Int): T? {
        if (viewCache == null) viewCache = hashMapOf()
        // The non-local return leaves before getOrPut stores anything, so only found views are
        // cached. For example, a call made while view is null returns null, and a later call looks
        // the id up again.
        return viewCache!!.getOrPut(id) {
            view?.findViewById<T>(id) ?: return null
        } as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super drops references to destroyed views, so lookups after the next
        // onCreateView find the new ones.
        clearViews()
    }
}
