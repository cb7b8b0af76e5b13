/*
 * Adds Context helpers for user feedback: a long Toast, and two long Snackbars on a given root
 * view. The Snackbars differ only in background colour, blue for messages and red for errors, and
 * both show white text capped at three lines.
 */
package com.network.app.utility

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.network.app.R

fun Context.showMessage(rootView: View, message: String) {
    val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
    snackbar.view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
    // Throws if no view with this id exists in the Snackbar layout.
    val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
    textView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
    // The line cap is set explicitly so that messages up to three lines long show in full.
    textView.maxLines = 3
    snackbar.show()
}

fun Context.showError(rootView: View, message: String) {
    val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
    snackbar.view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
    val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
    textView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
    textView.maxLines = 3
    snackbar.show()
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
