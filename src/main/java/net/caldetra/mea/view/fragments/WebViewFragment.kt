package net.caldetra.mea.view.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import net.caldetra.mea.R

/**
 * Shows a web page in the app. Links in the app's own scheme go back to the app's navigation.
 * A single session starts without the cookies of earlier pages. With the argument "showPopup"
 * the terms of the login provider are shown first and must be accepted.
 */
class WebViewFragment() : MeaFragment() {

    private var url = ""
    private var singleSession = false

    constructor(url: String, singleSession: Boolean) : this() {
        this.url = url
        this.singleSession = singleSession
    }

    private var name = "webview"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.id = R.id.webView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith(getString(R.string.custom_schema) + "://")) {
                    mViewController.deepLinkNavigation(url)
                    return true
                }
                return false
            }
        }
        if (singleSession) CookieManager.getInstance().removeAllCookies(null)
        webView.loadUrl(url)
        return webView
    }

    override fun onStart() {
        super.onStart()
        setTitle("")
        enableBackButton()
        if (arguments?.getBoolean("showPopup") == true && !mGlobalPreferences.samlTermsAccepted) {
            AlertDialog.Builder(mActivity)
                    .setMessage(R.string.saml_terms)
                    .setPositiveButton(android.R.string.ok) { _, _ -> mGlobalPreferences.samlTermsAccepted = true }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> handleBackButton() }
                    .show()
        }
    }
}
