/*
 * Staff notice screen: onShow shows a progress spinner, fetches the notice history into
 * shop.staff.historyList, and only then displays the fragment titled by text_49. Setup binds a
 * character counter to the body field, wires the send button and fills the history list from the
 * stored data. Sending asks for confirmation, posts the current body text, then shows a completion
 * dialog. Agreeing to that dialog reloads the screen through onShow with restoreFlag true, which
 * fetches the history again.
 */
package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetHistoryNoticeListRequest
import jp.co.norratro.mosta.api.post.PostShopNoticeRequest
import jp.co.norratro.mosta.tool.Keyboard.Companion.changeTextListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.recycler.adapter.HistoryDefaultAdapter

class StaffNoticeFragment : MostaFragment(R.layout.fragment_staff_notice) {
    /**
     * Fetch comes before display: the callback stores the history and only then calls the base
     * onShow, so the history list is filled before the screen is presented; restoreFlag is passed
     * through unchanged.
     */
    fun onShow(context: Context?, restoreFlag: Boolean = false) {
        ProgressBar.show()
        getShopNoticeHistoryListRequest(
                onResponse = {
                    ProgressBar.hidden()
                    this.onShow(context, R.id.activity_main_container_top, context?.getString(R.string.text_49), restoreFlag = restoreFlag)
                },
                context = context
        )
    }

    /**
     * Restoring fetches the history again rather than reusing the stored list.
     */
    override fun onRestore() {
        onShow(this.context, true)
    }

    /**
     * All view setup is posted to the activity's UI thread; if the fragment has no activity,
     * nothing is set up and the expression is null.
     */
    override fun onSetup() = activity?.runOnUiThread {
        editText()
        button()
        noticeHistoryList()
    }

    private fun editText() {
        this.bodyEditText()
    }

    /**
     * 本文
     */
    private fun bodyEditText(): EditText {
        val editText = this.requireView().findViewById<EditText>(R.id.staff_notice_body)
        // The counter is filled once with the current length so it is right before any edit, e.g.
        // a restored body of 12 characters shows 12 through text_63_2; later updates use the count
        // the listener supplies.
        this.requireView().findViewById<TextView>(R.id.staff_notice_title_count).text = getString(R.string.text_63_2, editText.text.length.toString())
        editText.changeTextListener(onChangeCount = {
            this.requireView().findViewById<TextView>(R.id.staff_notice_title_count).text = getString(R.string.text_63_2, it)
        })
        return editText
    }

    private fun button() {
        this.sendButton()
    }

    /**
     * 送信
     */
    private fun sendButton() {
        this.requireView().findViewById<FrameLayout>(R.id.staff_notice_send_button).setOnClickListener {
            this.view?.let { it.hiddenKeyboard() }
            // The post runs only after the user agrees in a dialog that also offers cancel, and
            // the body text is read from the field when the request is built, not when the button
            // is tapped.
            ConfirmDialog(getString(R.string.dialog_text_13), showCancelButtonFlag = true, onAgree = {
                ProgressBar.show()
                this@StaffNoticeFragment.postShopNoticeRequest(onResponse = {
                    ProgressBar.hidden()
                    ConfirmDialog(getString(R.string.dialog_text_14), onAgree = { this@StaffNoticeFragment.onShow(this@StaffNoticeFragment.context, true) }).onShow(this@StaffNoticeFragment.childFragmentManager)
                }, context = this@StaffNoticeFragment.context)
            }).onShow(this@StaffNoticeFragment.childFragmentManager)
        }
    }

    private fun noticeHistoryList(): RecyclerView {
        val historyList = requireView().findViewById<RecyclerView>(R.id.staff_notice_history_list)
        // The adapter is given the list that shop.staff.historyList holds at setup time, which the
        // history request callback has already filled.
        historyList.adapter = HistoryDefaultAdapter(R.layout.item_history_notice, shop.staff.historyList)
        return historyList
    }

    /**
     * The fetched history is stored as a mutable list before onResponse is called, so the caller
     * sees the updated list.
     */
    private fun getShopNoticeHistoryListRequest(onResponse: () -> Unit, context: Context?): GetHistoryNoticeListRequest =
            GetHistoryNoticeListRequest(
                    onResponse = { noticeHsitoryList ->
                        shop.staff.historyList = noticeHsitoryList.toMutableList()
                        onResponse()
                    },
                    context = context)

    private fun postShopNoticeRequest(onResponse: () -> Unit, context: Context?): PostShopNoticeRequest {
        return PostShopNoticeRequest(
                onResponse = onResponse,
                text = this.requireView().findViewById<EditText>(R.id.staff_notice_body).text.toString(),
                context = context)
    }
}
