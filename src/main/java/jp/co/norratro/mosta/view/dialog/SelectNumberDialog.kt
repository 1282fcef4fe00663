/*
 * Lists numbers as strings under a title so the user can pick one. Picking or cancelling closes
 * the dialog.
 */
package jp.co.norratro.mosta.view.dialog

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.view.recycler.adapter.SelectNumberAdapter

class SelectNumberDialog(
        private val onClickItem: (String) -> Unit,
        private val title: String,
        private val maxNumber: Int
) : MostaDialog(
        R.layout.dialog_select_number,
        R.style.FadeInOutAnim
) {

    override fun onSetup() {
        requireView().findViewById<TextView>(R.id.dialog_select_number_title).text = title
        requireView().findViewById<FrameLayout>(R.id.dialog_select_number_cancel_button).setOnClickListener { dismiss() }
        list()
    }

    /**
     * The range is inclusive and starts at 1 when maxNumber equals
     * Param.SPINNER_MAX_POINT_SHOP_INFO_DAY, else at 0. For example, maxNumber 3 gives 0, 1, 2, 3,
     * and a maxNumber below the start gives an empty list. On a tap, the dialog is dismissed
     * before the choice is passed to onClickItem.
     */
    private fun list(): RecyclerView =
        requireView().findViewById<RecyclerView>(R.id.dialog_select_number_list).also { view ->
            view.adapter = SelectNumberAdapter(
                    list = mutableListOf<String>().also { list ->
                        for(i in if (maxNumber == Param.SPINNER_MAX_POINT_SHOP_INFO_DAY) { 1 } else { 0 } .. maxNumber) { list.add(i.toString()) }
                    },
                    onClickItem = { item ->
                        dismiss()
                        onClickItem(item)
                    }
            )
        }

}
