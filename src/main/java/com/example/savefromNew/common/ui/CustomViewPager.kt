/*
 * ViewPager whose paging can be blocked per direction or entirely. Both onInterceptTouchEvent and
 * onTouchEvent first pass the event through handleSwipe, and hand it to the ViewPager only when
 * that returns true, so a false result drops the event for paging.
 */
package com.example.savefromNew.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * Disable view swipe dynamically
 * Disable right swipe when [disableRightSwipe] is set to true
 * Disable left swipe when [disableLeftSwipe] is set to true
 */
class CustomViewPager(context: Context, attr: AttributeSet?) : ViewPager(context, attr) {


    var listener: SwipeListener? = null

    private var startX = 0F
    var disableLeftSwipe = false
    var disableRightSwipe = false
    var disable = false

    interface SwipeListener {
        fun onSwipe()
    }

    fun handleSwipe(event: MotionEvent): Boolean {
        // The down event is always recorded and passed on, even when disabled, so later moves
        // measure from it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            startX = event.x
            return true
        }

        if (disable) return false


        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                val dx = event.x - startX

                // Example: down at x=100 and move to x=160 gives dx=60, a rightward finger move,
                // blocked by disableLeftSwipe.
                if (dx > 0 && disableLeftSwipe) {
                    return false
                }

                if (dx < 0 && disableRightSwipe) {
                    return false
                }

                // Called on every allowed move event, so one gesture can notify the listener many
                // times.
                listener?.onSwipe()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (handleSwipe(event)) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (handleSwipe(event)) super.onTouchEvent(event) else false

    }
}
