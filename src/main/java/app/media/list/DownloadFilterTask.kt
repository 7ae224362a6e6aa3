/*
 * Replaces the download entries shown in one tab's adapter while keeping its current media files.
 * isVideoTab decides whether the audio adapter (audiosAdapter) or the video adapter (adapter) is
 * updated.
 */
package app.media.list

import app.model.DownloadedLiveDataObject
import app.model.MediaAdapterModel

class DownloadFilterTask(
    val owner: BaseFileListFragment.MediaListHost,
    val downloads: List<DownloadedLiveDataObject>
) : Runnable {

    override fun run() {
        if (!owner.fragment.isVideoTab()) {
            val files = owner.fragment.audiosAdapter.mediaState.mediaFiles
            // distinctBy keeps the first download of each title and runs before the filter. With
            // two downloads titled "a" where only the second passes isDownloading, neither is
            // shown.
            val newDownloads =
                downloads.distinctBy { it.title }.filter { owner.fragment.isDownloading(it.currentDownloadObject)}.toList()
            owner.fragment.audiosAdapter.setMediaState(
                MediaAdapterModel(
                files,
                newDownloads
                )
            )

        } else {
            val files = owner.fragment.adapter.gallery.mediaFiles
            val newDownloads =
                downloads.distinctBy { it.title }.filter { owner.fragment.isDownloading(it.currentDownloadObject)}.toList()
            val media = MediaAdapterModel(files, newDownloads)
            // The video branch reads and writes adapter.gallery instead of audiosAdapter's
            // mediaState, but builds the same MediaAdapterModel.
            owner.fragment.adapter.setGallery(
                media
            )

        }
    }
}
