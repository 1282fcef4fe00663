/*
 * Base RecyclerView adapter that inflates one fixed layout for every row and reports a row count
 * fixed when it is built. Subclasses override onSetup, which every bind calls with the row's view
 * and position, and can call isHiddenBottomLine to hide the divider under the last row.
 */
package jp.co.norratro.mosta.view.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class MostaAdapter(
    private val layoutId: Int,
    private val size: Int
): RecyclerView.Adapter<MostaAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MostaAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, posi: Int) {
        onSetup(holder.itemView, posi)
    }

    /**
     * リストの最後のラインを非表示にするメソッド
     * @param position 現在のpositionを入れる
     * @param line ラインを入れる
     */
    fun isHiddenBottomLine (position: Int, line: View?) {
        // With size 5, position 4 is the last row and its line becomes INVISIBLE but keeps its
        // space; every other row is set VISIBLE again, which recycled views need.
        line?.visibility = if (size == position + 1) View.INVISIBLE else View.VISIBLE
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view)

    open fun onSetup(v: View, posi: Int) {}

}
