/*
 * Shows a preview of one staff push notification. onShow stores the push id in the shared shop
 * state and fetches the preview while the progress bar is up. It writes the result into shop.staff
 * and only then places the fragment through the base-class onShow. onSetup reads those shop.staff
 * fields back to fill the count, title, body, image, repeat line and loyalty badges, so setup
 * depends on the request having finished first.
 */
package jp.co.norratro.mosta.view.fragment.staff.push

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetPushPreviewRequest
import jp.co.norratro.mosta.tool.Coil.Companion.show
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.push.individual.StaffPushTargetListFragment

class StaffPushPreviewFragment : MostaFragment(R.layout.fragment_staff_push_preview) {

    /**
     * The id goes into shop.noticeDetail.noticeId before the request because getPushPreviewRequest
     * reads it from there rather than taking it as an argument. The fragment is added to
     * activity_main_container_top only inside the response callback, after the data has been
     * stored.
     */
    fun onShow(
        tag: String?,
        pushId: String,
        context: Context?,
        restoreFlag: Boolean = false
    ) {
        ProgressBar.show()
        shop.noticeDetail.noticeId = pushId
        getPushPreviewRequest({
            ProgressBar.hidden()
            onShow(
                context,
                R.id.activity_main_container_top,
                tag,
                restoreFlag = restoreFlag
            )
        }, context)
    }

    /**
     * Runs a fresh request with the notice id kept in shop and the fragment's own tag. The target
     * list button therefore comes back on restore whenever it was shown before.
     */
    override fun onRestore() {
        onShow(
            tag,
            shop.noticeDetail.noticeId,
            context,
            restoreFlag = true
        )
    }

    override fun onSetup() = activity?.runOnUiThread {
        val staff = shop.staff
        requireView().findViewById<TextView>(R.id.staff_push_preview_count).html(
            getString(R.string.text_93, staff.pushPreview.pushCount)
        )
        requireView().findViewById<TextView>(R.id.staff_push_preview_title).text =
            staff.pushPreview.title
        requireView().findViewById<TextView>(R.id.staff_push_preview_body).text =
            staff.pushPreview.body
        requireView().findViewById<ImageView>(R.id.staff_push_preview_image).show(staff.pushPreview.bodyImage, false)
        isLayout()
        isShowTargetListButton()
    }

    /**
     * When pushRepeatDate is set, the repeat line is formatted from the pair's first and second
     * parts and shown; when it is null, the line is hidden.
     */
    private fun isLayoutRepeat(fragment: StaffPushPreviewFragment) {
        fragment.shop.staff.pushRepeatDate?.let {
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_repeat).let { view ->
                view.text = fragment.getString(R.string.text_94, it.first, it.second)
                view.visibility = View.VISIBLE
            }
        } ?: run {
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_repeat).visibility = View.GONE
        }
    }

    private fun isLayoutLoyal(fragment: StaffPushPreviewFragment) {
        // Each badge reads one fixed position of the list: 0 gold, 1 silver, 2 bronze, 3 other. A
        // null list hides the whole badge row instead.
        fragment.shop.staff.pushLoyalList?.let {
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_loyal_gold).visibility = loyalVisibility(it,  0)
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_loyal_silver).visibility = loyalVisibility(it, 1)
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_loyal_bronze).visibility = loyalVisibility(it, 2)
            fragment.requireView().findViewById<TextView>(R.id.staff_push_preview_loyal_other).visibility = loyalVisibility(it, 3)
            fragment.requireView().findViewById<LinearLayout>(R.id.staff_push_preview_loyal_layout).visibility = View.VISIBLE
        } ?: run {
            fragment.requireView().findViewById<LinearLayout>(R.id.staff_push_preview_loyal_layout).visibility = View.GONE
        }
    }

    /**
     * Only the exact string "1" shows a badge and any other value hides it, so ["1","0","1","0"]
     * shows gold and bronze. The list needs more than index entries or the lookup throws.
     */
    private fun loyalVisibility(
        list: List<String>,
        index: Int
    ) = if (list[index] == "1") {
        View.VISIBLE
    } else {
        View.GONE
    }

    private fun isLayout() {
        isLayoutRepeat(this)
        isLayoutLoyal(this)
    }

    private fun isShowTargetListButton() {
        // The history list opens previews with this tag. Any other tag leaves the title bar
        // without the target list button.
        if (tag == getString(R.string.text_136)) {
            TitleBar.showTargetListButton {
                StaffPushTargetListFragment()
                    .onShow(
                        shop.noticeDetail.noticeId,
                        context
                    )
            }
        }
    }

    private fun getPushPreviewRequest(
        onResponse: () -> Unit,
        context: Context?
    ) = GetPushPreviewRequest(
        { pushData ->
            shop.staff.let {
                // The response triple is split into the preview, the repeat date and the loyalty
                // flags. The flags are copied to a mutable list and stay null when the response
                // has none, which makes isLayoutLoyal hide the row.
                it.pushPreview = pushData.first
                it.pushRepeatDate = pushData.second
                it.pushLoyalList = pushData.third?.toMutableList()
            }
            onResponse()
        },
        shop.noticeDetail.noticeId,
        context
    )
}
