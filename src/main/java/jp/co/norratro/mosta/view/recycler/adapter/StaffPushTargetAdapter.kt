/*
 * Binds each SearchResultModel to an item_staff_push_target row and tracks which users are picked
 * for sending through each model's sendFlag. onSetup shows the ids, name, remarks and a check mark
 * that mirrors sendFlag. A tap flips both the mark and sendFlag, then reports the mostaId.
 * allSelect and allCancell set every flag and ask for a full rebind, so the marks follow the
 * models.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.SearchResultModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class StaffPushTargetAdapter(val onClickItem: ((String) -> Unit)?,
                             val list: List<SearchResultModel>
) : MostaAdapter(R.layout.item_staff_push_target, list.size) {
    override fun onSetup(v: View, posi: Int) {
        v.findViewById<TextView>(R.id.staff_push_individual_mosta_id).text = list[posi].mostaId
        v.findViewById<TextView>(R.id.staff_push_individual_user_id).text = list[posi].userId
        v.findViewById<TextView>(R.id.staff_push_individual_user_name).text = list[posi].userName
        v.findViewById<TextView>(R.id.staff_push_individual_remarks).text = list[posi].remarks
        v.findViewById<View>(R.id.staff_push_individual_send_check).visibility =
            if (list[posi].sendFlag) View.VISIBLE else View.GONE
        bindClick(v, this, posi)
    }

    /**
     * When onClickItem is null no listener is set, so rows cannot be toggled by tapping.
     */
    private fun bindClick(view: View, adapter: StaffPushTargetAdapter, posi: Int) {
        adapter.onClickItem?.let { clickListener ->
            view.setOnClickListener {
                isShowSendCheck(view.findViewById(R.id.staff_push_individual_send_check), adapter, posi)
                clickListener(adapter.list[posi].mostaId)
            }
        }
    }

    // 送信チェックの表示を切り替え、選択状態をモデルに反映する
    private fun isShowSendCheck(view: View, adapter: StaffPushTargetAdapter, posi: Int) {
        // The new flag is read back from the visibility just set: a VISIBLE mark becomes GONE, and
        // sendFlag becomes false.
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        adapter.list[posi].sendFlag = view.visibility == View.VISIBLE
    }


    fun allSelect() {
        list.forEach { model ->
            model.sendFlag = true
        }
        notifyDataSetChanged()
    }

    fun allCancell() {
        list.forEach { model ->
            model.sendFlag = false
        }
        notifyDataSetChanged()
    }
}
