/*
 * Shows the video tab of the downloaded-files list: it scans video files on the io scheduler,
 * sorts them by descending versionCode and passes them to refreshList on the main thread.
 * onViewCreated sizes and builds the GalleryAdapter before starting the first scan, and all
 * subscriptions go into the base compositeDisposable. updateTabs repeats the scan after 1500 ms.
 * Checking an item also dismisses the first-run tooltip and clears App's isFirstTimeInStorage
 * flag.
 */
package app.media.list

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.ViewIds
import app.analytics.MediaScanner
import app.gallery.audio.GalleryAdapter
import app.model.AppInfo
import app.model.DownloadObject
import com.example.savefromNew.App
import com.savefrom.gp.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.UninitializedPropertyAccessException

class VideoFragment: BaseFileListFragment() {
    override fun isVideoTab() = true

    /**
     * The match is case-sensitive and needs the exact name "MP4", "WEBM" or "3GP", so "mp4" is not
     * treated as a video download.
     */
    override fun isDownloading(downloadObject: DownloadObject): Boolean {
        return "MP4" == downloadObject.name
            || "WEBM" == downloadObject.name
            || "3GP" == downloadObject.name
    }
    override fun onItemChecked(item: AppInfo) {
        analyticsHelper?.trackEvent("mp3_convert", "mp3-button-click")
        listener?.onItemShared(item)
        // requireView throws when the fragment has no view, so a check delivered without a view
        // fails here, after the listener has already been notified.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_tooltip).visibility = View.GONE
        (activity?.application as? App)?.isFirstTimeInStorage = false
    }

    override fun onItemUnchecked(item: AppInfo) {
        listener?.onItemAdded(item)
    }

    override fun notifyDataChanged() {
        // The empty state follows adapter.gallery: it is visible when gallery is empty and hidden
        // otherwise.
        if (adapter.gallery.isEmpty()){
            view?.findViewById<LinearLayout>(ViewIds.emptyState)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(ViewIds.emptyState)?.visibility = View.GONE
        }
    }

    fun refreshAdapter() {
        if (isAdded){
            try {
                // adapter is assigned only in onViewCreated when activity is non-null. Until then,
                // access throws and the refresh is silently skipped.
                adapter.notifyDataSetChanged()
                adapter.selectedItems.clear()
            } catch (e: UninitializedPropertyAccessException) {
//              do nothing
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onLoadComplete()
        activity?.let {
            val display = activity?.windowManager?.defaultDisplay
            val size = Point()
            display?.getSize(size)
            val r = 0.58
            // Integer division runs before the 0.58 scaling. For a 1080 px wide screen with 40 px
            // of margins: (1080 - 40) / 2 = 520, and 520 * 0.58 = 301.6, truncated to 301.
            val heightOfElement = ((size.x- resources.getDimensionPixelOffset(R.dimen.gallery_item_horizontal_margins)) / 2 * r).toInt()
            // The computed item height goes to the adapter, and the listener is set before
            // onDownloadsReady delivers the first list.
            adapter = GalleryAdapter(it.applicationContext, it, this, heightOfElement)
            view.findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter
            view.findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(context)
            adapter.listener = this

            onDownloadsReady()

        }
        // Downloads are observed even if activity was null, when no adapter was built.
        observeDownloads()
        view.findViewById<Button>(ViewIds.downloadVideo).setOnClickListener {
            listener?.onDownloadRequested()
        }

        refreshAdapter()

    }

    override fun onDownloadsReady() {
        // The io thread does the query and sort, and the main thread does the view updates. A
        // result arriving after the view or its loading layout is gone is ignored.
        compositeDisposable.add(
            Observable.just(Unit)
                .observeOn(Schedulers.io())
                .map { MediaScanner().queryVideoFiles(context).sortedWith(VideoDateComparator()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    view?.findViewById<LinearLayout>(ViewIds.loading)?.let {
                        view?.findViewById<LinearLayout>(ViewIds.loading)?.visibility = View.GONE
                        view?.findViewById<RecyclerView>(ViewIds.recycler)?.visibility = View.VISIBLE
                        refreshList(list.toMutableList())
                    }
                }
        )

    }

    override fun updateTabs() {
        // Posted on the calling thread's looper with a 1500 ms delay. It uses
        // VideoDateComparatorAlt, which sorts the same way as the first load.
        Handler().postDelayed({
            compositeDisposable.add(
                Observable.just(Unit)
                    .observeOn(Schedulers.io())
                    .map { MediaScanner().queryVideoFiles(context).sortedWith(VideoDateComparatorAlt()) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        view?.findViewById<LinearLayout>(ViewIds.loading)?.let {
                            view?.findViewById<LinearLayout>(ViewIds.loading)?.visibility = View.GONE
                            view?.findViewById<RecyclerView>(ViewIds.recycler)?.visibility = View.VISIBLE
                            refreshList(list.toMutableList())
                        }
                    }
            )
        }, 1500)
    }
    /**
     * Every pause of this tab resets App.isConverterMode to false before the base pause runs.
     */
    override fun onPause() {
        App.isConverterMode = false
        super.onPause()
    }
}
