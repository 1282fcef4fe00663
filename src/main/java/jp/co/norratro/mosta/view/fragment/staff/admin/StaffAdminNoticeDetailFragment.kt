/*
 * Loads one admin notice by id and shows it. onShow shows the progress bar, stores the id on
 * shop.noticeDetail and sends GetAdminDetailRequest. The request's callback replaces
 * shop.noticeDetail with the response, hides the bar and places the fragment in the top container
 * through the other onShow overload. onSetup then copies title, date and body from that shared
 * object into the three text views.
 */
package jp.co.norratro.mosta.view.fragment.staff.admin

import android.content.Context
import android.widget.TextView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetAdminDetailRequest
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class StaffAdminNoticeDetailFragment : MostaFragment(R.layout.fragment_staff_admin_notice_detail)
{
    fun onShow(
            noticeId : String,
            context : Context?,
            restoreFlag : Boolean = false
    )
    {
        ProgressBar.show()
        // This must come before the request is built, because staffAdminNoticeDetailRequest reads
        // the id from shop.noticeDetail rather than taking it as a parameter.
        shop.noticeDetail.noticeId = noticeId
        staffAdminNoticeDetailRequest(
            {
                ProgressBar.hidden()
                onShow(
                        context,
                        R.id.activity_main_container_top,
                        context?.getString(R.string.text_121),
                        restoreFlag = restoreFlag
                )
            },
            context
        )
    }

    override fun onRestore()
    {
        // Reuses the id left in shop.noticeDetail, which after a response is whatever id that
        // response carried.
        onShow(shop.noticeDetail.noticeId, context, true)
    }

    /**
     * With a null activity the safe call skips the block, so no view is filled.
     */
    override fun onSetup() = activity?.runOnUiThread {
            val noticeDetail = shop.noticeDetail
            view!!.findViewById<TextView>(R.id.staff_admin_notice_detail_title).text = noticeDetail.title
            view!!.findViewById<TextView>(R.id.staff_admin_notice_detail_date).text  = noticeDetail.date
            view!!.findViewById<TextView>(R.id.staff_admin_notice_detail_body).text  = noticeDetail.body
        }

    private fun staffAdminNoticeDetailRequest(
            onResponse : () -> Unit,
            context : Context?
    ) = GetAdminDetailRequest(
            {
                // The whole object is replaced, not just its text fields.
                shop.noticeDetail = it
                println("4☆" + shop.noticeDetail.noticeId)
                onResponse()
            },
            shop.noticeDetail.noticeId,
            context
    )
}
