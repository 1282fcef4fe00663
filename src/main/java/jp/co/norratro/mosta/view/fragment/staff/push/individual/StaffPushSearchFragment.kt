/*
 * Drives a search screen for picking individual push targets, with all state kept in shop.staff:
 * search holds the search type, the typed words and the result targetList, and pushIndividualList
 * holds chosen IDs. onShow runs a search request first and only then displays the screen, while
 * onSetup wires the title bar, result list, edit fields and buttons. Focusing a field sets the
 * search type and empties the fields of other criteria, so one criterion is sent at a time, with
 * the mosta ID From/To pair counting as one. The search button copies the fields into the model,
 * requests results and rebuilds the list, and the next button hands the flagged target IDs to
 * StaffPushManagerFragment.
 */
package jp.co.norratro.mosta.view.fragment.staff.push.individual

import android.content.Context
import android.view.View
import android.widget.EditText
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetPushSearchListRequest
import jp.co.norratro.mosta.tool.Keyboard.Companion.enterKeyListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.focusListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.push.StaffPushManagerFragment
import jp.co.norratro.mosta.view.model.SearchModel
import jp.co.norratro.mosta.view.recycler.adapter.StaffPushTargetAdapter
import kotlinx.android.synthetic.main.fragment_staff_push_individual_search.view.*

class StaffPushSearchFragment : MostaFragment(R.layout.fragment_staff_push_individual_search) {

