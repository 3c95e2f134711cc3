/*
 * Shows a non-cancelable dialog built from the loading layout over the given activity, and
 * dismisses it on request.
 */
package com.valterix.randomoviegenerator.utils

import android.app.Activity
import android.app.AlertDialog

import com.valterix.randomoviegenerator.R

class LoadingDialog(private var activity: Activity) {
    private var dialog: AlertDialog? = null

    fun startLoadingDialog() {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        builder.setView(inflater.inflate(R.layout.custom_loading_dialog, null))
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * Must be called after startLoadingDialog; before that, dialog is null and the !! throws.
     */
    fun dismissDialog() {
        dialog!!.dismiss()
    }
}
