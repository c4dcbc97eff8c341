/*
 * Lets callers show a snackbar on a view through the showSnackBar extension.
 */
package com.dorvevik.tonicapp.shared.view

import android.view.View
import com.dorvevik.tonicapp.shared.extension.showSnackBar

object ShowMessage {
    fun showSnackBar(message: String, view: View, duration: Int) {
        view.showSnackBar(message, duration)
    }
}
