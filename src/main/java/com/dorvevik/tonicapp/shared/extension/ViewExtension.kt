/*
 * Shows a Snackbar anchored to this view for the given duration.
 */
package com.dorvevik.tonicapp.shared.extension

import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.showSnackBar(message: String, duration: Int) {
    Snackbar.make(this, message, duration).show()
}
