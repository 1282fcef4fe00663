/*
 * Lists past individual push notifications. onShow fetches the history into
 * shop.staff.historyList, then places the fragment with the text_135 string as its tag, and
 * onSetup binds that stored list to the recycler view. Tapping an entry opens
 * StaffPushPreviewFragment with the text_136 tag, which is what lets the preview add its target
 * list button.
 */
package jp.co.norratro.mosta.view.fragment.staff.push.individual

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetHistoryPushListRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.push.StaffPushPreviewFragment
import jp.co.norratro.mosta.view.recycler.adapter.StaffOperationNoticeAdapter

class StaffPushHistoryListFragment : MostaFragment(R.layout.fragment_staff_admin_notice_list) {

    fun onShow(
        context: Context?,
        restoreFlag: Boolean = false
    ) {
        ProgressBar.show()
        // The request is given the resource id text_135 as an Int, while the fragment's display
        // tag is the resolved string of the same resource.
        getHistoryPushListRequest({
            ProgressBar.hidden()
            onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_135),
                restoreFlag = restoreFlag
            )
        }, R.string.text_135, context)
    }

    override fun onRestore() {
        onShow(
            context,
            restoreFlag = true
        )
    }

    override fun onSetup() = activity?.runOnUiThread { pushIndividualHistoryList() }

    private fun pushIndividualHistoryList() {
        // The adapter receives the list stored by the last request, and its click callback
        // receives the chosen notice id.
        requireView().findViewById<RecyclerView>(R.id.staff_admin_notice_list).let { recyclerView ->
            recyclerView.adapter = StaffOperationNoticeAdapter(
                { noticeId ->
                    StaffPushPreviewFragment().onShow(
                        context?.getString(R.string.text_136),
                        noticeId,
                        context
                    )
                },
                shop.staff.historyList
            )
        }
    }

    private fun getHistoryPushListRequest(
        onResponse: () -> Unit,
        tag: Int,
        context: Context?
    ) {
        GetHistoryPushListRequest(
            {
                shop.staff.historyList = it
                onResponse()
            },
            tag,
            context
        )
    }
}
