/*
 * Extends ViewPager so swipes can be blocked as a whole or in one direction. Both touch entry
 * points pass events through handleTouchEvent and hand them to the pager only when it returns
 * true.
 */
package com.example.savefromNew.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

  var listener: SwipeListener? = null

  var disableLeftSwipe: Boolean = false
  var disableRightSwipe: Boolean = false

  var disable = false

  var lastTouchX: Float = 0F

  /**
   * ACTION_DOWN always passes and records x, and later moves compare against that start: down at
   * 100 and move to 140 gives 40, which is blocked when disableLeftSwipe is set.
   */
  fun handleTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      lastTouchX = event.x

      return true
    }

    // disable blocks every event except ACTION_DOWN.
    if (disable) {
      return false
    }

    if (event.action == MotionEvent.ACTION_MOVE) {
      try {
        val distance = event.x - lastTouchX

        if (distance > 0) {
          if (disableLeftSwipe) {
            return false
          }
        } else if (distance < 0 && disableRightSwipe) {
          return false
        }

        listener?.onSwipeMoved()
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }

    return true
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    if (handleTouchEvent(event)) {
      return super.onInterceptTouchEvent(event)
    }

    return false
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (handleTouchEvent(event)) {
      return super.onTouchEvent(event)
    }

    return false
  }

  interface SwipeListener {
    fun onSwipeMoved()
  }
}
