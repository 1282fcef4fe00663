/*
 * Shows the agreement page in a WebView as a closable screen in the top container, keeping a
 * progress bar up until the page finishes loading. onSetup leads through setupContents to web.
 */
package jp.co.norratro.mosta.view.fragment.user.menu

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class TermsFragment : MostaFragment(R.layout.fragment_terms){

    override fun onSetup() {

        setupContents()

    }

    fun onShow(context: Context?, tag: String, restoreFlag: Boolean = false) {

        onShow(
            context,
            R.id.activity_main_container_top,
            tag,
            true,
            restoreFlag
        )

    }

    override fun onRestore() {

        // Reuses the fragment's own tag, falling back to an empty string when it is null.
        onShow(context, tag ?: "", true)

    }

    fun setupContents(){

        TitleBar.showCloseButton()

        hiddenNavigationBar()

        web()

    }

    private fun web(){

        ProgressBar.show()

        val web = requireView().findViewById<WebView>(R.id.terms_web)

        web.apply {

            loadUrl("https://service.example/terms/agreement/")

            // Hide the progress bar once the page has loaded
            setWebViewClient(object : WebViewClient() {

                // Hides the progress bar that web showed before starting the load.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    ProgressBar.hidden()
                }

            })

        }

    }

}
