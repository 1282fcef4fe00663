/*
 * Sends a mail and password pair as a form and turns the returned card array into BenefitModel
 * items of point and shop name. Construction starts the call: init builds the body from
 * userAccountData and hands it, with the path and context, to Request. The callback then runs
 * getParam and after it shopList.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.BenefitModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

class GetHistoryCardListRequet(
        onResponse: (List<BenefitModel>) -> Unit,
        userAccountData: Pair<String, String>,
        context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                PATH,
                post(userAccountData),
                context
        )
    }

    /**
     * first is sent as "mail" and second as "password", so swapping the pair's order swaps the
     * fields.
     */
    private fun post(userAccountData: Pair<String, String>): FormBody {
        return FormBody.Builder().add(
                "mail", userAccountData.first
        ).add(
                "password", userAccountData.second
        ).build()
    }

    private fun getParam(json: JSONObject, onResponse: (List<BenefitModel>) -> Unit) {
        val result = json.getJSONArray("result")
        println(result.toString(4))
        onResponse(shopList(result))
    }


    /**
     * Here "result" must be an array, not an object. Each element maps in order, point stays a
     * string, and a missing key throws before onResponse runs.
     */
    private fun shopList(json: JSONArray): List<BenefitModel> {
        val res = mutableListOf<BenefitModel>()
        for (i in 0 until json.length()) {
            val card = json.getJSONObject(i)
            val point = card.getString("point")
            val shopName = card.getString("shop_name")

            res.add(BenefitModel(
                    point = point,
                    name = shopName
            ))
        }
        return res
    }
}

private const val PATH = "/api/user/account_login/check"
