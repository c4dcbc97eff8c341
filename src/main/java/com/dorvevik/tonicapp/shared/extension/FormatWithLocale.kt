package com.dorvevik.tonicapp.shared.extension

import android.content.Context
import com.dorvevik.tonicapp.shared.model.User
import java.util.Locale

object FormatWithLocale {
    /** Formats [format] with [value] in the app's language, so digits follow it too. */
    fun withString(context: Context, format: String, value: String?): String =
        String.format(Locale(User.selectedLanguage(context)), format, value)
}
