package com.dorvevik.tonicapp.feature.home.model

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The about page bound to activity_about_webview: the page to load, and whether the progress bar
 * shows, which stays true until the page has finished loading or failed.
 */
class AboutLiveDataViewModel(val url: String) : ViewModel() {
    private val loading = MutableLiveData(true)

    val isVisible: LiveData<Boolean> = loading

    val webviewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            loading.value = false
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            loading.value = false
        }
    }
}
