/*
 * Fetches the admin notice list, shows it, and opens the detail screen for a tapped row. onShow
 * and onRestore both go through onReload. onReload shows the progress bar, fetches with
 * GetAdminListRequest, keeps the result in operationNoticeList, then hides the bar and places the
 * fragment through the other onShow overload. onSetup builds the RecyclerView adapter from the
 * stored list. Tapping a row sets reloadFlag and opens a new StaffAdminNoticeDetailFragment with
 * the tapped value.
 */
package jp.co.norratro.mosta.view.fragment.staff.admin

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetAdminListRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.NoticeModel
import jp.co.norratro.mosta.view.recycler.adapter.StaffOperationNoticeAdapter

class StaffAdminNoticeListFragment : MostaFragment(R.layout.fragment_staff_admin_notice_list)
{
    /**
     * The list starts empty and is replaced by each list response. It is read only when onSetup
     * builds the adapter.
     */
    private var operationNoticeList : List<NoticeModel> = ArrayList()
    
    fun onShow(context : Context?)
    {
        // path and id use the defaults declared on the overridden onReload.
        this.onReload(context = context)
    }

    override fun onRestore()
    {
        // This differs from onShow only in passing restoreFlag as true. That flag is forwarded
        // unchanged to the display call.
        this.onReload(restoreFlag = true, context = context)
    }

    override fun onReload(
            path : String?,
            id : String?,
            restoreFlag : Boolean,
            context : Context?
    )
    {
        ProgressBar.show()
        staffAdminNoticeListRequest(
            {
                ProgressBar.hidden()
                onShow(
                        context,
                        R.id.activity_main_container_top,
                        context?.getString(R.string.text_121),
                        false,
                        restoreFlag
                )
            },
            context
        )
    }

    override fun onSetup() = activity?.runOnUiThread { adminNoticeList() }

    private fun adminNoticeList()
    {
        // A new adapter is built on each setup from the list as it stands at that moment. A later
        // response reassigns the field but does not change the list this adapter already holds.
        view!!.findViewById<RecyclerView>(R.id.staff_admin_notice_list)
            .adapter = StaffOperationNoticeAdapter(
                    {
                        this.reloadFlag = true
                        StaffAdminNoticeDetailFragment()
                            .onShow(it, context)
                    },
                    operationNoticeList
            )
    }

    private fun staffAdminNoticeListRequest(
            onResponse : () -> Unit,
            context : Context?
    ) = GetAdminListRequest(
        {
            // The list is assigned before onResponse, so the fragment is placed only after the
            // data is stored.
            operationNoticeList = it
            onResponse()
        },
        context
    )
}