    // Builds the request from the current shop.staff.search; its callback hides the progress bar
    // and then calls the inherited onShow overload, so the screen appears only after results are
    // stored in targetList.
    fun onShow(
        context: Context?,
        restoreFlag: Boolean = false
    ) {
        ProgressBar.show()
        getPushIndividualSearchResultListRequest({
            ProgressBar.hidden()

            //表示
            onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_123),
                restoreFlag = restoreFlag
            )
        }, context)
    }

    // Restoring repeats the same fetch-then-show path with restoreFlag true.
    override fun onRestore() {
        onShow(context, restoreFlag = true)
    }

    // Runs on the UI thread and yields null when the fragment has no activity. targetList() comes
    // after initIndividualList(), so the adapter is built after that call has run.
    override fun onSetup(): Unit? = activity?.runOnUiThread {
        //TitleBar
        showIndividualHistoryListButton()

        //検索リストの初期化
        shop.staff.initIndividualList()
        targetList()

        //各編集欄
        editText()

        //ボタン
        button()
    }


    //region 各編集欄

    //入力欄からフォーカスを外す
    private fun StaffPushSearchFragment.editTextCloseFocus(){
        // Focusing the plain layout takes focus away from whichever edit field held it.
        view!!.individual_search_layout.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    //モスタIDFromフォーカス
    private fun StaffPushSearchFragment.editTextMostaIdFrom(): EditText{
        // Enter sets the To field as the next focus-down target and keeps the keyboard open. The
        // focus handler leaves the To field alone, since From and To form one ID range.
        return view!!.individual_search_edit_mosta_id_from.apply {
            enterKeyListener(onClick = {
                setNextFocusDownId(R.id.individual_search_edit_mosta_id_to)
            }, hiddenKeybordFLag = false)
            //フォーカス時に検索種別を切り替え、他の入力欄をクリア
            focusListener(onFocus = {
                shop.staff.search.type = "member_no_search_flag"
                view!!.individual_search_edit_user_id.setText("")
                view!!.individual_search_edit_user_name.setText("")
                view!!.individual_search_edit_remarks.setText("")
            })
        }
    }

    //モスタIDToフォーカス
    private fun StaffPushSearchFragment.editTextMostaIdTo(): EditText{
        // Shares the From field's search type, so the range ends keep each other's text; Enter
        // ends editing.
        return view!!.individual_search_edit_mosta_id_to.apply {
            enterKeyListener(onClick = {
                editTextCloseFocus()
            })

            focusListener(onFocus = {
                shop.staff.search.type = "member_no_search_flag"

                view!!.individual_search_edit_user_id.setText("")
                view!!.individual_search_edit_user_name.setText("")
                view!!.individual_search_edit_remarks.setText("")
            })
        }
    }

    //ユーザーIDフォーカス
    private fun StaffPushSearchFragment.editTextUserId(): EditText{
        // Switches to user ID search and clears the other four fields, both range ends included.
        return view!!.individual_search_edit_user_id.apply {
            enterKeyListener(onClick = {
                editTextCloseFocus()
            })

            focusListener(onFocus = {
                shop.staff.search.type = "custom_user_id_search_flag"

                view!!.individual_search_edit_mosta_id_from.setText("")
                view!!.individual_search_edit_mosta_id_to.setText("")
                view!!.individual_search_edit_user_name.setText("")
                view!!.individual_search_edit_remarks.setText("")
            })
        }
    }

    //ユーザー名フォーカス
    private fun StaffPushSearchFragment.editTextUserName(): EditText{
        // Same pattern for user name search: the other four fields are cleared.
        return view!!.individual_search_edit_user_name.apply {
            enterKeyListener(onClick = {
                editTextCloseFocus()
            })

            focusListener(onFocus = {
                shop.staff.search.type = "user_name_search_flag"

                view!!.individual_search_edit_mosta_id_from.setText("")
                view!!.individual_search_edit_mosta_id_to.setText("")
                view!!.individual_search_edit_user_id.setText("")
                view!!.individual_search_edit_remarks.setText("")
            })
        }
    }

    //備考フォーカス
    private fun StaffPushSearchFragment.editTextRemarks(): EditText{
        // Same pattern for remarks search, stored as comment_search_flag.
        return view!!.individual_search_edit_remarks.apply {
            enterKeyListener(onClick = {
                editTextCloseFocus()
            })

            focusListener(onFocus = {
                shop.staff.search.type = "comment_search_flag"

                view!!.individual_search_edit_mosta_id_from.setText("")
                view!!.individual_search_edit_mosta_id_to.setText("")
                view!!.individual_search_edit_user_id.setText("")
                view!!.individual_search_edit_user_name.setText("")
            })
        }
    }


    //各編集欄まとめ
    private fun editText(){

        editTextMostaIdFrom()

        editTextMostaIdTo()

        editTextUserId()

        editTextUserName()

        editTextRemarks()

    }

    //endregion


    //region ボタン関連

    private fun StaffPushSearchFragment.buttonSearch(){
        // The keyboard is hidden, the field text is saved into shop.staff.search, and the request
        // is sent. On response the list is rebuilt on the UI thread over the new targetList.
        view!!.individual_search_button.setOnClickListener {
            //キーボード非表示
            view!!.individual_search_button.hiddenKeyboard()

            //入力された検索ワードを取得
            getSearchWord()

            //対象者リスト取得
            ProgressBar.show()
            getPushIndividualSearchResultListRequest({

                ProgressBar.hidden()

                activity?.runOnUiThread {
                    // For example, a search that returns 0 targets shows the "none" view, and 2
                    // targets hide it.
                    view!!.individual_search_none.visibility = if (shop.staff.search.targetList.isEmpty()) View.VISIBLE else View.GONE

                    //recyclerview
                    targetList()
                }
            }, context)
        }
    }

    private fun StaffPushSearchFragment.buttonAllSelect(){
        view!!.individual_search_all_select_button.setOnClickListener {
            // Runs only when results exist. The list is cleared first so IDs are not doubled: with
            // 3 results and 1 already chosen, it ends with exactly the 3 result IDs. When
            // pushIndividualList is null the ?. calls do nothing, but the adapter is still told to
            // select all.
            if(shop.staff.search.targetList.count() != 0){
                ProgressBar.show()
                shop.staff.pushIndividualList?.clear()
                shop.staff.search.targetList.forEach { target ->
                    shop.staff.pushIndividualList?.add(target.mostaId)
                }
                ProgressBar.hidden()

                (view!!.individual_search_target_list.adapter as StaffPushTargetAdapter).allSelect()
            }
        }
    }

    private fun StaffPushSearchFragment.buttonAllCancell(){
        view!!.individual_search_all_cancell_button.setOnClickListener {
            if(shop.staff.search.targetList.count() != 0){
                // A new empty list is assigned rather than clearing the old one, so a null
                // pushIndividualList also becomes an empty list.
                shop.staff.pushIndividualList = mutableListOf()
                (view!!.individual_search_target_list.adapter as StaffPushTargetAdapter).allCancell()
            }
        }
    }

    private fun StaffPushSearchFragment.buttonNext(){
        view!!.individual_search_next_button.setOnClickListener {
            // The IDs passed on come from targets whose sendFlag is true, in result order;
            // pushIndividualList is not read here.
            StaffPushManagerFragment().onShow(R.string.text_123, context, targetList = shop.staff.search.targetList.filter { it.sendFlag }.map { it.mostaId })
        }
    }

    private fun StaffPushSearchFragment.button(){

        //検索ボタン
        buttonSearch()

        //全員選択ボタン
        buttonAllSelect()

        //全員選択解除ボタン
        buttonAllCancell()

        //次の工程へ遷移
        buttonNext()
    }

    //endregion

    internal fun targetList(){

        // A new adapter is built over the current results. A tapped target's ID is added to
        // pushIndividualList, or taken out when it was there.
        view!!.individual_search_target_list.adapter = StaffPushTargetAdapter({ targetId: String ->
            shop.staff.pushIndividualList?.run { if (!remove(targetId)) add(targetId) }
        }, shop.staff.search.targetList)
    }

    // Writes all five fields into the shared model, so the fields a focus change cleared go in as
    // empty strings, while type keeps the value set by the last focused field. The same shared
    // object is returned.
    private fun getSearchWord(): SearchModel{

        return  shop.staff.search.apply {
            mostaIdFrom = view!!.individual_search_edit_mosta_id_from.text.toString()
            mostaIdTo = view!!.individual_search_edit_mosta_id_to.text.toString()
            userId = view!!.individual_search_edit_user_id.text.toString()
            userName = view!!.individual_search_edit_user_name.text.toString()
            remarks = view!!.individual_search_edit_remarks.text.toString()
        }
    }

    // The title bar's history button opens StaffPushHistoryListFragment.
    private fun showIndividualHistoryListButton(): TitleBar?{
        return TitleBar.showHistoryListButton {
            StaffPushHistoryListFragment().onShow(context)
        }
    }

    // Uses the shared search model as the criteria. The response callback stores a mutable copy of
    // the returned targets in targetList before calling onResponse, so both onShow and the search
    // button see the new results.
    private fun getPushIndividualSearchResultListRequest(onResponse: () -> Unit, context: Context?): GetPushSearchListRequest{
        return GetPushSearchListRequest({ targetList ->
            shop.staff.search.targetList = targetList.toMutableList()

            onResponse.invoke()
        }, shop.staff.search, context)
    }
}
