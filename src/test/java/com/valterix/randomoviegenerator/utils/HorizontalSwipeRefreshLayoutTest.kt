/*
 * Checks that HorizontalSwipeRefreshLayout takes a mostly vertical drag for itself and leaves
 * sideways drags to its child. Every distance is a multiple of the touch slop, so each move is
 * clearly past the point where a movement counts as a drag.
 */
package com.valterix.randomoviegenerator.utils

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HorizontalSwipeRefreshLayoutTest {

    private fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(0, 0, action, x, y, 0)

    @Test
    fun `a vertical pull starts the refresh and a sideways drag goes to the children`() {
        val context = RuntimeEnvironment.getApplication()
        val layout = HorizontalSwipeRefreshLayout(context, Robolectric.buildAttributeSet().build())
        layout.addView(View(context))
        // Touch slop is how far a finger must travel before a movement counts as a drag; the moves
        // below use 2, 3 or 5 times it.
        val slop = ViewConfiguration.get(context).scaledTouchSlop

        // Each gesture begins with ACTION_DOWN, so the layout records the point the following
        // moves are measured from.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50f, 50f))
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50f, 50f + 3 * slop)))

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 50f, 50f))
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50f + 2 * slop, 50f)))
        // Once declined, the rest of the gesture stays with the children, even when it turns down.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50f + 2 * slop, 50f + 5 * slop)))
    }
}
