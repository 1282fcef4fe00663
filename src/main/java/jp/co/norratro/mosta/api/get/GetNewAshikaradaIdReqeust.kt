/*
 * Asks the server for the member number at one shop and passes it as a String to onResponse. The
 * request is sent when the object is built, and getParam reads result.member_no from the reply.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import org.json.JSONObject

/** 会員番号発行APIのパス */
private const val PATH = "/api/shop/card/new/"

/*
    店舗の会員番号（カード）を発行するAPIをGETする
    既に発行済みなら同じ会員番号が返る
    @param  onResponse      APIを終えた時に実行する処理（会員番号）
    @param  shopId          店舗ID
    @param  context         コンテキスト
 */
class GetNewAshikaradaIdReqeust(
    onResponse: (String) -> Unit,
    shopId: String,
    context: Context
) {

    init {

        Request(
            {
                onResponse(
                    getParam(
                        it
                    )
                )
            },
            PATH + shopId,
            null,
            context
        )

    }

    /**
     * A missing result or member_no throws JSONException before onResponse runs.
     */
    private fun getParam(jsonObject: JSONObject): String {

        return jsonObject
            .getJSONObject("result")
            .getString("member_no")

    }

}
