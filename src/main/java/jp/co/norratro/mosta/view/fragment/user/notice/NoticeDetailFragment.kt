/*
 * Loads one notice by id and displays it. onShow stores the id in shop.noticeDetail, shows the
 * progress bar, hides the bottom navigation and starts GetNoticeDetailRequest. The request's
 * callback replaces shop.noticeDetail with the fetched object, hides the progress bar and calls
 * the base onShow with the top container and a title. onSetup then fills the views from
 * shop.noticeDetail on the UI thread, and onRestore reruns the same path from the id held there.
 */
package jp.co.norratro.mosta.view.fragment.user.notice

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetNoticeDetailRequest
import jp.co.norratro.mosta.tool.Coil.Companion.show
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class NoticeDetailFragment : MostaFragment(R.layout.fragment_notice_detail) {

    // 初期化
    fun onShow(noticeId: String, context: Context?, restoreFlag: Boolean = false) {
        // プログレス表示
        ProgressBar.show()
        // 下部ナビゲーションを非表示
        hiddenNavigationBar()
        // noticeIdを保存
        shop.noticeDetail.noticeId = noticeId
        // 通知詳細取得
        getNoticeDetailRequest({
            // プログレス非表示
            ProgressBar.hidden()
            // セットアップ
            onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_31), restoreFlag = restoreFlag)
        }, context)
    }

    override fun onRestore() {
        // Reuses the id now in shop.noticeDetail, which after a response is the one carried by the
        // fetched object, and passes restoreFlag true through to the base onShow.
        onShow(shop.noticeDetail.noticeId, context, true)
    }

    // インタフェースの初期化
    override fun onSetup() = activity?.runOnUiThread {
        // 店舗データを取得
        shop.noticeDetail.apply {
            // タイトルを設定
            requireView().findViewById<TextView>(R.id.notice_detail_title).text = title
            // 差出人を設定
            requireView().findViewById<TextView>(R.id.notice_detail_from).text = from
            // 日時を設定
            requireView().findViewById<TextView>(R.id.notice_detail_date).text = date
            // 本文を設定
            requireView().findViewById<TextView>(R.id.notice_detail_body).text = body
            // 画像を設定
            requireView().findViewById<ImageView>(R.id.notice_detail_image).show(bodyImage, false)
            // ボタン表示
            button()
        }
    }

    // 電話ボタンを設定する
    private fun setupInfoTelButton(fragment: NoticeDetailFragment) {
        // ボタンのレイアウトを取得
        fragment.requireView().findViewById<FrameLayout>(R.id.notice_detail_info_tel_buttuon).apply {
            // 電話番号が存在する場合
            if (fragment.shop.noticeDetail.infoTel.isNotEmpty()) {
                // 表示
                this.visibility = View.VISIBLE
                // ボタンを押した時の処理
                setOnClickListener {
                    // The number is read from shop.noticeDetail when the button is tapped, not
                    // when the listener is set.
                    Transition.app(it.context, tel = fragment.shop.noticeDetail.infoTel)
                }
            }
            else {
                // 非表示
                this.visibility = View.GONE
            }
        }
    }

    // WEBボタンを設定する
    private fun setupInfoWebButton(fragment: NoticeDetailFragment) {
        // ボタンのレイアウトを取得
        fragment.requireView().findViewById<FrameLayout>(R.id.notice_detail_info_web_buttuon).apply {
            // URLが存在する場合
            if (fragment.shop.noticeDetail.infoWeb.isNotEmpty()) {
                // 表示
                this.visibility = View.VISIBLE
                // ボタンを押した時の処理
                setOnClickListener {
                    // As with the phone button, the URL is read from shop.noticeDetail at tap
                    // time.
                    Transition.app(it.context, web = fragment.shop.noticeDetail.infoWeb)
                }
            }
            else {
                // 非表示
                this.visibility = View.GONE
            }
        }
    }

    /**
     * Runs inside onSetup's runOnUiThread block, and each button is decided on its own, so both,
     * one or neither may show.
     */
    private fun button() {
        // 電話ボタンを設定する
        setupInfoTelButton(this)
        // WEBボタンを設定する
        setupInfoWebButton(this)
    }

    // ネットワークAPI
    private fun getNoticeDetailRequest(onResponse: () -> Unit, context: Context?) = GetNoticeDetailRequest({
        // 店舗データを保存
        shop.noticeDetail = it
        // Prints the stored id to standard output, and the display does not depend on it.
        println("4☆${shop.noticeDetail.noticeId}")
        // フラグメントを作成し保存
        onResponse()
    }, shop.noticeDetail.noticeId, context)
}
