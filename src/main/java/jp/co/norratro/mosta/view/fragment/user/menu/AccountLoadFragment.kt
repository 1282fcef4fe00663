/*
 * Shows the point history of the account named by a stored account pair and lets the user either
 * load that account or go back. onShow saves the pair on shop, fetches the history into
 * shop.pointHistoryList and, once it arrives, shows the fragment in the top container. onRestore
 * fetches again and then runs onSetup, which fills the address, list and buttons. Agreeing posts
 * the pair, stores the returned userId on Device and in local storage, and then asks for
 * confirmation before leaving.
 */
package jp.co.norratro.mosta.view.fragment.user.menu

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetHistoryCardListRequet
import jp.co.norratro.mosta.api.post.PostAccountLoadReqeust
import jp.co.norratro.mosta.login.File
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.BenefitModel
import jp.co.norratro.mosta.view.recycler.adapter.PointHistoryAdapter

class AccountLoadFragment : MostaFragment(R.layout.fragment_account_load) {

    /**
     * The pair must be set on shop before the request is built, because getPointHistoryListRequest
     * reads shop.userAccountData when it creates the request.
     */
    fun onShow(context: Context?, userAccountData: Pair<String, String>) {
        ProgressBar.show()
        shop.userAccountData = userAccountData
        getPointHistoryListRequest({
            ProgressBar.hidden()
            // 履歴取得後にコンテナへ表示する。
            onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_22))
        }, context)

    }

    override fun onRestore() {
        ProgressBar.show()
        getPointHistoryListRequest({
            ProgressBar.hidden()
            onSetup()
        }, this.context)
    }

    /**
     * When the fragment has no activity, nothing runs; otherwise the view is read on the UI
     * thread, and the view!! calls assume it still exists then.
     */
    override fun onSetup() = this.activity?.runOnUiThread {
        hiddenNavigationBar()
        // Only the first element of the pair is shown, as the address.
        view!!.findViewById<TextView>(R.id.account_load_address).text = shop.userAccountData.first
        pointHistoryList()
        button()
    }

    private fun agreeButton(fragment: AccountLoadFragment) {
        val button = fragment.view!!.findViewById<FrameLayout>(R.id.account_load_agree_button)
        button.setOnClickListener {

            ProgressBar.show()
            // アカウント読み込み用Requestを呼び出す。
            // レスポンスでuserIdを取得する。
            postAccountLoadReqeust( { userId ->
                Device.device.userId = userId
                // 取得したuserIdをローカルに保存する。
                File.saveUserId(this.context)
                // The progress bar is hidden only after the userId has been saved, so the dialog
                // never appears over it.
                ProgressBar.hidden()
                // 確認ダイアログを表示する。
                ConfirmDialog(
                    bodyText = getString(R.string.dialog_text_05),
                    onAgree = {
                        Transition.back(this.context,2); TitleBar.showLogo(); NavigationMainBar.show() }
                ).onShow(this.childFragmentManager)
            } )
        }
    }

    private fun cancelButton(fragment: AccountLoadFragment) {

        val button = fragment.view!!.findViewById<FrameLayout>(R.id.account_load_cancel_button)
        button.setOnClickListener {
            // 1つ前のフラグメントに戻る。
            Transition.back(this.context,1)
        }
    }

    private fun button() {
        agreeButton(this)
        cancelButton(this)
    }

    private fun pointHistoryList(): RecyclerView {
        val list: RecyclerView = this.view!!.findViewById(R.id.account_load_list)

        // An empty history hides the list entirely instead of attaching an adapter with no rows.
        if (shop.pointHistoryList.size != 0) {
            list.visibility = View.VISIBLE
            list.adapter = PointHistoryAdapter(shop.pointHistoryList)
        } else {
            list.visibility = View.GONE
        }


        return list
    }

    /**
     * The response callback replaces shop.pointHistoryList with a mutable copy before calling
     * onResponse, so pointHistoryList() in onSetup sees the new data; callers ignore the returned
     * request object.
     */
    private fun getPointHistoryListRequest(onResponse: () -> Unit, context: Context?): GetHistoryCardListRequet {
        return GetHistoryCardListRequet({ pointHistoryList: List<BenefitModel> ->
            shop.pointHistoryList = pointHistoryList.toMutableList()
            onResponse()
        }, shop.userAccountData, context)
    }

    // アカウント情報を読み込むRequest。
    private fun postAccountLoadReqeust(onResponse: (String) -> Unit): PostAccountLoadReqeust {
        return PostAccountLoadReqeust(onResponse, shop.userAccountData, this.context)
    }
}
