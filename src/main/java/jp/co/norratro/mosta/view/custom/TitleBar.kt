/*
 * A custom title bar view that inflates its own layout, wires its camera, menu and close buttons,
 * and stores itself in a companion field so any screen can switch the bar's display mode through
 * static helpers. The camera button opens a QR reader dialog, and that dialog's result opens a
 * shop detail fragment; the menu button shows a menu dialog; the close button goes back, restores
 * logo mode and the main navigation bar, and hides the keyboard. Each helper sets the visibility
 * of all seven child views on the activity's UI thread, so the latest call fully decides the
 * layout. Helpers do nothing and return null until a bar has been created.
 */
package jp.co.norratro.mosta.view.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.dialog.MenuDialog
import jp.co.norratro.mosta.view.dialog.QRCodeReaderDialog
import jp.co.norratro.mosta.view.fragment.user.search.ShopDetailFragment

class TitleBar(context: Context, attr: AttributeSet? = null) : FrameLayout(context, attr) {

    /**
     * Must run only after the layout is inflated, because every findViewById here looks up
     * children of the inflated layout and would return null before that.
     */
    private fun setup() {
        button()
    }

    private fun button() {
        findViewById<FrameLayout>(R.id.camera).let { camera ->
            camera.setOnClickListener {
                showQrReaderDialog()
            }
        }

        findViewById<FrameLayout>(R.id.menu).let { menu ->
            menu.setOnClickListener {
                // If the context is not an AppCompatActivity, the safe cast gives null and tapping
                // the menu does nothing.
                val activity = (context as? AppCompatActivity)

                if (activity != null) {
                    val dialog = MenuDialog()
                    val manager = activity.supportFragmentManager
                    dialog.onShow(manager)
                }
            }
        }

        findViewById<FrameLayout>(R.id.close).let { close ->
            close.setOnClickListener {
                // The back transition runs first, and then the bar is reset. Without the reset,
                // the bar would keep the close-button mode on the screen it returns to.
                Transition.back(context, 1)

                // This goes through the companion instance, which is the most recently created bar
                // and not necessarily this one.
                TitleBar.showLogo()
                NavigationMainBar.show()

                close.hiddenKeyboard()
            }
        }
    }

    /**
     * Returns the activity, or null when the context is not an AppCompatActivity, in which case no
     * dialog is shown. The callback uses only its first argument and opens the shop detail with
     * the QR path parameter.
     */
    fun showQrReaderDialog(): AppCompatActivity? {
        val activity = (context as? AppCompatActivity)

        if (activity != null) {
            val dialog = QRCodeReaderDialog { info, _ , _ ->
                ShopDetailFragment().onShow(Param.GET_SHOP_DETAIL_QR_PATH, info, context)
            }

            val manager = activity.supportFragmentManager
            dialog.onShow(activity, manager, Permission.REQUEST_CODE_CAMERA_TOP_QR_READER)
        }

        return activity
    }

    companion object {
        // Most recently created title bar, driven by the helpers below
        private var instance: TitleBar? = null

        /**
         * Logo mode shows camera, menu and logo, and hides close, title and both list buttons. The
         * bar is returned even when its context is not an Activity and nothing changed.
         */
        fun showLogo() : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                // Posting to the UI thread lets callers invoke this from background threads; the
                // view changes happen later, not before this method returns.
                activity?.runOnUiThread {
                    findViewById<FrameLayout>(R.id.camera).visibility = VISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = VISIBLE

                    findViewById<FrameLayout>(R.id.close).visibility = INVISIBLE
                    findViewById<View>(R.id.logo).visibility = VISIBLE
                    findViewById<TextView>(R.id.title).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.individual_history_list).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.individual_send_list).visibility = INVISIBLE
                }
            }
        }

        /**
         * Close mode hides camera and menu and shows close with the logo; the close button's click
         * handler later restores logo mode.
         */
        fun showCloseButton() : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                activity?.runOnUiThread {
                    findViewById<FrameLayout>(R.id.camera).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.close).visibility = VISIBLE
                    findViewById<View>(R.id.logo).visibility = VISIBLE
                    findViewById<TextView>(R.id.title).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.individual_history_list).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.individual_send_list).visibility = INVISIBLE
                }
            }
        }

        /**
         * Only the title is shown, with the logo hidden. A null name leaves the title empty.
         */
        fun showShopName(name: String?) : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                activity?.runOnUiThread {
                    findViewById<FrameLayout>(R.id.camera).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.close).visibility = INVISIBLE
                    findViewById<View>(R.id.logo).visibility = INVISIBLE
                    findViewById<TextView>(R.id.title).let {
                        it.visibility = VISIBLE
                        it.text = name
                    }

                    findViewById<FrameLayout>(R.id.individual_history_list).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.individual_send_list).visibility = INVISIBLE
                }
            }
        }

        /**
         * Shows only the logo and the history list button. The click listener is replaced on each
         * call, and other modes only hide the button without clearing it.
         */
        fun showHistoryListButton(onClick: () -> Unit) : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                activity?.runOnUiThread {
                    findViewById<FrameLayout>(R.id.camera).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.close).visibility = INVISIBLE

                    findViewById<View>(R.id.logo).visibility = VISIBLE
                    findViewById<TextView>(R.id.title).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.individual_history_list).let { button ->
                        button.visibility = VISIBLE
                        button.setOnClickListener { onClick() }
                    }
                    findViewById<FrameLayout>(R.id.individual_send_list).visibility = INVISIBLE
                }
            }
        }

        /**
         * Mirrors the history list mode, but shows the send list button instead; its listener is
         * likewise replaced on each call and kept while hidden.
         */
        fun showTargetListButton(onClick: () -> Unit) : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                activity?.runOnUiThread {
                    findViewById<FrameLayout>(R.id.camera).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.close).visibility = INVISIBLE

                    findViewById<View>(R.id.logo).visibility = VISIBLE
                    findViewById<TextView>(R.id.title).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.individual_history_list).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.individual_send_list).let { button ->
                        button.visibility = VISIBLE
                        button.setOnClickListener { onClick() }
                    }
                }
            }
        }

        /**
         * Leaves only the logo visible, the same layout as logo mode but with camera and menu also
         * hidden.
         */
        fun hiddenButton() : TitleBar? {
            return instance?.apply {
                val activity = (context as? Activity)
                activity?.runOnUiThread {
                    findViewById<View>(R.id.logo).visibility = VISIBLE

                    findViewById<FrameLayout>(R.id.camera).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.menu).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.close).visibility = INVISIBLE
                    findViewById<TextView>(R.id.title).visibility = INVISIBLE

                    findViewById<FrameLayout>(R.id.individual_history_list).visibility = INVISIBLE
                    findViewById<FrameLayout>(R.id.individual_send_list).visibility = INVISIBLE
                }
            }
        }
    }

    constructor(context: Context) : this(context, null)

    init {
        // The layout is inflated as a child of this FrameLayout; setup depends on these children
        // existing.
        inflate(context, R.layout.custom_title_bar, this)

        setup()

        // This overwrites the shared instance, so creating another bar redirects every helper to
        // the newer one.
        instance = this
    }
}
