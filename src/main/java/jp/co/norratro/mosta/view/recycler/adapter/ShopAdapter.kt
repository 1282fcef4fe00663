/*
 * Binds each ShopModel in list to an item_shop row and also offers a name filter. onSetup runs the
 * image, badge and text binders for one position, and each binder reads list[posi]. A tap on the
 * row passes that shop's id to onClickItem. search works only on the list it is given and returns
 * its result through onNewList, leaving this adapter's list unchanged.
 */
package jp.co.norratro.mosta.view.recycler.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.request.Disposable
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Coil.Companion.show
import jp.co.norratro.mosta.view.model.ShopModel
import jp.co.norratro.mosta.view.recycler.MostaAdapter

class ShopAdapter(val onClickItem: (String) -> Unit,
                  private val list: List<ShopModel>
) : MostaAdapter(R.layout.item_shop, list.size) {
    override fun onSetup(v: View, posi: Int) {
        image(v, posi)
        badge(v, posi)
        item(v, posi)
    }

    /**
     * Loads imageDetail through the show extension only when the row has an image view; otherwise
     * it returns null.
     */
    private fun image(v: View, posi: Int) : Disposable? {
        return v.findViewById<ImageView?>(R.id.image)?.let {
            it.show(list[posi].imageDetail)
        }
    }

    private fun badge(v: View, posi: Int) {
        v.findViewById<View>(R.id.badge).visibility = if(list[posi].showBadgeFlag) View.VISIBLE else View.INVISIBLE
    }

    private fun item(v: View, posi: Int) : View {
        v.findViewById<TextView>(R.id.title).text = list[posi].name
        v.findViewById<TextView>(R.id.outline).text = list[posi].outline
        v.setOnClickListener {
            onClickItem(list[posi].id)
        }
        return v
    }

    fun search(onNewList: (List<ShopModel>) -> Unit,
               searchList: List<ShopModel>,
               text: String) {
        val newList = mutableListOf<ShopModel>()
        // Empty text yields a copy of every entry. Otherwise Regex.escape makes the text literal,
        // so "a.b" matches only names that contain "a.b", with case counting.
        if (text.isEmpty()) {
            newList.addAll(searchList)
        } else {
            // 検索文字列が部分一致したものだけ追加
            val regex = Regex.escape(text).toRegex()
            searchList.forEach { model ->
                if (regex.containsMatchIn(model.name)) newList.add(model)
            }
        }
        onNewList(newList)
    }
}
