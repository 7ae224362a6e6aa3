/*
 * Shows a swipeable pager of images and deletes the shown image when its page fragment asks.
 * onCreate builds uris from a shared stream, a viewed URI or a "list_uris" string array.
 * loadImageUris filters uris into imagePaths and maps the start position. The inner adapter makes
 * one ImagePageFragment per entry. imagePaths is shared state: the adapter counts and reads it,
 * onPageSelected derives fileExtension from it, and remove deletes from it and rebinds the
 * adapter. loadImageUris must run before the adapter is set, since the adapter dereferences
 * imagePaths with !!.
 */
package com.example.savefromNew.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.main.core.ui.images.ImagePageFragment
import app.analytics.FirstRunEventLogger
import com.savefrom.gp.R
import java.io.File

class ImagesActivity : AppCompatActivity(), ImagePageFragment.Callback {

    lateinit var mViewPager: ViewPager2
    var adapter: ImagePagerAdapter? = null
    /**
     * Raw entries from the intent, which may include null or empty strings. Positions in the
     * intent refer to this array, not to imagePaths.
     */
    lateinit var uris: Array<String?>
    var imagePaths: ArrayList<String?>? = null
    var senderTab: String? = null
    var fileExtension: String? = null
    /**
     * Index into the filtered imagePaths, used as the pager's first page.
     */
    var currentPosition = 0

    companion object {
        @JvmStatic
        fun launch(arrayListImagePaths: ArrayList<String>, context: Context?) {
            val array: Array<String> = arrayListImagePaths.toTypedArray()
            val intent = Intent(context, ImagesActivity::class.java)
            intent.putExtra("list_uris", array)
            intent.putExtra("position", 0)
            context?.startActivity(intent)
        }
    }

    /**
     * Drops "" and null entries, then moves the requested position back by the number of them
     * before it. Example: uris [a, null, b] with position 2 gives offset 1, so currentPosition 1,
     * which is "b".
     */
    fun loadImageUris() {
        imagePaths = ArrayList(uris.asList())
        imagePaths!!.removeAll(listOf<String?>("", null))
        val position = intent.getIntExtra("position", 0)
        val offset = (0 until position).count { uris[it].isNullOrEmpty() }
        currentPosition = position - offset
        // Reads the entry at currentPosition, so it throws IndexOutOfBoundsException when no
        // non-empty entries remain or the position is past the end.
        MimeTypeMap.getFileExtensionFromUrl(imagePaths!![currentPosition])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)
        FirstRunEventLogger(this)
        // Callers that give no "senderTab" are treated as "other_app".
        senderTab = intent.getStringExtra("senderTab") ?: "other_app"
        if (intent != null) {
            intent.getIntExtra("calling_tab_index", 3)
            // Share and view intents are read again on recreation; other intents carry "list_uris".
            if ((Intent.ACTION_SEND == intent.action)
                && intent.type != null
            ) {
                // A missing stream gives the string "null" through Kotlin's nullable toString, and
                // the filter in loadImageUris keeps that entry.
                val path = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                uris = arrayOf(path.toString())
                loadImageUris()
            } else if ((Intent.ACTION_VIEW == intent.action)
                && intent.type != null && intent.data != null
            ) {
                val path = intent.data
                uris = arrayOf(path.toString())
                loadImageUris()
            } else {
                uris = intent.getStringArrayExtra("list_uris")
                loadImageUris()
            }
        }
        mViewPager = findViewById(R.id.view_pager_images)
        adapter = ImagePagerAdapter(this)
        mViewPager.adapter = adapter
        // Passing false jumps straight to the page with no scroll animation.
        mViewPager.setCurrentItem(currentPosition, false)
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps fileExtension in step with the page now shown, using the same index into
                // imagePaths.
                fileExtension = MimeTypeMap.getFileExtensionFromUrl(imagePaths!![position])
            }
        })
    }

    inner class ImagePagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun createFragment(position: Int): Fragment {
            // Passes the path on as a string argument, and the fragment reads it under
            // "argument_page_number".
            val uri = Uri.parse(imagePaths!![position])
            val bundle = Bundle()
            bundle.putString("argument_page_number", uri.toString())
            val fragment = ImagePageFragment()
            fragment.arguments = bundle
            // Points the fragment back at this activity, so a delete request from a page reaches
            // remove below.
            fragment.callback = this@ImagesActivity
            return fragment
        }

        override fun getItemCount(): Int {
            return imagePaths!!.size
        }
    }

    /**
     * Deletes the current image in three steps: the MediaStore row whose DATA column equals the
     * file path, then the file itself, then its canonical form if the first delete left it. It
     * then broadcasts a media scan for the path and drops the entry from imagePaths.
     */
    override fun remove() {
        val currentElementPath = Uri.parse(imagePaths!![mViewPager.currentItem]).path
        val file = File(currentElementPath)
        // From Android Q on, the row is deleted from the images table. Earlier versions use the
        // generic external files table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            applicationContext.contentResolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath)
            )
        } else {
            applicationContext.contentResolver.delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath)
            )
        }
        if (file.exists()) {
            file.delete()

            // If the file still exists, attempt to delete it using the canonical file
            if (file.exists()) {
                val canonicalFile = file.canonicalFile
                canonicalFile.delete()
            }
        }
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = Uri.parse("file://"+file.path)
        applicationContext.sendBroadcast(mediaScanIntent)
        // The current item index is read after removal and still points at the same slot, so the
        // next image moves into it. For example, removing index 1 of three images leaves pos 1
        // showing what was index 2.
        imagePaths!!.removeAt(mViewPager.currentItem)
        val pos = mViewPager.currentItem
        // Setting the same adapter again makes the pager rebuild its pages from the shortened
        // list, since no notify call is made.
        mViewPager.adapter = adapter
        mViewPager.setCurrentItem(pos, false)
    }
}
