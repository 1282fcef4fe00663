/*
 * Shows up to five benefit rows, each a TextView paired with a divider View, filled from a list of
 * BenefitModel and a point balance. init inflates the layout and collects rows and dividers into
 * two index-matched lists. setup reveals one row per benefit and wires only the affordable rows to
 * isActive. isActive treats a null background as unselected, so the backgrounds themselves hold
 * the single-selection state. It reports the chosen index, or -1, through the callback given to
 * setup.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.model.BenefitModel

@Suppress("unused")
class BenefitPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
): LinearLayout(context, attrs) {
    /**
     * Row i pairs with divider i in benefitPanelLineList. Both lists are replaced in init, so
     * setup and isActive rely on init having run.
     */
    private var benefitPanelList: List<TextView> = mutableListOf()
    private var benefitPanelLineList: List<View> = mutableListOf()

    init {
        inflate(context, R.layout.custom_benefit_panel, this)
        this.orientation = VERTICAL
        this.background = getDrawable(context, R.drawable.border_12)

        benefitPanelList()
        benefitPanelLineList()
    }

    private fun benefitPanelList() {
        benefitPanelList = mutableListOf(
            findViewById<TextView>(R.id.benefit_panel_01),
            findViewById<TextView>(R.id.benefit_panel_02),
            findViewById<TextView>(R.id.benefit_panel_03),
            findViewById<TextView>(R.id.benefit_panel_04),
            findViewById<TextView>(R.id.benefit_panel_05)
        )
    }

    private fun benefitPanelLineList() {
        benefitPanelLineList = mutableListOf(
            findViewById<View>(R.id.benefit_panel_line_01),
            findViewById<View>(R.id.benefit_panel_line_02),
            findViewById<View>(R.id.benefit_panel_line_03),
            findViewById<View>(R.id.benefit_panel_line_04),
            findViewById<View>(R.id.benefit_panel_line_05)
        )
    }

    fun setup(onClickPanel: (Int) -> Unit, benefitList: List<BenefitModel>, point: String) {
        // An empty list leaves every row as the layout defines it; rows past the list size are
        // likewise left untouched.
        if (benefitList.isEmpty()) return
        benefitList.size.let { end ->
            (0 until end).forEach { i ->
                benefitPanelList[i].let { panel ->
                    benefitPanelLineList[i].visibility = View.VISIBLE
                    panel.visibility = View.VISIBLE
                    // A benefit with point "300" and name "Lunch" reads "300P Lunch".
                    panel.text = "${benefitList[i].point}P ${benefitList[i].name}"

                    // Both are numeric strings compared as Ints: a balance of "250" enables a
                    // 200-point benefit but not a 300-point one.
                    if (point.toInt() >= benefitList[i].point.toInt()) {
                        panel.setTextColor(getColor(panel.context, android.R.color.black))
                        panel.setOnClickListener { isActive(onClickPanel, i) }
                    } else {
                        panel.setTextColor(getColor(panel.context, R.color.app_text_color_02))
                        // The empty listener replaces any isActive listener from an earlier setup
                        // call, and clearing the background drops a highlight left on this row.
                        panel.setOnClickListener {}
                        panel.background = null
                    }
                }
            }
        }
    }

    fun isActive(onClickPanel: (Int) -> Unit = {}, posi: Int) {
        fun active(view: TextView, function: (Int) -> Unit, i: Int) {
            view.background = getDrawable(view.context, R.color.app_main)
            function(i)
        }

        fun inactive(view: TextView, function: (Int) -> Unit) {
            view.background = null
            function(-1)
        }

        // Every row is visited, so at most one stays highlighted. With row 1 highlighted, tapping
        // row 3 clears row 1, highlights row 3 and calls back with 3. Tapping row 3 again clears
        // it and calls back with -1.
        benefitPanelList.size.let { end ->
            (0 until end).forEach { i ->
                benefitPanelList[i].let { view ->
                    when {
                        i == posi && view.background == null -> active(view, onClickPanel, posi)
                        i == posi -> inactive(view, onClickPanel)
                        else -> view.background = null
                    }
                }
            }
        }
    }
}
