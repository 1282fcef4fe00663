/*
 * Loads the notice list and the unread state, then displays the list. onReload shows the progress
 * bar and navigation bar and fetches the list into noticeList. Only after that response does it
 * fetch the unread state, which sets the navigation badge. The progress bar is then hidden and the
 * base onShow is called. onSetup shows either the empty text or an adapter, and tapping an item
 * opens NoticeDetailFragment for that id.
 */
package jp.co.norratro.mosta.view.fragment.user.notice

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetNoticeListRequest
import jp.co.norratro.mosta.api.get.GetNoticeUnreadRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.adapter.NoticeAdapter

class NoticeListFragment : MostaFragment(R.layout.fragment_notice_list) {

    // アダプタ関連
    private var noticeList: List<NoticeModel> = ArrayList()

    // 初期化
    fun onShow(context: Context?) {
        // path and id are not passed here, so they take the defaults from the overridden
        // declaration.
        onReload(context = context)
    }

    override fun onRestore() {
        // restoreFlag true reaches the base onShow, and path and id take their defaults.
        onReload(restoreFlag = true, context = context)
    }

    /**
     * The nesting sets the order: the list first, the unread state second and setup last, so
     * noticeList is filled before onSetup reads it.
     */
    override fun onReload(path: String?, id: String?, restoreFlag: Boolean, context: Context?) {
        // プログレス表示
        ProgressBar.show()
        // 下部ナビゲーションを表示
        NavigationMainBar.show()
        // 通知一覧取得
        getNoticeListRequest({
            // 未読通知取得
            getUnreadNoticeRequest({
                // プログレス非表示
                ProgressBar.hidden()
                // セットアップ
                onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_03), true, restoreFlag)
            }, context)
        }, context)
    }

    // インタフェースの初期化
    override fun onSetup() = activity?.runOnUiThread {
        // 通知一覧を表示
        noticeList()
    }

    // 通知一覧を表示
    private fun noticeList() {
        // 通知が一つもない場合
        if (noticeList.isEmpty()) {
            // No adapter is set in this branch, so one bound by an earlier setup stays attached to
            // the hidden list.
            requireView().apply {
                findViewById<RecyclerView>(R.id.notice_list).visibility = View.GONE
                findViewById<TextView>(R.id.notice_none).visibility = View.VISIBLE
            }
        }
        // 通知がある場合
        else {
            requireView().apply {
                // Both visibilities are set in each branch, so a reload that goes from empty to
                // non-empty shows the list again.
                findViewById<RecyclerView>(R.id.notice_list).visibility = View.VISIBLE
                findViewById<TextView>(R.id.notice_none).visibility = View.GONE
                // Every setup builds a new adapter from the current noticeList. The tap callback
                // gets the notice id and sets reloadFlag before opening the detail.
                findViewById<RecyclerView>(R.id.notice_list).adapter = NoticeAdapter({
                    // リロードフラグを立てる
                    reloadFlag = true
                    // 通知詳細を開く
                    NoticeDetailFragment().onShow(it, this@NoticeListFragment.context)
                }, noticeList)
            }
        }
    }

    // ネットワークAPI
    private fun getNoticeListRequest(onResponse: () -> Unit, context: Context?) = GetNoticeListRequest ({
        // データを保存
        noticeList = it
        // フラグメントを作成し保存
        onResponse()
    }, context)

    // ネットワークAPI
    private fun getUnreadNoticeRequest(onResponse: () -> Unit, context: Context?) = GetNoticeUnreadRequest  ({
        // 次の表示をバッジを付けて表示する
        NavigationMainBar.isShowBadge(it)
        // フラグメントを作成し保存
        onResponse()
    }, context)
}
