/*
 * Shows the audio tab of the downloaded-files list: it scans audio files off the main thread,
 * sorts them by descending versionCode and hands them to refreshList. The base fragment's
 * compositeDisposable holds every scan subscription, and its listener receives check, uncheck and
 * download requests. The view must be created first, because onViewCreated builds audiosAdapter
 * before any scan starts. Each App.liveMessageData change triggers updateTabs, which rescans one
 * second later.
 */
package app.media.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.ViewIds
import app.analytics.MediaScanner
import app.gallery.audio.GalleryAdapter2
import app.model.AppInfo
import app.model.DownloadObject
import com.example.savefromNew.App
import com.savefrom.gp.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.UninitializedPropertyAccessException

class AudioFragment: BaseFileListFragment() {
    override fun isVideoTab() = false

    /**
     * A download counts for this tab only when its extension string equals ".mp3" exactly, so
     * ".MP3" is rejected; DownloadFilterTask relies on this to pick which downloads appear.
     */
    override fun isDownloading(downloadObject: DownloadObject) = MediaScanner().getExtension(downloadObject)  == ".mp3"

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful result broadcasts the collapse action, passing on the caller's
        // calling_tab_index, which defaults to 0 when the result intent has no such extra.
        if (resultCode == Activity.RESULT_OK){
            val videoPayerBroadcastIntent = Intent("collapse_player_action")
            videoPayerBroadcastIntent.putExtra("calling_tab_index", intent?.getIntExtra("calling_tab_index", 0))
            context?.sendBroadcast(videoPayerBroadcastIntent)
        }
    }

    /**
     * Checking an item logs an analytics event and then reports it through onItemShared, while
     * unchecking reports through onItemAdded.
     */
    override fun onItemChecked(item: AppInfo) {
        analyticsHelper?.trackEvent("mp3_convert", "choose-audio-files")
        listener?.onItemShared(item)
    }

    override fun onItemUnchecked(item: AppInfo) {
        listener?.onItemAdded(item)
    }

    override fun notifyDataChanged() {
        // The empty-state layout is shown exactly when the adapter's mediaModel has no entries and
        // hidden otherwise; a missing view makes both branches do nothing.
        if (audiosAdapter.mediaModel.isEmpty()){
            view?.findViewById<LinearLayout>(ViewIds.emptyState)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(ViewIds.emptyState)?.visibility = View.GONE
        }
    }

    /**
     * Redraws the list and drops all selected positions, but only while the fragment is attached.
     */
    fun refreshAdapter() {
        if (isAdded){
            try {
                audiosAdapter.notifyDataSetChanged()
                audiosAdapter.selectedPositions.clear()
            } catch (e: UninitializedPropertyAccessException) {
//              do nothing
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_audios, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onLoadComplete()
        activity?.let {
            // The adapter must be built and attached to the recycler before onDownloadsReady,
            // because the scan result is delivered to refreshList.
            audiosAdapter = GalleryAdapter2(it.applicationContext, it, this)
            view.findViewById<RecyclerView>(ViewIds.recycler).adapter = audiosAdapter
            view.findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(context)
            audiosAdapter.itemListener = this


            onDownloadsReady()

        }

        // Called even when activity is null, so download updates are observed whether or not the
        // adapter was created.
        observeDownloads()


        view.findViewById<Button>(ViewIds.downloadAudio).setOnClickListener {
            listener?.onDownloadRequested()
        }

        refreshAdapter()
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; each
        // message schedules a delayed rescan.
        App.liveMessageData.observe(viewLifecycleOwner, Observer {
            updateTabs()
        })

    }

    override fun onDownloadsReady() {

        // Queries and sorts on the io scheduler, then switches to the main thread, where the views
        // can be touched. The disposable is kept so the base class can cancel it.
        compositeDisposable.add(
            Observable.just(Unit)
                .observeOn(Schedulers.io())
                .map { MediaScanner().queryAudioFiles(context).sortedWith(AudioDateComparator()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    view?.findViewById<LinearLayout>(ViewIds.loading)?.let {
                        // The loading layout is hidden and the recycler shown before the list is
                        // refreshed.
                        view?.findViewById<LinearLayout>(ViewIds.loading)?.visibility = View.GONE
                        view?.findViewById<RecyclerView>(ViewIds.recycler)?.visibility = View.VISIBLE
                        refreshList(list.toMutableList())
                    }
                }
            )

    }

    override fun updateTabs() {
        // Handler() uses the calling thread's looper, which is the main thread when
        // liveMessageData calls in. The rescan starts 1000 ms later.
        Handler().postDelayed({
            compositeDisposable.add(
                Observable.just(Unit)
                    .observeOn(Schedulers.io())
                    .map { MediaScanner().queryAudioFiles(context).sortedWith(AudioDateComparatorAlt()) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        view?.findViewById<LinearLayout>(ViewIds.loading)?.let {
                            view?.findViewById<LinearLayout>(ViewIds.loading)?.visibility = View.GONE
                            view?.findViewById<RecyclerView>(ViewIds.recycler)?.visibility = View.VISIBLE
                            refreshList(list.toMutableList())
                        }
                    }
            )

        }, 1000)
    }
}
