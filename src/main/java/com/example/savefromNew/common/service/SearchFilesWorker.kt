/*
 * Background WorkManager job that searches for files by a text pattern and delivers the matches by
 * broadcast instead of as work output. It reads the pattern from "search_combination" and the
 * category name from "file_name". DOWNLOADS searches only the public Downloads directory; every
 * other category runs a general search through FileSearchHelper and, for audio, video, images and
 * documents, keeps only the matching items. The final list goes to receivers of
 * "intent_filter_broadcast_founded_files" in this app.
 */
package com.example.savefromNew.common.service

import android.content.Context
import android.content.Intent
import android.os.Environment

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.example.savefromNew.common.enums.FileCategory
import com.example.savefromNew.common.helpers.FileSearchHelper
import com.example.savefromNew.common.helpers.FileTypeHelper

import com.example.savefromNew.common.model.FileManagerItem

class SearchFilesWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        var searchText: String? = null
        var foundFiles = ArrayList<FileManagerItem>()
        var fileType: FileCategory? = null
        val EMPTY_INSTANCE: SearchFilesWorker? = null
    }

    lateinit var searchType: FileCategory
    var searchCombination: String? = null
    var results = ArrayList<FileManagerItem>()

    override fun doWork(): Result {
        searchCombination = inputData.getString("search_combination")
        val filetype = inputData.getString("file_name")
        // A missing or unknown category name makes valueOf throw, so the work fails before any
        // search.
        searchType = FileCategory.valueOf(filetype ?: "")

        val searchHelper = FileSearchHelper()
        var results2 = ArrayList<FileManagerItem>()

        if(searchType != FileCategory.DOWNLOADS) {
            results = searchHelper.startSearchFiles(searchCombination)

            when (searchType) {
                // A new FileTypeHelper is created for every item tested; the filter keeps items
                // whose MIME type string equals the category wildcard.
                FileCategory.AUDIO -> results2 = ArrayList(results.filter { FileTypeHelper().getMimeType(it) == "audio/*" })
                FileCategory.VIDEO -> results2 = ArrayList(results.filter { FileTypeHelper().getMimeType(it) == "video/*" })
                FileCategory.IMAGES -> results2 = ArrayList(results.filter { FileTypeHelper().getMimeType(it) == "image/*" })
                FileCategory.DOCUMENTS -> results2 = ArrayList(results.filter { FileTypeHelper().isDocument(it) })
                else -> results2 = results
            }
        }else{
            val downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            searchHelper.searchInDirectory(downloadsDirectory, searchCombination)
            // searchInDirectory fills the helper's searchResults, which are read only after that
            // call returns.
            results2 = searchHelper.searchResults
        }
        val broadcastIntent = Intent("intent_filter_broadcast_founded_files")
        // Addressed to this app only, so no other installed app receives the list of found files.
        broadcastIntent.setPackage(context.packageName)
        broadcastIntent.putExtra("founded_files", results2)
        context.sendBroadcast(broadcastIntent)

        // Always succeeds, even with no matches; an empty list is still broadcast.
        return Result.success()
    }
}
