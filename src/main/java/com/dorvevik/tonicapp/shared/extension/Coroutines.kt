package com.dorvevik.tonicapp.shared.extension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Coroutines {
    /**
     * Runs [work] on the IO dispatcher and hands its result to [callback] on the main thread. A
     * failure of the work (a network error, say) is handed on as null.
     */
    fun <T : Any> ioThenMain(work: suspend () -> T?, callback: (T?) -> Unit): Job =
        CoroutineScope(Dispatchers.Main).launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    work()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            callback(data)
        }
}
