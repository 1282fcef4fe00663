/*
 * A staff screen for a member's points: it either charges points or spends them on a benefit,
 * depending on the tag passed to onShow. Every field and reply is written into
 * shop.staff.pointManager, which holds the screen's state across restore and is replaced on reset.
 * Typing an id clears the form and chains a user-info lookup and a point-history fetch. When they
 * return, the fields, spinner, benefit panel, summary and history list are redrawn on the UI
 * thread. Sending asks for confirmation, posts the user info and then the point change, and then
 * either goes back one step or reloads the history.
 */
package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetHistoryPointRequest
import jp.co.norratro.mosta.api.post.PostManagerPointReqeust
import jp.co.norratro.mosta.api.post.PostUserInfoRequest
import jp.co.norratro.mosta.tool.Keyboard.Companion.changeTextListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.BenefitPanel
import jp.co.norratro.mosta.view.custom.PointSpinner
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.model.AnalysisModel
import jp.co.norratro.mosta.view.model.PointManagerModel
import jp.co.norratro.mosta.view.model.ShopModel
import jp.co.norratro.mosta.view.recycler.adapter.HistoryDefaultAdapter

class StaffPointManagerFragment : MostaFragment(R.layout.fragment_staff_point_manager) {

    //充電ポイントの場合は，layoutFalgがtrue
    private var layoutFalg = false

    /**
     * layoutFalg is true only when the tag equals the text_43 string. A null context compares null
     * to the tag, so a non-null tag gives false.
     */
    fun onShow(shop: ShopModel, context: Context?, tag: String?, restoreFlag: Boolean = false) {
        this.shop = shop
        layoutFalg = tag == context?.getString(R.string.text_43)
        // The screen always opens in the top container, passing false and the given restoreFlag
        // through to the base class.
        onShow(context, R.id.activity_main_container_top, tag, false, restoreFlag)
    }

    /**
     * layoutFalg is worked out again from the tag, so a restored screen keeps the same charge or
     * use mode.
     */
    override fun onRestore() { onShow(shop, context, tag, true) }

    override fun onReset() {
        // Replacing the model drops the id, member fields, chosen benefit, point, history and
        // analysis together.
        shop.staff.pointManager = PointManagerModel()
    }

    /**
     * The order matters: edit listeners are attached before the saved id is put back into its
     * field. When the QR reader flag is set, the buttons are set up later, after the lookup
     * completes (see button() in the id listener).
     */
    override fun onSetup() = activity?.runOnUiThread {
        isLayout()
        editText()
        abc()
        if(!shop.staff.showQrReaderDialogFlag) {
            button()
        }
        pointHistoryList()
    }

