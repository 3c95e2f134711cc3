/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it moves sideways beyond the touch
 * slop, so horizontally scrolling children keep the touch. The starting x is recorded on each down
 * event, and declined stays set for the rest of that gesture.
 */
package com.valterix.randomoviegenerator.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class HorizontalSwipeRefreshLayout(context: Context, attrs: AttributeSet) :
    SwipeRefreshLayout(context, attrs) {
    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var mPrevX: Float? = null
    private var declined: Boolean? = null
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev!!.action) {
            MotionEvent.ACTION_DOWN -> {
                mPrevX = MotionEvent.obtain(ev).x
                declined = false // New action
            }
            // With a slop of 16 px, a move from x 100 to 120 exceeds it, so every later move in
            // that gesture returns false without measuring again.
            MotionEvent.ACTION_MOVE -> if (declined!! || Math.abs(ev.x - mPrevX!!) > mTouchSlop) {
                declined = true // Decline because of horizontal movement
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
