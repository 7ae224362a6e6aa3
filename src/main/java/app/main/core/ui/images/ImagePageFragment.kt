/*
 * Inflates the page; once the view exists, it loads the argument string into the ImageView with
 * Glide and sets a long-press delete prompt. The delete goes through callback: the one the host
 * set, if any, or else the activity if it implements Callback. When neither applies, confirming
 * does nothing.
 */
package app.main.core.ui.images

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.savefrom.gp.R

/**
 * One page of ImagesActivity: shows the image whose URI (or path) is the "argument_page_number"
 * argument. A long press asks to delete it, which callback.remove() does.
 */
class ImagePageFragment : Fragment() {

    var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_image_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A page restored by the pager after recreation has no callback set, so it takes its host.
        callback = callback ?: activity as? Callback
        val image = view.findViewById<ImageView>(R.id.image)
        // requireArguments throws IllegalStateException if the page was created without arguments.
        Glide.with(this).load(requireArguments().getString("argument_page_number")).into(image)
        image.setOnLongClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setPositiveButton(R.string.delete) { _, _ -> callback?.remove() }
                .setNegativeButton(R.string.cancel, null)
                .show()
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    interface Callback {
        fun remove()
    }
}
