/*
 * Fetches a shop's notices: the constructor gives Request a path ending in the shop id and a
 * callback that converts the response JSON into NoticeModel items for onResponse. Each element of
 * the "result" array becomes one model, in array order.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

private const val PATH = "/api/shop/news/"

class GetShopNoticeListRequest(
    onResponse: (List<NoticeModel>) -> Unit,
    shopId: String,
    context: Context?
) {

    init {
        Request({ onResponse(it.getParam()) }, PATH + shopId, null, context)
    }

    private fun JSONObject.getParam() = getJSONArray("result").shopNoticeList()

    /**
     * An empty array gives an empty list, and a missing "date" or "text" key throws org.json's
     * JSONException.
     */
    private fun JSONArray.shopNoticeList(): MutableList<NoticeModel> {
        var shopNoticeList: MutableList<NoticeModel> = mutableListOf()
        (0 until length()).map {
            val shopNotice = getJSONObject(it)
            val date = shopNotice.getString("date")
            val sentence = shopNotice.getString("text")
            val shopNoticeData = createShopNoticeModel(sentence, date)
            shopNoticeList.add(shopNoticeData)
        }
        return shopNoticeList
    }

    private fun createShopNoticeModel(sentence: String, date: String) = NoticeModel(body = sentence, date = date)

}
