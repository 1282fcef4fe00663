/*
 * Binds each ShopModel in list to an item_shop_chain row, showing only the image and name, and
 * passes the tapped shop's id to onClickItem.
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

class ShopChainAdapter(val onClickItem: (String) -> Unit,
                       private val list: List<ShopModel>
) : MostaAdapter(R.layout.item_shop_chain, list.size) {
    override fun onSetup(v: View, posi: Int) {
        image(v, posi)
        item(v, posi)
    }

    private fun image(v: View, posi: Int) : Disposable? {
        // The view lookup is nullable, so a layout without shop_chain_image skips the load and
        // returns null.
        return v.findViewById<ImageView?>(R.id.shop_chain_image)?.let {
            it.show(list[posi].imageDetail)
        }
    }

    private fun item(v: View, posi: Int) : View {
        v.findViewById<TextView>(R.id.shop_chain_title).text = list[posi].name
        v.setOnClickListener {
            onClickItem(list[posi].id)
        }
        return v
    }
}
