/*
 * Shows one shop's detail screen: onShow fetches the shop, then either pushes this fragment into
 * the top container or, when restoring, only redraws it. onPause sets reloadFlag, so the next
 * onReload fetches the current shop again and calls onSetup. onSetup fills the text items, the
 * chain list and the action buttons from shop, and offers the backup dialog. The buttons read shop
 * when they are tapped, so they act on the latest fetched data.
 */
package jp.co.norratro.mosta.view.fragment.user.search

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Coil.Companion.show
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.ShopDetailItem
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationShopDetailBar
import jp.co.norratro.mosta.view.dialog.BackupDialog
import jp.co.norratro.mosta.view.dialog.ShopNoticeDialog
import jp.co.norratro.mosta.view.dialog.ShopTermsDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.user.menu.AccountManagerFragment
import jp.co.norratro.mosta.view.recycler.adapter.ShopChainAdapter

class ShopDetailFragment: MostaFragment(R.layout.fragment_shop_detail) {
    companion object {
        const val SHOP_INFO_PATH = "/api/shop/info/"
    }
    
    /**
     * With restoreFlag true the fragment is already on screen, so the callback only redraws it and
     * skips the transition.
     */
    fun onShow(path: String, id: String, context: Context?, restoreFlag: Boolean = false) {
        onReload()
        ProgressBar.show()
        getShopDetailRequest({
            ProgressBar.hidden()
            NavigationShopDetailBar.show(shop)
            if (restoreFlag) {
                onSetup()
                return@getShopDetailRequest
            }
            // This runs only after the request callback, so the screen is pushed once shop data is
            // available and not before.
            super.onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_115), resetFlag = false, restoreFlag = restoreFlag)
        }, path, id, context)
    }
    
    /**
     * Passing restoreFlag true makes onReload fetch even when reloadFlag is false.
     */
    override fun onRestore() {
        onReload(SHOP_INFO_PATH, shop.id, context = context, restoreFlag = true)
    }
    
    override fun onReload(path: String?, shopId: String?, restoreFlag: Boolean, context: Context?) {
        // reloadFlag is cleared before the request starts, so a second call made while the request
        // is pending does not start another fetch unless restoreFlag is set.
        if (reloadFlag || restoreFlag) {
            reloadFlag = false
            ProgressBar.show()
            // Always reloads the current shop, whatever path and id are given
            getShopDetailRequest({
                ProgressBar.hidden()
                onSetup()
            }, SHOP_INFO_PATH, shop.id, context = context)
        }
    }
    
    /**
     * Marks the data as stale, so the next onReload after returning to this screen fetches it
     * again.
     */
    override fun onPause() {
        reloadFlag = true
        super.onPause()
    }
    
    /**
     * Runs on the UI thread through the activity. If the fragment has no activity, the result is
     * null and nothing is drawn.
     */
    override fun onSetup(): Unit? = activity?.runOnUiThread {
        TitleBar.showShopName(shop.name)
        NavigationShopDetailBar.show(shop)
        requireView().findViewById<ImageView>(R.id.shop_detail_main_image).let {
            it.show(shop.imageDetail)
        }
        requireView().findViewById<ShopDetailItem>(R.id.shop_detail_point).text(getString(R.string.text_11, shop.point))
        requireView().findViewById<ShopDetailItem>(R.id.shop_detail_holiday).text(shop.holiday)
        requireView().findViewById<ShopDetailItem>(R.id.shop_detail_time).text(shop.time)
        chainList()
        button()
        // Runs on every setup, but the flag check inside keeps the dialog to one showing.
        isShowBackupDialog()
    }
    
    /**
     * On tap, the notice text is replaced with a fixed string before the dialog opens, and the
     * label is re-rendered from the new text.
     */
    private fun shopNoticeButton(fragment: ShopDetailFragment): TextView {
        return fragment.requireView().findViewById<TextView>(R.id.shop_detail_notice).let {
            it.html(fragment.shop.notice)
            it.setOnClickListener { _ ->
                fragment.shop.notice = fragment.getString(R.string.text_05, fragment.getString(R.string.text_07))
                fragment.showShopNoticeDialog()
                it.html(fragment.shop.notice)
            }
            return@let it
        }
    }
    
    private fun infoWebButton(fragment: ShopDetailFragment): FrameLayout {
        return fragment.requireView().findViewById<FrameLayout>(R.id.shop_detail_info_web_button).let {
            // info.second is the web address and info.first the phone number. An empty string
            // hides the matching button.
            if (fragment.shop.info.second.isNotEmpty()) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { button ->
                    Transition.app(button.context, fragment.shop.info.second)
                }
            } else {
                it.visibility = View.GONE
            }
            return@let it
        }
    }
    
    private fun infoTelButton(fragment: ShopDetailFragment): FrameLayout {
        return fragment.requireView().findViewById<FrameLayout>(R.id.shop_detail_info_tel_button).let {
            if (fragment.shop.info.first.isNotEmpty()) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { button ->
                    Transition.app(button.context, tel = fragment.shop.info.first)
                }
            } else {
                it.visibility = View.GONE
            }
            return@let it
        }
    }
    
    /**
     * The tap handler reads fragment.shop when it fires, so after a reload it uses the new area
     * value.
     */
    private fun itemAreaButton(fragment: ShopDetailFragment) {
        fragment.requireView().findViewById<ShopDetailItem>(R.id.shop_detail_map).text(fragment.shop.area01) {
            Transition.app(it.context, area = fragment.shop.area01)
        }
    }
    
    private fun itemTelButton(fragment: ShopDetailFragment) {
        fragment.requireView().findViewById<ShopDetailItem>(R.id.shop_detail_tel).text(fragment.shop.tel) {
            Transition.app(it.context, tel = fragment.shop.tel)
        }
    }
    
    private fun itemWebButton(fragment: ShopDetailFragment) {
        fragment.requireView().findViewById<ShopDetailItem>(R.id.shop_detail_web).text(fragment.shop.web) {
            Transition.app(it.context, fragment.shop.web)
        }
    }
    
    private fun itemTermsButton(fragment: ShopDetailFragment) {
        // The item is shown only when useTermsFlag allows it. The tap compares the shop's terms
        // version with the agreed version. For example, 3 and 3 open the dialog as already agreed,
        // while 3 and 2 open it as not agreed.
        fragment.requireView().findViewById<ShopDetailItem>(R.id.shop_detail_terms).isShow(fragment.shop.useTermsFlag) {
            val isAgree = fragment.shop.termsShopVer == fragment.shop.termsAgreeVer
            ShopTermsDialog(agreeFLag =  isAgree).onShow(fragment.context, fragment.childFragmentManager, fragment.shop.id)
        }
    }
    
    /**
     * Each helper looks up its view and fills it independently, so the call order does not change
     * the result.
     */
    private fun button() {
        shopNoticeButton(this)
        infoWebButton(this)
        infoTelButton(this)
        itemAreaButton(this)
        itemTelButton(this)
        itemWebButton(this)
        itemTermsButton(this)
    }
    
    /**
     * An empty chain list hides the whole section. Otherwise each entry opens a new
     * ShopDetailFragment for that shop id, and that fragment runs its own request and transition.
     */
    private fun chainList(): LinearLayout {
        return requireView().findViewById<LinearLayout>(R.id.shop_detail_chain_layout).let {
            if (shop.chainShopList.isNotEmpty()) {
                it.visibility = View.VISIBLE
                val chainList = requireView().findViewById<RecyclerView>(R.id.shop_detail_chain_list)
                chainList.adapter = ShopChainAdapter({ shopId ->
                    ShopDetailFragment().onShow(SHOP_INFO_PATH, shopId, context = it.context)
                }, shop.chainShopList)
            } else {
                it.visibility = View.GONE
            }
            return@let it
        }
    }
    
    private fun showShopNoticeDialog() {
        ShopNoticeDialog().onShow(context, childFragmentManager, shop.id)
    }
    
    /**
     * backupDialogFlag is set before the dialog opens, so later onSetup calls after reloads do not
     * show it again. Confirming the dialog opens the account manager screen.
     */
    private fun isShowBackupDialog() {
        if (!backupDialogFlag) {
            backupDialogFlag = true
            BackupDialog {
                AccountManagerFragment().onShow(context, getString(R.string.text_21), true)
            }.onShow(childFragmentManager)
        }
    }
}