    private fun isLayout() {
        // Only one of the two layouts is made visible here; the other keeps whatever visibility
        // the layout file gives it.
        if(layoutFalg) {
            requireView().findViewById<LinearLayout>(R.id.staff_point_manager_charge_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.staff_point_manager_use_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Fills the three summary lines from the model's analysis and returns that same analysis
     * object.
     */
    fun abc() : AnalysisModel {
        val analysis = shop.staff.pointManager.analysis
        requireView().findViewById<TextView>(R.id.staff_point_manager_abc_count).text = getString(R.string.text_57, isNone(analysis.abcCount))
        requireView().findViewById<TextView>(R.id.staff_point_manager_abc_money).text = getString(R.string.text_58, isNone(analysis.abcMoney))
        requireView().findViewById<TextView>(R.id.staff_point_manager_abc_rank).text = getString(R.string.text_59, isNone(analysis.abcRank))
        return analysis
    }

    /**
     * For example, an empty abcRank is shown as "---" inside the text_59 format rather than as a
     * blank.
     */
    private fun isNone(s: String) = if(s.isEmpty()) "---" else s

    private fun resetEditTexts() {
        //各項目リセット
        requireView().findViewById<EditText>(R.id.staff_point_manager_user_number).setText("")
        requireView().findViewById<EditText>(R.id.staff_point_manager_user_name).setText("")
        requireView().findViewById<EditText>(R.id.staff_point_manager_user_remarks).setText("")
        // At this point the model still holds the previous member's analysis and history, so these
        // redraws show old data until the new lookup returns.
        abc()
        pointHistoryList()
    }

    private fun editTextAshikaradaIdEditText() : EditText {
        return requireView().findViewById<EditText>(R.id.staff_point_manager_ashikarada_id).also {
            it.changeTextListener({ text ->
                resetEditTexts()
                shop.staff.pointManager.ashikaradaId = text
                // An empty id leaves the form cleared and sends nothing.
                when {
                    text.isNotEmpty() -> {
                        ProgressBar.show()
                        // The lookup runs in sequence: first user info with the GET path copies
                        // number, name and remarks into the model, then the history fetch stores
                        // balance, history and analysis. Only after both does the UI update.
                        postUserInfoRequest({
                            getHistoryPointListRequest({
                                activity?.runOnUiThread {
                                    // The screen may have been left while the lookup was out.
                                    if (view == null) return@runOnUiThread
                                    requireView().findViewById<EditText>(R.id.staff_point_manager_user_number)
                                        .setText(shop.staff.pointManager.userNumber)
                                    requireView().findViewById<EditText>(R.id.staff_point_manager_user_name)
                                        .setText(shop.staff.pointManager.userName)
                                    requireView().findViewById<EditText>(R.id.staff_point_manager_user_remarks)
                                        .setText(shop.staff.pointManager.remarks)
                                    // Rebuilds the benefit panel so it uses the newly fetched
                                    // nowPoint.
                                    button()
                                    abc()
                                    pointHistoryList()
                                }
                                // The progress bar is hidden here after a full lookup, or earlier
                                // inside either request if its reply is dropped as stale.
                                ProgressBar.hidden()
                            })
                        }, Param.GET_USER_INFO_PATH)
                    }
                }
            })

            // The saved id is put back into the field after the listener is attached.
            it.setText(shop.staff.pointManager.ashikaradaId)
        }
    }

    private fun editTextUserNumberEditText() {
        requireView().findViewById<EditText>(R.id.staff_point_manager_user_number).also {
            it.changeTextListener({ text ->
                shop.staff.pointManager.userNumber = text
            })
        }
    }

    private fun editTextUserNameEditText() {
        requireView().findViewById<EditText>(R.id.staff_point_manager_user_name).also {
            it.changeTextListener({ text ->
                shop.staff.pointManager.userName = text
            })
        }
    }

    private fun editTextRemarksEditText() : EditText {
        return requireView().findViewById<EditText>(R.id.staff_point_manager_user_remarks).also {
            it.changeTextListener({ text ->
                shop.staff.pointManager.remarks = text
            })
        }
    }

    private fun editText() {
        editTextAshikaradaIdEditText()
        editTextUserNumberEditText()
        editTextUserNameEditText()
        editTextRemarksEditText()
    }

    private fun buttonChargeSpinner() {
        requireView().findViewById<PointSpinner>(R.id.staff_point_manager_point_spinner).also {
            // The chosen amount is stored as text. Choosing a benefit later overwrites it with
            // that benefit's point.
            it.setup({ i ->
                shop.staff.pointManager.point = i.toString()
            }, Param.SPINNER_MAX_POINT_CHARGE)
        }
    }

    private fun buttonBenefitPanel() : BenefitPanel {
       return requireView().findViewById<BenefitPanel>(R.id.staff_point_manager_benefit_panel).also {
            // benefitNumber holds the panel's 0-based index as text, as the QR reader and onClickPanel store it.
            if(shop.staff.pointManager.benefitNumber.isNotEmpty()) it.isActive(onClickPanel(), shop.staff.pointManager.benefitNumber.toInt())
            // The panel gets the shop's benefit list and the member's current balance.
            it.setup(onClickPanel(), shop.benefitList, shop.staff.pointManager.nowPoint)
        }
    }

    private fun onClickPanel(): (Int) -> Unit = { i ->
        if (i == -1) {
            // Clearing the selection leaves point at its last value.
            shop.staff.pointManager.benefitNumber = ""
        } else {
            // For example, index 0 is stored as "0", and the point is replaced by that benefit's
            // point.
            shop.staff.pointManager.benefitNumber = i.toString()
            shop.staff.pointManager.point = shop.benefitList[i].point
        }
    }

    private fun buttonSendButton() {
        requireView().findViewById<FrameLayout>(R.id.staff_point_manager_send_button).setOnClickListener {
            fun showQrReaderDialog() {
                Transition.back(context, 1)
            }

            // The keyboard is hidden before the confirmation dialog opens.
            view?.let { v -> v.hiddenKeyboard() }
            val idPair: Pair<Int, Int>

            // The first string is the confirm prompt and the second is the completion message.
            // Charging uses dialog_text_09/10 and using points uses dialog_text_11/12.
            if(layoutFalg) {
                idPair = Pair(R.string.dialog_text_09, R.string.dialog_text_10)
            } else {
                idPair = Pair(R.string.dialog_text_11, R.string.dialog_text_12)
            }

            // On confirm, user info is posted, then the point request, then the completion dialog
            // is shown.
            val dialog = ConfirmDialog(getString(idPair.first), "", {
                ProgressBar.show()
                // With the POST path, postUserInfoRequest copies nothing back into the model; it
                // only continues to the point request.
                postUserInfoRequest({
                    postPointReqeust({
                        ProgressBar.hidden()
                        ConfirmDialog(getString(idPair.second), "", {
                            // When the screen was reached from the QR reader, it returns one step.
                            // Otherwise it refreshes the history in place.
                            if(shop.staff.showQrReaderDialogFlag) {
                                Transition.back(context, 1)
                            } else {
                                ProgressBar.show()
                                getHistoryPointListRequest({
                                    activity?.runOnUiThread {
                                        if (view == null) return@runOnUiThread
                                        // The benefit selection is cleared before the panel is
                                        // rebuilt, so the panel shows no active benefit.
                                        shop.staff.pointManager.benefitNumber = ""
                                        button()
                                        abc()
                                        pointHistoryList()
                                    }
                                    ProgressBar.hidden()
                                })
                            }
                        }).onShow(childFragmentManager)
                    })
                }, Param.POST_USER_INFO_PATH)
            })
            dialog.onShow(childFragmentManager)
        }
    }

    /**
     * Calling this again re-runs each setup; setOnClickListener replaces the send button's earlier
     * listener.
     */
    fun button() {
        buttonChargeSpinner()
        buttonBenefitPanel()
        buttonSendButton()
    }

    fun pointHistoryList() : RecyclerView {
        return requireView().findViewById<RecyclerView>(R.id.staff_point_manager_abc_list).also {
            // A new adapter is built each time over whatever list the model holds now.
            it.adapter = HistoryDefaultAdapter(R.layout.item_history_point, shop.staff.pointManager.pointHistoryList)
        }
    }

    private fun closeFocus() {
        requireView().findViewById<LinearLayout>(R.id.staff_point_manager_layout).isFocusable = true
        requireView().findViewById<LinearLayout>(R.id.staff_point_manager_layout).isFocusableInTouchMode = true
        // Making the root layout focusable lets it take focus away from the edit fields.
        requireView().findViewById<LinearLayout>(R.id.staff_point_manager_layout).requestFocus()
    }

    fun postUserInfoRequest(onResponse: () -> Unit, path: String): PostUserInfoRequest {
        // The id is captured when the request is made, so the reply can be checked against the id
        // that is current when it arrives.
        val ashikaradaId = shop.staff.pointManager.ashikaradaId
        return PostUserInfoRequest({ userNumber, userName, remarks ->
            val pointManager: PointManagerModel = shop.staff.pointManager
            // A late reply for an id typed over since (or for a screen left since) is dropped, so it
            // can't overwrite the member now shown.
            if (ashikaradaId != pointManager.ashikaradaId) { ProgressBar.hidden(); return@PostUserInfoRequest }

            // Only the GET lookup overwrites number, name and remarks; otherwise the values the
            // staff entered are kept.
            if (Param.GET_USER_INFO_PATH == path) {
                pointManager.userNumber = userNumber
                pointManager.userName = userName
                pointManager.remarks = remarks
            }
            onResponse()
        }, path, shop.staff.pointManager, context)
    }

    fun getHistoryPointListRequest(onResponse: () -> Unit): GetHistoryPointRequest {
        val ashikaradaId = shop.staff.pointManager.ashikaradaId
        // The reply replaces balance, history and analysis together, and only when the id is
        // unchanged.
        return GetHistoryPointRequest({ nowPoint, pointHistoryList, analysis ->
            val pointManager = shop.staff.pointManager
            if (ashikaradaId != pointManager.ashikaradaId) { ProgressBar.hidden(); return@GetHistoryPointRequest }
            pointManager.nowPoint = nowPoint
            pointManager.pointHistoryList = pointHistoryList
            pointManager.analysis = analysis
            onResponse()
        }, shop.staff.pointManager.ashikaradaId, context)
    }

    fun postPointReqeust(onResponse: () -> Unit): PostManagerPointReqeust {

        // A charge uses the plus path and using points uses the minus path. benefitNumber is
        // 0-based but is sent 1-based: "0" becomes "1", and empty or non-numeric text becomes "".
        return PostManagerPointReqeust(onResponse, if(layoutFalg) Param.POST_POINT_PLUS_PATH else Param.POST_POINT_MINUS_PATH,
            context, shop.staff.pointManager.point, shop.staff.pointManager.benefitNumber.toIntOrNull()?.let { (it + 1).toString() } ?: "", shop.staff.pointManager.ashikaradaId)
    }
}
