/*
 * Shows a grid of numbered stamp panels, each in one of three states taken from its
 * PointPanelModel: used, charged or still open. isLayout checks usedFLag before chargeFLag, so a
 * panel with both flags shows as used. The text and stamp helpers set the shared point_date text
 * and point_stamp image, and only open panels get a working click listener. addPanel appends more
 * numbered panels to the same mutable list.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Compat.Companion.color
import jp.co.norratro.mosta.view.model.PointPanelModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class PointAdapter(
    private val onClickItem: ((Int, String) -> Unit)? = null,
    private val list: MutableList<PointPanelModel>
): MostaAdapter(R.layout.item_point, list.size) {

    override fun onSetup(v: View, posi: Int) {
        v.isLayout(posi)
    }


    private fun View.text(
        text: String = "",
        size: Float = 16f,
        colorId: Int = android.R.color.black,
        bold: Boolean = false
    ): TextView {

        val v: TextView = this.findViewById(R.id.point_date)
        // INVISIBLE rather than GONE keeps the cell's size when no text is given.
        v.visibility = if (text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        v.text = text
        v.textSize = size
        v.setTextColor(v.context.color(colorId))
        v.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        return v
    }

    private fun View.stamp(
        date: String,
        visible: Boolean = true,
        used: Boolean = false
    ): ImageView {

        val v: ImageView = this.findViewById(R.id.point_stamp)
        v.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        v.setImageResource(R.drawable.ic_stamp)

        // Used stamps are tinted with the line color; otherwise the filter is cleared so a
        // recycled view drops an old tint.
        if (used) v.setColorFilter(ContextCompat.getColor(v.context, R.color.line), PorterDuff.Mode.SRC_IN)
        else v.colorFilter = null

        // A non-empty date fades the stamp to 30 percent. usedStamp passes an empty string, so
        // used stamps stay fully opaque, while charged stamps with a date are faded.
        v.alpha =
            if (date.isNotEmpty()) .3f
            else 1f

        return v
    }

    /**
     * 使用済みの場合
     * @param posi
     * @receiver View ビュー
     */
    private fun View.usedStamp(posi: Int) {
        this.text(list[posi].date)
        this.stamp("", true, true)
        // An empty listener replaces any listener a recycled open panel carries, so used panels
        // ignore taps.
        this.setOnClickListener {  }
    }

    /**
     * チャージ済みの場合
     * @param posi
     * @receiver View ビュー
     */
    private fun View.chargeStamp(posi: Int) {
        this.text(list[posi].date)
        this.stamp(list[posi].date, true)
        // As with used panels, taps on charged panels are ignored.
        this.setOnClickListener {  }
    }

    /**
     * 番号の場合
     * @param posi
     * @receiver View ビュー
     */
    private fun View.panelNumber(posi: Int) {
        // Number text is 24sp in app_text_color_02 and is bold only on the last panel in the list.
        this.text(list[posi].number, 24f, R.color.app_text_color_02, list.size-1 == posi)
        this.stamp("", false)
        this.setOnClickListener {
            if (onClickItem != null) {
                // The first argument is 1-based, so the panel at position 0 reports 1 along with
                // its number text.
                onClickItem.invoke(posi+1, list[posi].number)
            }
        }
    }

    private fun View.isLayout(posi: Int): View {

        when {
            list[posi].usedFLag -> {
                this.usedStamp(posi)
            }
            list[posi].chargeFLag -> {
                this.chargeStamp(posi)
            }
            else -> {
                this.panelNumber(posi)
            }
        }

        return this
    }

    fun addPanel(number: Int) {
        // Numbers continue from the one given: number 30 appends thirty panels labelled "31" to
        // "60".
        val firstNumber = number + 1
        for (i in 0 until 30) {
            list.add(PointPanelModel(number = (firstNumber+i).toString()))
        }
    }

}
