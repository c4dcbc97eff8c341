package com.dorvevik.tonicapp.shared.util

import android.content.Context
import com.dorvevik.tonicapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtil {
    /**
     * The time left until a "yyyy-MM-dd HH:mm:ss" start: first is the text to show (the string
     * "going" once the start has passed), second the milliseconds left (0 once passed).
     */
    fun timeRemaining(dateTime: String, context: Context): Pair<String, Long> {
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime) ?: return Pair("", 0L)
        val left = start.time - Date().time
        if (left <= 0) {
            return Pair(context.getString(R.string.going), 0L)
        }
        val days = TimeUnit.MILLISECONDS.toDays(left)
        val hours = TimeUnit.MILLISECONDS.toHours(left) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(left) % 60
        val text = if (days > 0) "${days}d ${hours}h" else if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
        return Pair(text, left)
    }
}
