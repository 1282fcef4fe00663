/*
 * Offers a spinner of whole-number point values and reports each chosen value, not its position,
 * to a callback. setup must build the adapter first, because the starting selection is an index
 * into that list; it then installs the selection listener.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.tool.Device

internal const val ITEM_LAYOUT_ID = R.layout.item_spinner

class PointSpinner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): AppCompatSpinner(context, attrs) {
    fun setup(onClickItem: (Int) -> Unit, maxPoint: Int, startPosi: Int? = null) {
        adapter(maxPoint)
        // Without startPosi the index is maxPoint / 2 + 1. For maxPoint 10 that is index 6, which
        // is value 6 when the list starts at 0.
        setSelection(startPosi ?: ((maxPoint / 2) + 1))
        list(onClickItem)
    }

    private fun adapter(maxPoint: Int) {
        // Only a maximum of 1998 starts the list in the negative range
        fun startCount(i: Int): Int = when(i) {
            Param.SPINNER_MAX_POINT_SHOP_INFO_BENEFIT -> 0
            Param.SPINNER_MAX_POINT_CHARGE -> -(i / 2)
            else -> 0
        }

        adapter = ArrayAdapter(
            this.context,
            ITEM_LAYOUT_ID,
            ArrayList<Int>().apply {
                (startCount(maxPoint)..(startCount(maxPoint) + maxPoint)).forEach {
                    add(it)
                }
            }
        )
    }

    private fun list(onClickItem: (Int) -> Unit) {
        dropDownWidth = Device.device.displayWidht / 4
        onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, posi: Int, id: Long) {
                // The cast holds because the adapter contains only the Ints built in adapter().
                onClickItem(adapter.getItem(posi) as Int)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
