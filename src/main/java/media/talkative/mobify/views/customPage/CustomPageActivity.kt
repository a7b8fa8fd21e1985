/*
 * Looks up an OrganizationPage in the Sugar ORM store by the id passed under PAGE_PARAM and shows
 * it in a WebView. A page with a url is browsed live, with cookies enabled and a spinner tied to
 * page start and finish events. A page without one has its stored HTML rendered against the app
 * assets with a stylesheet and padding. If no page is found, the activity finishes.
 */
package media.talkative.mobify.views.customPage

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.orm.SugarRecord

import kotlinx.android.synthetic.main.activity_custom_page.*

import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.models.OrganizationPage
import media.talkative.mobify.utilities.DpUtils

class CustomPageActivity : BaseToolbarActivity() {
    companion object {
        const val PAGE_PARAM = "PAGE_PARAM"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_page)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra defaults to id 0, and if no record matches, findById yields null and the
        // else branch finishes.
        val page = SugarRecord.findById(OrganizationPage::class.java, intent.getLongExtra(PAGE_PARAM, 0))

        if (page != null) {
            title = page.title

            web_view_content.settings.javaScriptEnabled = true

            if (page.url != null) {
                web_view_content.webChromeClient = WebChromeClient()
                web_view_content.webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        // Callbacks can arrive after finishing has begun, so the spinner is only
                        // touched while the activity is still active.
                        if (!isFinishing) {
                            showLoadingSpinner()
                        }
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        if (!isFinishing) {
                            hideLoadingSpinner()
                        }
                        super.onPageFinished(view, url)
                    }

                    // Keep navigation inside this WebView
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        view.loadUrl(url)
                        return true
                    }
                }
                CookieManager.getInstance().setAcceptCookie(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookie acceptance is set per WebView and only exists from API
                    // 21, hence the version check.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(web_view_content, true)
                }

                web_view_content.loadUrl(page.url)

            } else {
                // The stylesheet link is relative, so it resolves against the asset base URL
                // passed below.
                val pageContent = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />${page.content}"

                web_view_content.loadDataWithBaseURL("file:///android_asset/", pageContent, "text/html", "UTF-8", null)
                web_view_content.setBackgroundColor(resources.getColor(android.R.color.white))

                // Sixteen dp is converted to pixels and applied only for local content, so remote
                // pages keep the layout's own padding.
                val padding = DpUtils.dpToPx(16)
                layout.setPadding(padding, padding, padding, padding)
            }
        } else {
            finish()
        }
    }
}
