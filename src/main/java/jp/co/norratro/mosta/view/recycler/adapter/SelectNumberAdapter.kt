/*
 * Shows each string in the list as a selectable row and passes the tapped string to onClickItem.
 * The listener is reset on every bind, so recycled rows report their current value.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class SelectNumberAdapter(
    val onClickItem: (String) -> Unit,
    private val list: List<String>
): MostaAdapter(R.layout.item_select_number, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.findViewById<TextView>(R.id.select_number).text = list[posi]
        v.setOnClickListener { onClickItem(list[posi]) }
    }

}
