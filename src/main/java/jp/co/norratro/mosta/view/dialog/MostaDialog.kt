/*
 * Serves as the base DialogFragment for the app's dialogs. Subclasses pass a layout, a window
 * animation and flags, and put their view wiring in onSetup, which runs from onViewCreated once
 * the inflated view exists. Window setup runs inside onCreateView, after inflation. Every dialog
 * dismisses itself in onPause, so none stays open once it pauses.
 */
package jp.co.norratro.mosta.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.norratro.mosta.R

private const val TRANSACTION_ANIM = R.style.FadeInOutAnim

open class MostaDialog(
        private val layoutId: Int,
        private val transactionAnim: Int = TRANSACTION_ANIM,
        private val backKeyFlag: Boolean = true,
        private val statusIconLightFlag: Boolean = false,
        private val navigationIconBlackFlag: Boolean = false
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the dialog_menu layout gets DialogMenu; every other layout gets Popup. The style is
        // set before super.onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, if (layoutId == R.layout.dialog_menu) {
            R.style.DialogMenu
        } else {
            R.style.Popup
        })
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(layoutId, container, false)
        window()
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSetup()
    }

    open fun onSetup() {}

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    open fun onShow(fragmentManager: FragmentManager) {
        // Any exception from show is swallowed, so a failed show leaves no dialog and gives the
        // caller no signal.
        runCatching {
            show(fragmentManager, null)
        }
    }

    private fun window() {
        isCancelable = backKeyFlag
        // With no dialog, the safe calls skip the window setup and only isCancelable is applied.
        dialog?.window?.also { window ->
            // アニメーション
            window.attributes.windowAnimations = transactionAnim
            // アイコン色
            val windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsControllerCompat?.isAppearanceLightStatusBars = statusIconLightFlag
            windowInsetsControllerCompat?.isAppearanceLightNavigationBars = navigationIconBlackFlag
        }
    }
}
