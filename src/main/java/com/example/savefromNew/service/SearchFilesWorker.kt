/*
 * Searches files by text and narrows the hits by media category. It runs either as a WorkManager
 * job that broadcasts the results or through the static searchFiles, which returns them directly.
 * For DOWNLOADS, both paths scan the public Downloads directory with searchFilesContaining. Other
 * categories run FileScanner.search and keep the files that MediaScanner matches, and any unlisted
 * category keeps every hit. The companion fields keep the last search's text, category and
 * unfiltered hits, and all callers share them.
 */
package com.example.savefromNew.service

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.analytics.FileScanner
import app.analytics.MediaScanner
import app.model.AppInfo
import app.model.MediaType

class SearchFilesWorker(val mContext: Context, workerParams: WorkerParameters) :
  Worker(mContext, workerParams) {

  var searchCombination: String? = null
  var category: MediaType? = null
  var searchResults = ArrayList<AppInfo>()

  companion object {
    var searchText: String? = null
    var searchCategory: MediaType? = null
    var foundFiles = ArrayList<AppInfo>()

    @JvmStatic
    fun searchFiles(categoryName: String, searchText: String): ArrayList<AppInfo> {
      this.searchText = searchText
      // The name must match a MediaType constant exactly, for example "VIDEO"; otherwise valueOf
      // throws IllegalArgumentException.
      searchCategory = MediaType.valueOf(categoryName)

      val scanner = FileScanner(searchText)
      val results: ArrayList<AppInfo>

      if (searchCategory != MediaType.DOWNLOADS) {
        // foundFiles keeps the unfiltered hits, and each category branch builds a new filtered
        // list from them.
        foundFiles = scanner.search(this.searchText)
        results = when (searchCategory) {
          MediaType.VIDEO -> {
            foundFiles.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "video/*" }
          }
          MediaType.AUDIO -> {
            foundFiles.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "audio/*" }
          }
          MediaType.IMAGES -> {
            foundFiles.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "image/*" }
          }
          MediaType.DOCUMENTS -> {
            foundFiles.filterTo(arrayListOf()) { MediaScanner().isDocument(it) }
          }
          else -> {
            foundFiles
          }
        }
      } else {
        scanner.searchFilesContaining(
          Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
          ), this.searchText
        )
        // After searchFilesContaining fills the scanner's foundFiles, the method reads the results
        // from there.
        results = scanner.foundFiles
      }
      return results
    }
  }

  /**
   * This does the same search as searchFiles but takes its text from "search_combination" and its
   * category from "file_name" in the input data. The results are delivered by broadcast.
   */
  override fun doWork(): Result {
    searchCombination = inputData.getString("search_combination")
    category = MediaType.valueOf(inputData.getString("file_name") ?: "")
    val scanner = FileScanner(searchCombination)
    val results: ArrayList<AppInfo>
    if (category != MediaType.DOWNLOADS) {
      this.searchResults = scanner.search(searchCombination)
      results = when (category) {
        MediaType.VIDEO -> {
          this.searchResults.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "video/*" }
        }
        MediaType.AUDIO -> {
          this.searchResults.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "audio/*" }
        }
        MediaType.IMAGES -> {
          this.searchResults.filterTo(arrayListOf()) { MediaScanner().getMimeType(it) == "image/*" }
        }
        MediaType.DOCUMENTS -> {
          this.searchResults.filterTo(arrayListOf()) { MediaScanner().isDocument(it) }
        }
        else -> {
          this.searchResults
        }
      }
    } else {
      scanner.searchFilesContaining(
        Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_DOWNLOADS
        ), searchCombination
      )
      results = scanner.foundFiles
    }

    // Addressed to this app only, so no other installed app receives the list of found files.
    val intent = Intent("intent_filter_broadcast_founded_files").apply {
      setPackage(mContext.packageName)
      putExtra("founded_files", results)
    }

    mContext.sendBroadcast(intent)
    // Success carries no output data; the receiver of the broadcast gets the results.
    return Result.success()
  }
}
