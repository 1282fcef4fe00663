/*
 * Shows the recipients of one push. onShow stores the push id in shop.noticeDetail.noticeId,
 * fetches the targets into shop.staff.search.targetList, and only then places the fragment under
 * the text_137 tag. onSetup binds that list to a recycler view, reusing the notice list layout.
 */
package jp.co.norratro.mosta.view.fragment.staff.push.individual

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetPushTargetListRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.recycler.adapter.StaffPushTargetAdapter

class StaffPushTargetListFragment : MostaFragment(R.layout.fragment_staff_admin_notice_list) {

    fun onShow(
        pushId: String,
        context: Context?,
        restoreFlag: Boolean = false
    ) {
        // Set before the request because the request reads the id from shop when it is built;
        // onRestore also reads it back from there.
        shop.noticeDetail.noticeId = pushId
        ProgressBar.show()
        getPushTargetListRequest({
            ProgressBar.hidden()
            onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_137),
                restoreFlag = restoreFlag
            )
        }, context)
    }

    override fun onRestore() {
        onShow(
            shop.noticeDetail.noticeId,
            context,
            restoreFlag = true
        )
    }

    override fun onSetup() = activity?.runOnUiThread {
        targetList()
    }

    private fun targetList() {
        requireView().findViewById<RecyclerView>(R.id.staff_admin_notice_list).let { recyclerView ->
            recyclerView.adapter = StaffPushTargetAdapter(
                null,
                shop.staff.search.targetList
            )
        }
    }

    private fun getPushTargetListRequest(
        onResponse: () -> Unit,
        context: Context?
    ) = GetPushTargetListRequest(
        {
            // The response is copied with toMutableList, so the stored list is separate from the
            // response's own list.
            shop.staff.search.targetList = it.toMutableList()
            onResponse()
        },
        shop.noticeDetail.noticeId,
        context
    )
}
