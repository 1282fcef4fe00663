/*
 * Loads a list of shops, either the user's cards or a search result, and maps each entry onto a
 * ShopModel with badge, image, name and catch. The tag given at construction decides the path, and
 * that same path is checked during parsing to decide whether each entry must first be unwrapped.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.ShopModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

const val MY_CARD_PATH = "/api/user/cards"
const val SEARCH_PATH = "/api/shop/search"

class GetShopListRequest(

    onResponse: (List<ShopModel>) -> Unit,
    tag: String,
    context: Context?)
{

    /**
     * Matches only when the tag equals the text_02 string resource; a null context always falls
     * back to SEARCH_PATH.
     */
    private val path =

        if (context?.getString(R.string.text_02) == tag)

            MY_CARD_PATH
        else
            SEARCH_PATH

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so path must stay
     * above this block to be set when Request receives it.
     */
    init {

        Request(

            { json -> getParam(json, onResponse) },
            path,
            post(),
            context

        )

    }

    // Private

    private fun post() =

        FormBody

            .Builder()

            .add("count", Param.SEARCH_COUNT)

            .build()

    private fun getParam(json: JSONObject, onResponse: (List<ShopModel>) -> Unit) {

        json.getJSONArray("result").let {

            onResponse(shopList(it))

        }

    }

    private fun shopList(json: JSONArray): List<ShopModel> {

        val list = mutableListOf<ShopModel>()

        for (i in 0 until json.length()) {

            json.getJSONObject(i).let { j ->

                val myCardJson = j.isMyCard()
                val id = myCardJson.getString("id")
                val showBadge = myCardJson.isShowBadge()
                val shopPhoto = myCardJson.getString("image")
                val shopName = myCardJson.getString("name")
                val shopCatch = myCardJson.getString("catch")

                list.add(

                    ShopModel(
                        id = id,
                        showBadgeFlag = showBadge,
                        imageDetail = shopPhoto,
                        name = shopName,
                        outline = shopCatch
                    )

                )

            }

        }

        return list

    }

    // My-card entries wrap the shop data in a "shop" object
    private fun JSONObject.isMyCard() =

        if (path == MY_CARD_PATH) getJSONObject("shop") else this

    /**
     * Any unread count other than exactly "0" shows the badge, including a JSON null read as
     * "null".
     */
    private fun JSONObject.isShowBadge() = getString("unread_news_count") != "0"

}
