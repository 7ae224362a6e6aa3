/*
 * Full-screen image pager that builds a list of URI strings from a share intent, a view intent or
 * a "list_uris" extra, and shows one ImageFragment per entry. onCreate must fill uriList through
 * loadUris before the adapter is attached, because the adapter reads uriList directly. When a
 * fragment calls remove(), the shown image is deleted from MediaStore and from disk, its entry is
 * dropped from uriList, and the adapter is reattached so the pages are rebuilt.
 */
package com.example.savefromNew.images

import android.content.ContentResolver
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

import com.example.savefromNew.imageviewer.ImageFragment

import com.savefrom.gp.R

import java.io.File
import java.util.ArrayList
import java.util.Arrays


@Suppress("DEPRECATION")
class ImagesActivity : AppCompatActivity(), ImageFragment.RemoveListener{

    companion object{
        const val FLAG_NONE=0
    }

    lateinit var viewPager: ViewPager2
    lateinit var imageUris: Array<String?>
    var currentPosition: Int = 0

    lateinit var uriList: ArrayList<String?>

    lateinit var adapter: ImagesPagerAdapter

    inner class ImagesPagerAdapter(fm: FragmentActivity):
        FragmentStateAdapter(fm){
        override fun getItemCount(): Int {
            return uriList.size
        }

        override fun createFragment(position: Int): Fragment {
            return ImageFragment.newInstance(uriList.get(position).toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)

        if(intent!=null)
        {
            // SEND uses EXTRA_STREAM, VIEW needs both a type and data, and anything else needs
            // "list_uris"; the non-null assertions throw if the chosen source is absent.
            if(Intent.ACTION_SEND==intent.action && intent.type!=null){
                // receiving images from other apps
                imageUris = arrayOf(intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)!!.toString())
                loadUris()

            }else if (Intent.ACTION_VIEW==intent.action && intent.type!=null && intent.data != null){
                imageUris = arrayOf(intent.data.toString())
                loadUris()
            }else{
                // getting uri list from the intent
                imageUris = intent.getStringArrayExtra("list_uris")!!
                loadUris()
            }
        }

        viewPager = findViewById(R.id.view_pager_images)
        adapter = ImagesPagerAdapter(this)
        viewPager.apply {
            this.adapter=this@ImagesActivity.adapter
            // currentPosition was set by loadUris; false jumps to that page without a scroll
            // animation.
            setCurrentItem(currentPosition,false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position:Int){

                        MimeTypeMap.getFileExtensionFromUrl(uriList.get(position))
                }
            })
        }
    }

    override fun remove() {

            val uri = Uri.parse((uriList.get(viewPager.currentItem)))
            var e = File(uri.path)

            val ctx = applicationContext
            val resolver: ContentResolver = ctx.contentResolver
            val uri2: Uri = MediaStore.Files.getContentUri("external")
            val pathCondition = MediaStore.Images.Media.DATA + "=?"
            val pathSelectionArgs = arrayOf(e.absolutePath)

        // Both branches match rows by the DATA column equal to the file's absolute path; only the
        // target table differs by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathCondition, pathSelectionArgs)
        } else {
            resolver.delete(uri2, pathCondition, pathSelectionArgs)
        }

        // A file inside the app's own data directory is never deleted here; if the first delete
        // leaves the file, the canonical path is tried as well.
        if (e.exists() && !isInAppDataDir(e)) {
                e.delete()
                if (e.exists()) {
                    e.canonicalFile.delete()
                }
            }

            val x = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            x.data = Uri.parse("file://" + e.path)
            ctx.sendBroadcast(x)

            // Reassigning the adapter rebuilds the pages from the shortened list; restoring the
            // saved index shows the image that followed the deleted one.
            uriList.removeAt(viewPager.currentItem)

            val currentPosition2 = viewPager.currentItem
            viewPager.adapter=adapter
            viewPager.setCurrentItem(currentPosition2,false)


    }

    private fun isInAppDataDir(file: File): Boolean {
        val dataDir = File(applicationInfo.dataDir).canonicalPath
        val target = file.canonicalPath
        // The separator check keeps a sibling such as /data/appX from matching the data directory
        // /data/app.
        return target == dataDir || target.startsWith(dataDir + File.separator)
    }

    fun loadUris() {
        // Create the List from parameter
        uriList = ArrayList(Arrays.asList<String?>(*imageUris))

        val values = Arrays.asList<String?>("", null)
        // Blank and null entries are dropped, so indexes into uriList can differ from those into
        // imageUris.
        uriList.removeAll(values)

        val originalIndex = intent.getIntExtra("position", 0)
        var changedIndex = 0
        // Example: imageUris ["a","","b","c"] with position 3 has one blank before it, so
        // currentPosition is 2, which is "c" in ["a","b","c"].
        for (i in 0 until originalIndex) {
            if (imageUris[i].isNullOrEmpty()) changedIndex++
        }

        currentPosition = originalIndex - changedIndex

        MimeTypeMap.getFileExtensionFromUrl(uriList[currentPosition])

    }

}
