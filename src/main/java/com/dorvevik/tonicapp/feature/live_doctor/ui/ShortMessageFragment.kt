/*
 * Dialog shown during a call. It displays any short message passed in and lets the member send one
 * back through the hosting VideoWebRtcActivity.
 */
package com.dorvevik.tonicapp.feature.live_doctor.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorvevik.tonicapp.R

/** Shows the doctor's short message, if any, and sends a short message back during the call. */
class ShortMessageFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = requireArguments().getString(MESSAGE, "")
        // The id lets the framework save and restore the typed text when the dialog is recreated.
        val input = EditText(requireContext()).apply { id = R.id.inputShortMessage; setHint(R.string.video_message_hint) }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.video_message_title)
            .setView(input)
            .setPositiveButton(R.string.video_send) { _, _ ->
                val text = input.text.toString().trim()
                // The host activity must be VideoWebRtcActivity; input that is empty after
                // trimming sends nothing.
                if (text.isNotEmpty()) (activity as VideoWebRtcActivity).sendMessage(text)
            }
            .setNegativeButton(R.string.CANCEL, null)
        if (message.isNotEmpty()) builder.setMessage(message)
        return builder.create()
    }

    companion object {
        private const val MESSAGE = "message"

        /**
         * Passing the message in arguments keeps it across recreation, and onCreateDialog reads it
         * back from there.
         */
        fun newInstance(message: String) = ShortMessageFragment().apply {
            arguments = Bundle().apply { putString(MESSAGE, message) }
        }
    }
}
