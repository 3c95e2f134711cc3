/*
 * Shows LoadingDialog's dialog on a plain activity and checks that the user can't cancel it and
 * Back leaves it open, while dismissDialog hides it.
 */
package com.valterix.randomoviegenerator.utils

import android.app.Activity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoadingDialogTest {

    @Test
    fun `the loading dialog can't be closed by the user, only by dismissDialog`() {
        val loading = LoadingDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        loading.startLoadingDialog()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        // Dialog.onBackPressed cancels only a cancelable dialog, so this one must still be
        // showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        loading.dismissDialog()
        assertFalse(dialog.isShowing)
    }
}
