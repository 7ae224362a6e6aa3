/*
 * Supplies six pager pages: videos, audios, images, documents, downloads and all files, each
 * titled from a string resource. getItem builds a new fragment for a position, keeps it in the
 * matching field and, except for documents, wires CategoriesFragment as its listener. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
 */
package app.cache.pages.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.cache.pages.CategoriesFragment
import app.downloads.DownloadsFragment
import app.files.ui.FileBrowserFragment
import app.media.list.AudioFragment
import app.media.list.VideoFragment
import app.ui.images.ImagesFragment
import com.example.savefromNew.fragment.documentsAndDownloads.DocumentsFragment
import com.savefrom.gp.R

class MediaPagerAdapter(fragmentManager: FragmentManager, val context: Context, val categoriesFragment: CategoriesFragment) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each field stays null until getItem builds that page. FragmentPagerAdapter reuses a fragment
     * the manager already holds without calling getItem, so after restoration a field can stay
     * null.
     */
    var videosFragment: VideoFragment? = null
    var audiosFragment: AudioFragment? = null
    var imagesFragment: ImagesFragment? = null
    var documentsFragment: DocumentsFragment? = null
    var downloadsFragment: DownloadsFragment? = null
    var allFilesFragment: FileBrowserFragment? = null

    override fun getCount(): Int {
        // Must match the positions handled in getItem and getPageTitle; any position of 5 or more
        // falls into their else branches.
        return 6
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                videosFragment = VideoFragment()
                videosFragment?.listener = categoriesFragment
                return videosFragment as VideoFragment
            }
            1 -> {
                audiosFragment = AudioFragment()
                audiosFragment?.listener = categoriesFragment
                return audiosFragment as AudioFragment
            }
            2 -> {
                imagesFragment = ImagesFragment()
                imagesFragment?.emptyListener = categoriesFragment
                return imagesFragment as ImagesFragment
            }
            3 -> {
                documentsFragment = DocumentsFragment()
                return documentsFragment as DocumentsFragment
            }
            // The downloads page gets CategoriesFragment both as its listener and as its
            // fileManager.
            4 -> {
                downloadsFragment = DownloadsFragment()
                downloadsFragment?.listener = categoriesFragment
                downloadsFragment?.fileManager = categoriesFragment
                return downloadsFragment as DownloadsFragment
            }
            else -> {
                allFilesFragment = FileBrowserFragment()
                allFilesFragment?.listener = categoriesFragment
                return allFilesFragment as FileBrowserFragment
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position) {
            0 -> context.getString(R.string.videos)
            1 -> context.getString(R.string.audios)
            2 -> context.getString(R.string.images)
            3 -> context.getString(R.string.documents)
            4 -> context.getString(R.string.downloads)
            else -> context.getString(R.string.all_files)
        }
    }
}
