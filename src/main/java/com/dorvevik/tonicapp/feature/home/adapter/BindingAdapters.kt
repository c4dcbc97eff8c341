package com.dorvevik.tonicapp.feature.home.adapter

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.databinding.BindingAdapter

/** The binding adapters of the data-bound layouts (called by name from the binding classes). */
object BindingAdapters {

    /** Shows the progress bar while visible is true and removes it otherwise. */
    @JvmStatic
    @BindingAdapter("hide")
    fun hide(progressBar: ProgressBar, visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("loadUrl")
    fun loadUrl(webView: WebView, url: String?) {
        if (url != null) webView.loadUrl(url)
    }

    @JvmStatic
    @BindingAdapter("webViewClient")
    fun setWebViewClient(webView: WebView, client: WebViewClient?) {
        if (client != null) webView.webViewClient = client
    }
}
